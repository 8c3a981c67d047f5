/*
 * Derives a per-device hash for reporting. The app key, read as the meta-data value E189CN_APPKEY,
 * is joined with a device identifier, and the MD5 of that text is returned as hex. The device
 * identifier falls back from the telephony device id to ANDROID_ID and then to the ro.serialno
 * system property. Each step turns failures into an empty string.
 */
package com.cn21.ued.apm.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cn21.ued.apm.block.reporting.ReportUploader;

import java.security.MessageDigest;

public class DeviceInfo {
	private static String TAG = DeviceInfo.class.getName();

	/**
	 * Reads ro.serialno by calling SystemProperties.get through reflection. An unset property
	 * yields "unknown"; a failed reflective call leaves "".
	 */
	private static String getSerialNumber() {
		String str = "";
		try {
			Class localClass = Class.forName("android.os.SystemProperties");
			str = (String) localClass.getMethod("get",
					new Class[] { String.class, String.class }).invoke(
					localClass,
					new Object[] { "ro.serialno", "unknown" });
		} catch (Exception localException) {
		}
		return str;
	}

	/**
	 * Any exception from the lookup is logged and gives "".
	 */
	private static String readMetaData(Context paramContext, String name) {
		String str = "";
		try {
			str = DeviceInfoUtils.getMetaDataValue(paramContext, name);
		} catch (Exception localException) {
			Logger.log(TAG, "get e189cn_appkey error !");
			return str;
		}
		return str;
	}

	public static String getAndroidId(Context paramContext) {
		String str = "";
		try {
			// An unset setting gives "", so callers never receive null.
			str = Settings.Secure.getString(paramContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (str == null)
				str = "";
		} catch (Exception localException) {
			return str;
		}
		return str;
	}

	/**
	 * Requires READ_PHONE_STATE; without it the method returns "" and also skips the ANDROID_ID
	 * and serial fallbacks. For example, a null telephony id counts as empty, so ANDROID_ID is
	 * tried next, and if that is "" the serial number is used.
	 */
	private static String getDeviceId(Context paramContext) {
		try {
			if (ReportUploader.hasPermission(paramContext,
					"android.permission.READ_PHONE_STATE")) {
				TelephonyManager localTelephonyManager = null;
				if (paramContext != null)
					localTelephonyManager = (TelephonyManager) paramContext
							.getSystemService(Context.TELEPHONY_SERVICE);
				String str = "";
				if (localTelephonyManager != null)
					str = localTelephonyManager.getDeviceId();
				if ((TextUtils.isEmpty(str)) || ("".equals(str)))
					str = getAndroidId(paramContext);
				if ((TextUtils.isEmpty(str)) || ("".equals(str)))
					str = getSerialNumber();
				return str;
			}
			return "";
		} catch (Exception localException) {
		}
		return "";
	}

	public static String getAppKey(Context paramContext) {
		String str = "";
		try {
			str = readMetaData(paramContext, "E189CN_APPKEY");
		} catch (Exception localException) {
			return str;
		}
		return str;
	}

	public static String getDeviceHash(Context paramContext) {
		String appKeyAndDeviceId = getAppKey(paramContext) + getDeviceId(paramContext);
		// Only when both the key and the device id are empty does the method skip hashing and
		// return "".
		if (!TextUtils.isEmpty(appKeyAndDeviceId))
			try {
				MessageDigest localMessageDigest = MessageDigest
						.getInstance("MD5");
				// The MD5 is taken over the bytes of the concatenated text. Any exception there
				// makes the method return "".
				return HexCodec.toHexString(localMessageDigest
						.digest(appKeyAndDeviceId.getBytes()));
			} catch (Exception localException) {
			}
		return "";
	}
}
