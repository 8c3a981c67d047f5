/*
 * Collects device, app, network, location and resource readings from Android system services and
 * writes them into report objects supplied by the caller. createDeviceSession builds a per-device
 * session record, derives a token from a hardware-based UUID, publishes imei, MAC, token and
 * creation time to static ApmState fields and saves the record through CacheDao. The fill methods
 * set fields on the passed object in place and return that same object, or null if a step throws.
 * Along the way they copy the last known latitude and longitude into ApmState. Private helpers
 * read telephony, MAC, location and manifest metadata and return empty strings, placeholder names
 * or null instead of throwing.
 */
package com.cn21.ued.apm.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.report.ApmReport;
import com.cn21.ued.apm.report.CrashInfo;
import com.cn21.ued.apm.report.DeviceInfo;
import com.cn21.ued.apm.report.PageRecord;
import com.cn21.ued.apm.util.system.ProcessStats;
import com.cn21.ued.apm.util.system.SystemResourceUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class DeviceInfoUtils {
	private static final String LOG_TAG = ProcessStats.class.getSimpleName();

	/**
	 * Returns the saved session record, or null when the token comes out blank or any step throws.
	 * ApmState is written before the database save, so a failing save still leaves ApmState
	 * updated while the method returns null.
	 */
	public static ReportUploader createDeviceSession(Context context,
			SQLiteDatabase db) {
		ReportUploader informationRecord = null;
		String macAddress = null;
		Map telephonyInfo = null;
		String imei = null;
		SimpleDateFormat simpleDateFormat = null;
		String createTime = null;
		String uuid = null;
		String token = null;
		String publicKey = null;

		try {
			// imei获取
			telephonyInfo = getTelephonyInfo(context);
			// Without READ_PHONE_STATE the map holds an empty DeviceId; if the map itself is null
			// this cast throws and the method returns null.
			imei = (String) telephonyInfo.get("DeviceId");
			// macAddress获取，为空时使用随机UUID
			macAddress = getMacAddress(context);
			if (StringUtils.isBlank(macAddress)) {
				// A random value here makes macAddress differ on each session created without a
				// readable MAC.
				macAddress = UUID.randomUUID().toString();
			}

			// 获取公钥
			publicKey = CacheDao.getPublicKey(context, null);
			// 获取产品id
			CacheDao.getProductId(context, null);
			// createTime获取
			simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// createTime is a 14-digit yyyyMMddHHmmss string in GMT+8, taken from the device clock
			// shifted by ApmState.serverTimeOffset milliseconds.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			createTime = simpleDateFormat.format(new Date(System.currentTimeMillis()
					+ ApmState.serverTimeOffset));
			// uuid获取
			if (getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {// API 9 及以上
				// A blank or "unknown" serial falls back to the Android ID as the source of the
				// UUID's low half.
				if (StringUtils.isBlank(getSerial())
						|| "unknown".equalsIgnoreCase(getSerial())) {
					// new UUID takes the fingerprint's int hash widened to a long as the high 64
					// bits and the second hash as the low 64 bits, so the same device fields
					// always give the same UUID.
					uuid = new UUID(getHardwareFingerprint().hashCode(),
							com.cn21.ued.apm.util.DeviceInfo.getAndroidId(context)
									.hashCode()).toString();
				} else {
					uuid = new UUID(getHardwareFingerprint().hashCode(),
							getSerial().hashCode()).toString();
				}
			} else {// API 9 以下
				// Also reached when getSdkVersion could not parse the SDK string and returned 0.
				uuid = new UUID(getHardwareFingerprint().hashCode(),
						com.cn21.ued.apm.util.DeviceInfo.getAndroidId(context).hashCode())
						.toString();
			}
			// Removing the four dashes turns the 36-character UUID text into 32 hex digits.
			uuid = uuid.replaceAll("-", "");

			// 生成token
			token = ReportUploader.hmacSha1Hex(uuid, publicKey);
			// A blank HMAC result aborts before any ApmState field or database row is written.
			if (StringUtils.isBlank(token)) {
				return null;
			}
			// The token wraps the uuid in the HMAC's first and last characters; an HMAC starting
			// with 'a' and ending with 'f' plus a 32-digit uuid gives a 34-character token of the
			// form a<uuid>f.
			token = token.charAt(0) + uuid + token.charAt(token.length() - 1);

			ApmState.imei = imei;
			ApmState.macAddress = macAddress;
			ApmState.token = token;
			ApmState.createTime = createTime;

			informationRecord = new ReportUploader();
			informationRecord.setToken(token);
			informationRecord.setCreateTime(createTime);
			informationRecord.setImei(imei);
			informationRecord.setMacAddress(macAddress);

			// 存储用户会话信息
			CacheDao.saveApmUser(context, informationRecord, db);
		} catch (Exception e) {
			informationRecord = null;
		}

		return informationRecord;

	}

	/**
	 * Fills static device, telephony, app, network, channel, product and location fields. Any
	 * uncaught failure returns null, but the caller's object may already be partly filled. A
	 * missing own package only leaves appVersion unset.
	 */
	public static DeviceInfo fillDeviceInfo(Context context,
			DeviceInfo deviceInfo) {
		PackageInfo packageInfo = null;
		PackageManager packageManager = null;
		Map telephonyInfo = null;

		try {
			// 设备信息获取
			telephonyInfo = getTelephonyInfo(context);
			deviceInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
			deviceInfo.setOsType(1);
			deviceInfo.setManufacturer(android.os.Build.MANUFACTURER);
			deviceInfo.setModel(android.os.Build.MODEL);
			deviceInfo.setPhoneNumber((String) telephonyInfo.get("Line1Number"));
			deviceInfo.setSubscriberId((String) telephonyInfo.get("SubscriberId"));
			deviceInfo.setSimOperator((String) telephonyInfo.get("SimOperator"));
			// The argument is a string concatenation, which is never null, so a random UUID
			// replaces it only when StringUtils.isEmpty rejects the joined text.
			deviceInfo.setDeviceId(generateIdIfEmpty(((String) telephonyInfo
					.get("DeviceId")) + getMacAddress(context)));
			packageManager = context.getPackageManager();
			try {
				packageInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				deviceInfo.setAppVersion(packageInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
			}
			deviceInfo.setResolution(getScreenResolution(context));

			deviceInfo.setNetworkType(getNetworkType(context));
			deviceInfo.setChannel(getMetaDataValue(context,
					"UED_APM_APP_CHANNEL"));
			deviceInfo.setProductId(CacheDao.getProductId(context, null));
			android.os.Process.myPid();
			// 获取坐标
			Location location = getBestLocation(context);
			// With no fix, neither the record nor ApmState gets new coordinates, and ApmState
			// keeps whatever it held before.
			if (location != null) {
				deviceInfo.setLatitude(String.valueOf(location.getLatitude()));
				deviceInfo.setLongitude(String.valueOf(location.getLongitude()));
				ApmState.latitude = String.valueOf(location.getLatitude());
				ApmState.longitude = String.valueOf(location.getLongitude());
			}

		} catch (Exception e) {
			deviceInfo = null;
		}

		return deviceInfo;
	}

	/**
	 * Writes memory and CPU readings for the current process into pageRecord; any failure returns
	 * null.
	 */
	public static PageRecord fillSystemInfo(Context context,
			PageRecord pageRecord) {
		SystemResourceUtils systemResourceUtils = null;
		ProcessStats stats = null;

		try {
			int pid = android.os.Process.myPid();
			systemResourceUtils = new SystemResourceUtils();
			pageRecord.setAvailableMemory(String.valueOf(SystemResourceUtils
					.getAvailableMemory(context)));
			pageRecord
					.setTotalMemory(String.valueOf(SystemResourceUtils.getTotalMemory()));
			pageRecord.setProcessMemory(String.valueOf(SystemResourceUtils
					.getProcessMemory(pid, context)));
			// The usage getters are read after one sample() call on a fresh ProcessStats for this
			// pid.
			stats = new ProcessStats(pid);
			stats.sample();
			pageRecord.setCpuUsage(String.valueOf(stats.getCpuUsage()));
			pageRecord.setProcessCpuUsage(String.valueOf(stats.getProcessCpuUsage()));
		} catch (Exception e) {
			pageRecord = null;
		}

		return pageRecord;
	}

	/**
	 * Combines the fields set by fillDeviceInfo and fillSystemInfo on one ApmReport, reading
	 * location after the resource sampling; any failure returns null.
	 */
	public static ApmReport fillDeviceInfoRecord(Context context,
			ApmReport deviceInfoRecord) {
		PackageInfo packageInfo = null;
		PackageManager packageManager = null;
		Map telephonyInfo = null;
		ProcessStats stats = null;
		SystemResourceUtils systemResourceUtils = null;

		try {
			// 设备信息获取
			telephonyInfo = getTelephonyInfo(context);
			deviceInfoRecord.setOsVersion(android.os.Build.VERSION.RELEASE);
			deviceInfoRecord.setOsType(1);
			deviceInfoRecord.setManufacturer(android.os.Build.MANUFACTURER);
			deviceInfoRecord.setModel(android.os.Build.MODEL);
			deviceInfoRecord.setPhoneNumber((String) telephonyInfo.get("Line1Number"));
			deviceInfoRecord.setSubscriberId((String) telephonyInfo.get("SubscriberId"));
			deviceInfoRecord.setSimOperator((String) telephonyInfo.get("SimOperator"));
			deviceInfoRecord.setDeviceId(generateIdIfEmpty(((String) telephonyInfo
					.get("DeviceId")) + getMacAddress(context)));
			packageManager = context.getPackageManager();
			try {
				packageInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				deviceInfoRecord.setAppVersion(packageInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
			}

			deviceInfoRecord.setResolution(getScreenResolution(context));
			deviceInfoRecord.setNetworkType(getNetworkType(context));
			deviceInfoRecord.setChannel(getMetaDataValue(context,
					"UED_APM_APP_CHANNEL"));
			deviceInfoRecord.setProductId(CacheDao.getProductId(context, null));

			// 详细设备性能信息
			int pid = android.os.Process.myPid();
			systemResourceUtils = new SystemResourceUtils();
			deviceInfoRecord.setAvailableMemory(String.valueOf(SystemResourceUtils
					.getAvailableMemory(context)));
			deviceInfoRecord
					.setTotalMemory(String.valueOf(SystemResourceUtils.getTotalMemory()));
			deviceInfoRecord.setProcessMemory(String.valueOf(SystemResourceUtils
					.getProcessMemory(pid, context)));
			stats = new ProcessStats(pid);
			stats.sample();
			deviceInfoRecord.setCpuUsage(String.valueOf(stats.getCpuUsage()));
			deviceInfoRecord.setProcessCpuUsage(String.valueOf(stats.getProcessCpuUsage()));
			// 获取坐标
			Location location = getBestLocation(context);
			if (location != null) {
				deviceInfoRecord.setLatitude(String.valueOf(location.getLatitude()));
				deviceInfoRecord.setLongitude(String.valueOf(location.getLongitude()));
				ApmState.latitude = String.valueOf(location.getLatitude());
				ApmState.longitude = String.valueOf(location.getLongitude());
			}

		} catch (Exception e) {
			deviceInfoRecord = null;
		}

		return deviceInfoRecord;
	}

	/**
	 * Parses the string field Build.VERSION.SDK; an unparsable value yields 0, which sends
	 * createDeviceSession down the Android ID branch.
	 */
	private static int getSdkVersion() {
		String sdkVersion;
		int sdk = 0;
		try {
			sdkVersion = android.os.Build.VERSION.SDK;
			sdk = Integer.valueOf(sdkVersion);
		} catch (NumberFormatException e) {
			sdk = 0;
		}
		return sdk;
	}

	/**
	 * Builds a 15-digit string: the prefix "35" followed by the last decimal digit of the length
	 * of each of 13 Build fields, e.g. a BOARD of length 7 adds '7' and a BRAND of length 12 adds
	 * '2'. Only lengths count, so devices whose fields have matching length digits give the same
	 * string.
	 */
	private static String getHardwareFingerprint() {
		StringBuilder sb = new StringBuilder();
		sb.append("35");
		sb.append(android.os.Build.BOARD.length() % 10);
		sb.append(android.os.Build.BRAND.length() % 10);
		sb.append(android.os.Build.CPU_ABI.length() % 10);
		sb.append(android.os.Build.DEVICE.length() % 10);
		sb.append(android.os.Build.DISPLAY.length() % 10);
		sb.append(android.os.Build.HOST.length() % 10);
		sb.append(android.os.Build.ID.length() % 10);
		sb.append(android.os.Build.MANUFACTURER.length() % 10);
		sb.append(android.os.Build.MODEL.length() % 10);
		sb.append(android.os.Build.PRODUCT.length() % 10);
		sb.append(android.os.Build.TAGS.length() % 10);
		sb.append(android.os.Build.TYPE.length() % 10);
		sb.append(android.os.Build.USER.length() % 10); // 13 digits
		return sb.toString();
	}

	public static String getProtocolVersion() {
		return "1";
	}

	/**
	 * Replaces an id that StringUtils.isEmpty rejects with a new random UUID, so repeated calls
	 * with such input give different ids.
	 */
	private static String generateIdIfEmpty(String id) {
		try {

			if (StringUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
			}
		} catch (Exception e) {
			id = null;
		}

		return id;
	}

	/**
	 * 构造崩溃报告内容
	 */
	public static CrashInfo fillFullDeviceInfo(Context context,
			CrashInfo crashInfo) {
		PackageInfo packageInfo = null;
		PackageManager packageManager = null;
		Map telephonyInfo = null;
		ProcessStats stats = null;
		SystemResourceUtils systemResourceUtils = null;

		try {
			// 设备信息获取
			telephonyInfo = getTelephonyInfo(context);
			crashInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
			crashInfo.setOsType(1);
			crashInfo.setManufacturer(android.os.Build.MANUFACTURER);
			crashInfo.setModel(android.os.Build.MODEL);
			crashInfo.setPhoneNumber((String) telephonyInfo.get("Line1Number"));
			crashInfo.setSubscriberId((String) telephonyInfo.get("SubscriberId"));
			crashInfo.setSimOperator((String) telephonyInfo.get("SimOperator"));
			// Unlike the other fill methods, deviceId skips generateIdIfEmpty here, so an empty
			// DeviceId plus an empty MAC stays empty.
			crashInfo.setDeviceId(((String) telephonyInfo.get("DeviceId"))
					+ getMacAddress(context));
			packageManager = context.getPackageManager();
			try {
				packageInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				crashInfo.setAppVersion(packageInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
			}

			crashInfo.setResolution(getScreenResolution(context));
			crashInfo.setExtraInfo(ReportUploader.getExtraInfo());
			crashInfo.setNetworkType(getNetworkType(context));
			crashInfo.setChannel(getMetaDataValue(context,
					"UED_APM_APP_CHANNEL"));
			crashInfo.setProductId(CacheDao.getProductId(context, null));

			int pid = android.os.Process.myPid();
			// 详细设备性能信息
			systemResourceUtils = new SystemResourceUtils();
			crashInfo.setAvailableMemory(String.valueOf(SystemResourceUtils
					.getAvailableMemory(context)));
			crashInfo
					.setTotalMemory(String.valueOf(SystemResourceUtils.getTotalMemory()));
			crashInfo.setProcessMemory(String.valueOf(SystemResourceUtils
					.getProcessMemory(pid, context)));
			stats = new ProcessStats(pid);
			stats.sample();
			crashInfo.setCpuUsage(String.valueOf(stats.getCpuUsage()));
			crashInfo.setProcessCpuUsage(String.valueOf(stats.getProcessCpuUsage()));

			// 获取坐标
			Location location = getBestLocation(context);
			if (location != null) {
				crashInfo.setLatitude(String.valueOf(location.getLatitude()));
				crashInfo.setLongitude(String.valueOf(location.getLongitude()));
				ApmState.latitude = String.valueOf(location.getLatitude());
				ApmState.longitude = String.valueOf(location.getLongitude());
			}

		} catch (Exception e) {
			crashInfo = null;
		}

		return crashInfo;
	}

	/**
	 * Returns null when context or name is null, the package lookup fails, there is no metadata
	 * bundle or the key is absent; Bundle.getString also gives null for a non-string value such as
	 * an integer entry.
	 */
	public static String getMetaDataValue(Context context, String name) {
		Object value = null;
		if (context == null || name == null) {
			return null;
		}
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = null;
			if (applicationInfo != null)
				bundle = applicationInfo.metaData;
			if (bundle != null) {
				value = bundle.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return value != null ? value.toString() : null;
	}

	/**
	 * Build.SERIAL is static, so it is read with a null receiver; a missing field or access
	 * failure prints the stack trace and returns null.
	 */
	private static String getSerial() {
		String str = null;
		try {
			Class c = Build.class;
			Field f = c.getField("SERIAL");
			Object obj = null;
			str = f.get(obj).toString();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * 获取屏幕分辨率的字符串，格式为 宽X高
	 * 
	 * @param context
	 * @return 分辨率字符串，出错时为 null
	 */
	private static String getScreenResolution(Context context) {
		String screenResolution = null;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// A 1080-pixel-wide, 1920-pixel-high display gives "1080X1920".
			screenResolution = dm.widthPixels + "X" + dm.heightPixels;
		} catch (Exception e) {
		}
		return screenResolution;
	}

	/**
	 * 获取当前网络接入点类型，如 1xRTT、CDMA、EDGE、WIFI 等
	 * 
	 * @param context
	 * @return 网络类型名称
	 */
	public static String getNetworkType(Context context) {
		// Results: NO_PERMISSION without ACCESS_NETWORK_STATE, NO_NET with no active or available
		// network, a subtype name for each listed mobile subtype and WIFI for Wi-Fi. Any other
		// network type, unlisted mobile subtype or exception falls through to this UNKNOWN
		// default.
		String netType = "UNKNOWN";
		try {

			if (!ReportUploader.hasPermission(context,
					"android.permission.ACCESS_NETWORK_STATE")) {
				Logger.log(
						LOG_TAG,
						"could not get Network. no permission for android.permission.ACCESS_NETWORK_STATE");
				return "NO_PERMISSION";
			}

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();

			if (info == null || !info.isAvailable()) {
				return "NO_NET";
			}

			int nType = info.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT) {
					return "1xRTT";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
					return "CDMA";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
					return "EDGE";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EHRPD) {
					return "EHRPD";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
					return "EVDO_0";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
					return "EVDO_A";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B) {
					return "EVDO_B";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
					return "GPRS";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA) {
					return "HSDPA";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA) {
					return "HSPA";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP) {
					return "HSPAP";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA) {
					return "HSUPA";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN) {
					return "IDEN";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
					return "LTE";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS) {
					return "UMTS";
				} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
					return "UNKNOWN";
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			}

		} catch (Exception e) {
			netType = "UNKNOWN";
		}
		return netType;
	}

	/**
	 * True only when an active network exists and is Wi-Fi. No permission is checked first; any
	 * exception is logged and gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.log(LOG_TAG, "判断当前是否为WiFi出错了");
			return false;
		}

	}

	/**
	 * Both ACCESS_NETWORK_STATE and INTERNET must be granted before the active network is checked.
	 * A missing permission, no available network or an exception all give false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			if ((ReportUploader.hasPermission(context,
					"android.permission.ACCESS_NETWORK_STATE") == false)
					|| (ReportUploader.hasPermission(context,
							"android.permission.INTERNET") == false)) {
				Logger.log(
						LOG_TAG,
						"could not get NETWORK. android.permission.ACCESS_NETWORK_STATE");
				return false;
			}

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				return true;
			} else {
				Logger.log(
						LOG_TAG,
						"could not get NETWORK. android.permission.ACCESS_NETWORK_STATE");
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Uses only cached fixes and never requests a new one. GPS is tried first if fine permission
	 * is granted, then the network provider if coarse permission is granted. Returns null when
	 * neither yields a fix, or on error.
	 */
	private static Location getBestLocation(Context context) {
		Location location = null;
		try {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			if (ReportUploader.hasPermission(context,
					"android.permission.ACCESS_FINE_LOCATION")) {

				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					return location;
				}
			}
			if (ReportUploader.hasPermission(context,
					"android.permission.ACCESS_COARSE_LOCATION")) {

				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					return location;

				}
			}
		} catch (Exception e) {
			location = null;
		}
		return location;
	}

	/**
	 * Returns "" without ACCESS_WIFI_STATE or when a read throws; otherwise it returns what
	 * WifiInfo reports, which may be null.
	 */
	private static String getMacAddress(Context context) {
		String result = "";
		WifiManager wifi = null;
		WifiInfo info = null;
		try {
			if (ReportUploader.hasPermission(context,
					"android.permission.ACCESS_WIFI_STATE")) {
				wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				info = wifi.getConnectionInfo();
				result = info.getMacAddress();
			} else {
				Logger.log(LOG_TAG,
						"Could not get mac address.no permission android.permission.ACCESS_WIFI_STATE");
				result = "";
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Always puts the four keys Line1Number, SubscriberId, SimOperator and DeviceId, each value
	 * passed through StringUtils.trimOrDefault with "" as default. All four are "" without
	 * READ_PHONE_STATE. The map is null only if building it fails.
	 */
	private static Map getTelephonyInfo(Context context) {
		Map result = null;
		try {
			TelephonyManager manager = null;
			result = new HashMap(3);
			if (ReportUploader.hasPermission(context,
					"android.permission.READ_PHONE_STATE")) {
				try {
					manager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					result.put("Line1Number",
							StringUtils.trimOrDefault(
									manager.getLine1Number(), ""));
					result.put("SubscriberId",
							StringUtils.trimOrDefault(
									manager.getSubscriberId(), ""));
					result.put("SimOperator",
							StringUtils.trimOrDefault(
									manager.getSimOperator(), ""));
					result.put("DeviceId",
							StringUtils.trimOrDefault(manager.getDeviceId(),
									""));
				} catch (Exception e) {
					// A failure partway through resets all four keys, so none keeps a half-read
					// value.
					result.put("Line1Number", "");
					result.put("SubscriberId", "");
					result.put("SimOperator", "");
					result.put("DeviceId", "");
				}
			} else {
				result.put("Line1Number", "");
				result.put("SubscriberId", "");
				result.put("SimOperator", "");
				result.put("DeviceId", "");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Returns "" when the own package cannot be found; versionName itself may be null.
	 */
	public static String getAppVersionName(Context context) {
		String appVersionName = "";
		PackageManager packageManager = null;
		PackageInfo packageInfo = null;
		try {
			packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			appVersionName = packageInfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			appVersionName = "";
		}
		return appVersionName;
	}
}
