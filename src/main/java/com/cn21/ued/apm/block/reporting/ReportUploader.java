/*
 * Gathers app-monitoring data, turns it into delimited text records, encrypts it and posts it to
 * the monitoring server. It also instruments Apache HttpClient and HttpURLConnection traffic,
 * takes and uploads screenshots, checks permissions and reads a cached user profile. Crash, launch
 * and network records are tab-separated and action, error and page records are newline-separated;
 * a column's position is its meaning. State is shared through static ApmState fields.
 * syncServerTime sets serverTimeOffset, which every time formatter adds; startSession sets
 * serverSessionId and the DES key that later uploads need. The required order is fetchProductKey
 * (caches the RSA public key), then startSession (RSA-posts a session request and starts
 * UploadThread), then the DES-encrypted uploads.
 */
package com.cn21.ued.apm.block.reporting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.cloudapm.agent.android.instrumentation.JSONObjectInstrumentation;
import com.cn21.ued.apm.Agent;
import com.cn21.ued.apm.block.BlockMonitor;
import com.cn21.ued.apm.instrumentation.HttpTransaction;
import com.cn21.ued.apm.instrumentation.entity.RequestEntityWrapper;
import com.cn21.ued.apm.instrumentation.entity.ResponseEntityWrapper;
import com.cn21.ued.apm.report.ActionRecord;
import com.cn21.ued.apm.report.ApmReport;
import com.cn21.ued.apm.report.CrashInfo;
import com.cn21.ued.apm.report.DeviceInfo;
import com.cn21.ued.apm.report.ErrorRecord;
import com.cn21.ued.apm.report.PageRecord;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.CacheDao;
import com.cn21.ued.apm.util.DeviceInfoUtils;
import com.cn21.ued.apm.util.DesCipher;
import com.cn21.ued.apm.util.ExceptionCache;
import com.cn21.ued.apm.util.HexCodec;
import com.cn21.ued.apm.util.HttpPoster;
import com.cn21.ued.apm.util.ReportBuilder;
import com.cn21.ued.apm.util.StringUtils;
import com.cn21.ued.apm.util.UEDAgent;
import com.cn21.ued.apm.worker.ScreenshotThread;
import com.cn21.ued.apm.worker.UploadThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every formatter here is built from a fixed numeric pattern, so the lint warning about
 * locale-less SimpleDateFormat is suppressed for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class ReportUploader {
	/**
	 * These six fields are the only instance state; every other member is static. setImei,
	 * setMacAddress, setToken and setCreateTime write into userName, userId, appName and appId, so
	 * the same field can be filled through two different setters.
	 */
	private String appName; 
	private String appVersion;
	private String appChannel;
	private String appId;
	private String userName;
	private String userId;
	
	/**
	 * 按服务器时间偏移量格式化当前时间
	 */
	public static String formatNow() {
		// A fresh SimpleDateFormat is built on each call because the class is not thread-safe.
		// With serverTimeOffset = 1500 the printed time is 1.5 s ahead of the device clock, shown
		// in GMT+8.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return timeFormat.format(new Date(System.currentTimeMillis() + ApmState.serverTimeOffset));
	}
	
	/**
	 * 获取按服务器时间偏移量校正后的当前时间
	 */
	public static Date nowDate() {
		// Returns the same corrected instant as formatNow, but as a Date; a Date carries no zone,
		// so no GMT+8 step is needed here.
		return new Date(System.currentTimeMillis() + ApmState.serverTimeOffset);
	}
	
	/**
	 * 获取校正后的当前时间(GMT+8)
	 */
	public static Date currentAdjustedDate() {
		return StringUtils.toGmt8Date(new Date(System.currentTimeMillis() + ApmState.serverTimeOffset));
	}
	
	/**
	 * 字节转十六进制
	 * @param b 要转换的字节
	 * @return 十六进制字符串
	 */
	private static String byteToHex(byte b) {
		String hs = "";
		try {
			// Masking with 0x0f keeps both indexes in 0–15 even for negative bytes. For (byte)0xA5
			// (−91), b >>> 4 first widens to 0xFFFFFFA5 and shifts to 0x0FFFFFFA; masking gives
			// 0xA ('a'), and the low nibble gives '5', so the result is "a5". The output is
			// lowercase, unlike md5Hex.
			char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
					'a', 'b', 'c', 'd', 'e', 'f' };

			// 获取高四位
			int nibble = (b >>> 4) & 0x0f;
			char c0 = digits[nibble];

			// 获取低四位
			nibble = b & 0x0f;
			char c1 = digits[nibble];

			char[] chars = new char[2];
			chars[0] = c0;
			chars[1] = c1;
			hs = new String(chars);
			return hs;
		} catch (Exception e) {
			return hs;
		}
	}
	
	/**
	 * 格式化时间戳
	 */
	public static String formatTimestamp(long timestamp) {
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// DateFormat.format(Object) accepts a Number as epoch milliseconds, so the offset is added
		// to the raw long and no Date is built.
		return timeFormat.format(timestamp + ApmState.serverTimeOffset);
	}
	
	/**
	 * 上传截屏
	 * @param className 界面名称
	 * @param image 图片
	 */
	public static String uploadScreenshot(Context context, String className, Bitmap image) {
		// Sends the bitmap as the raw request body and the metadata as headers. The "data" header
		// needs ApmState.key, which startSession sets. Every failure is swallowed, and the method
		// always returns an empty string whatever the outcome.
		HttpURLConnection conn = null;
		try {		
            URL url = new URL("http://apm.example/api/appReportRest/screenshot");
            conn = HttpPoster.openConnection(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("pid", CacheDao.getProductId(context, null));
			conn.setRequestProperty("v", ApmState.screenshotVersion); 
			
			// The "t" header is the server-corrected clock in epoch milliseconds, the same basis
			// postBatch callers use.
			conn.setRequestProperty("t",
					String.valueOf(System.currentTimeMillis() + ApmState.serverTimeOffset)); 
			conn.setRequestProperty("SDKVersion", ApmState.sdkVersion); 
			conn.setRequestProperty("sid", ApmState.serverSessionId);

			// Four tab-joined fields. saveCrashRecord overwrites ApmState.imei with a Context
			// class name, so the fourth field carries whatever value was stored there last.
			StringBuffer data = new StringBuffer();
			data.append(CacheDao.getProductId(context, null)).append('\t')
					.append(DeviceInfoUtils.getProtocolVersion()).append('\t')
					.append(DeviceInfoUtils.getAppVersionName(context)).append('\t')
					.append(ApmState.imei);
			// DES encryption with the session key. If the key is missing or invalid, the exception
			// jumps to the catch, no image is sent, and the finally block still clears the
			// uploading flag.
			String encryptedData = encryptData(data.toString(), ApmState.key);
			conn.setRequestProperty("data", encryptedData);
			
			OutputStream os = conn.getOutputStream();
			// PNG is lossless, so the quality argument of 90 has no effect. The body must be fully
			// written and closed before any response header is read.
			image.compress(CompressFormat.PNG, 90, os);
			os.flush();
			os.close();
			
			// Reading a response header makes HttpURLConnection finish the request and fetch the
			// response. A non-blank "uedDate" header then resets the global clock offset for all
			// later timestamps.
			String serverTime = conn.getHeaderField("uedDate");
			if (!StringUtils.isBlank(serverTime)) {
				syncServerTime(serverTime);
			}
            
            int code = conn.getResponseCode();
            conn.disconnect();
			
			// Only an HTTP 200 records a page entry through CacheDao, with "0" as its flag; any
			// other status leaves no trace.
			if (code == 200) {
				CacheDao.insertPageRecord(context, className, "0", null);
			}
		} catch (Exception e) {
		}finally {
			// This second disconnect covers the exception path, where the call after
			// getResponseCode was never reached.
			if (conn != null) {
				conn.disconnect();
			}
			// Clears the flag that captureScreenshot sets before starting ScreenshotThread.
			// Because it runs in finally, a failed upload does not block later captures.
			ApmState.screenshotUploading = false;
		}
		
		return "";
	}
	
	/**
	 * 将崩溃信息格式化为字符串
	 * @param crash CrashInfo对象
	 * @return 格式化后的字符串
	 */
	public static String formatCrashRecord(CrashInfo crash) {
		// Returns "" for a null crash and also when any exception occurs while the record is
		// built.
		String ret = "";
		if (crash == null) {
		} else {
			try {
				if (!StringUtils.isBlank(crash.getStackTrace())) {
					String stackTrace = crash.getStackTrace();
					// Each newline-plus-tab pair in the trace becomes the "[apmdnt]" marker and
					// every other newline is removed, so the trace fits in one tab-separated
					// column. For example, "E\n\tat a\n\tat b\n" becomes "E[apmdnt]at a[apmdnt]at
					// b". This changes the caller's CrashInfo, so saveCrashRecord's later
					// stack-trace check sees the rewritten value.
					stackTrace = stackTrace.replaceAll("\\n\\t","[apmdnt]");
					stackTrace = stackTrace.replaceAll("\\n","");
					crash.setStackTrace(stackTrace);
				}
				StringBuffer sb = new StringBuffer();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss SSS");
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				
				// A stored record date is formatted as it is, with no offset added; a missing date
				// falls back to the corrected clock. The null arguments and the literal "-", "0"
				// and "1" columns hold fixed positions, so every later column keeps its index.
				sb.append(StringUtils.stripControlChars(dateFormat
					.format(crash.getRecordDate() == null ? new Date(System.currentTimeMillis()
								+ ApmState.serverTimeOffset) : crash.getRecordDate()),"-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getProductId(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getProductVersion(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getSdkVersion(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getAppVersion(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getAppChannel(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getOsBuild(), "-"))
					.append('\t').append(StringUtils.stripControlChars(String.valueOf(crash.getOsType()), "1"))
					.append('\t').append(StringUtils.stripControlChars(crash.getOsVersion(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getStackTrace(), "-"))
					.append('\t').append(StringUtils.stripControlChars(StringUtils.truncateText(crash.getCrashMessage()), "-"))
					.append('\t').append(StringUtils.stripControlChars(String.valueOf(0), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getCrashThread(), "-"))
					.append('\t').append(StringUtils.stripControlChars(null, "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getPlatform(), "-"))
					.append('\t').append("-")
					.append('\t').append(StringUtils.stripControlChars(crash.getImei(),"-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getImsi(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getMacAddress(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getDeviceName(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getDeviceId(), "-"))
					.append('\t').append(StringUtils.stripControlChars(null, "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getResolution(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getLanguage(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getCountry(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getProvince(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getCity(), "-"))
					.append('\t').append(StringUtils.stripControlChars(null, "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getNetworkType(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getOperator(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getAccessPoint(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getCpuUsage(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getMemoryUsage(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getBatteryLevel(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getPageClassName(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getPageTitle(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getPageName(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getReferrerPage(), "-"))
					.append('\t').append(StringUtils.stripControlChars(String.valueOf(0), "-"))
					.append('\t').append("1")
					.append('\t').append(StringUtils.stripControlChars(crash.getAppName(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getAppId(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getSessionId(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getUserName(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getBriefUserId(), "-"))
					.append('\t').append(StringUtils.stripControlChars(crash.getOpenId(), "-"));
				ret = sb.toString();
			} catch (Exception e) { 
			}
		}
		return ret;
	}
	
	/**
	 * 格式化用户行为信息
	 * @param apm 行为信息对象
	 * @return 字符串
	 */
	public static String formatActionRecord(ActionRecord apm) {
		// Returns "" for null input or any exception. The record's first line is its date.
		String ret = "";
		if (apm == null) {
		} else {
			try {
				StringBuffer sb = new StringBuffer();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss SSS");
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				
				// formatDate adds serverTimeOffset to a stored record date, unlike the crash and
				// network formatters, which print a stored date unchanged.
				if (apm.getRecordDate() != null) {
					sb.append(StringUtils.stripControlChars(formatDate(apm.getRecordDate()),"-"));
				} else {
					sb.append(StringUtils.stripControlChars(formatNow(),"-"));
				}
				// Each field goes on its own line in this fixed order. A field that itself
				// contains a newline would shift every later line.
				sb.append("\n").append(StringUtils.stripControlChars(apm.getEventId(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getActionType(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getActionTarget(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getPageTitle(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getPageClassName(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getActionName(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getActionValue(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getViewId(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getViewText(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getStartTime(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getEndTime(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getExtra(), "-"));
				ret = sb.toString();
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * 将设备信息格式化为字符串
	 * @param apm DeviceInfo对象，用来保存启动信息
	 * @return 格式化后的字符串
	 */
	public static String formatLaunchRecord(DeviceInfo apm) {
		// The launch record starts with the platform column rather than a date. Its null and "-"
		// columns reserve slots so the column count stays fixed.
		String ret = "";
		if (apm == null) {
		} else {
			try {
				StringBuffer sb = new StringBuffer();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss SSS");
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

				sb.append(StringUtils.stripControlChars(apm.getPlatform(),"-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getProductId(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getProductVersion(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getSdkVersion(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getAppVersion(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(String.valueOf(apm.getOsType()), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getOsVersion(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getOsBuild(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getDeviceId(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getImei(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getImsi(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getMacAddress(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getDeviceName(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(null, "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getResolution(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getLanguage(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getCountry(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getProvince(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getCity(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(null, "-"))
				   .append('\t').append("-")
				   .append('\t').append(StringUtils.stripControlChars(apm.getNetworkType(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getOperator(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getAccessPoint(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(String.valueOf(0), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getAppName(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getAppId(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getSessionId(),"-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getUserName(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getBriefUserId(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getOpenId(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getAppChannel(), "-"));
				ret = sb.toString();
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * 将http错误信息格式化为字符串
	 * @param apm ErrorRecord对象，用来保存http错误信息
	 * @return 格式化后的字符串
	 */
	public static String formatErrorRecord(ErrorRecord apm) {
		String ret = "";
		if (apm == null) {
		} else {
			try {
				StringBuffer sb = new StringBuffer();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss SSS");
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				
				// The date line is built the same way as in formatActionRecord: a stored date has
				// the server offset added, and a missing date uses the corrected now.
				if (apm.getRecordDate() != null) {
					sb.append(StringUtils.stripControlChars(formatDate(apm.getRecordDate()),"-"));
				} else {
					sb.append(StringUtils.stripControlChars(formatNow(),"-"));
				}
				// Ten newline-separated fields after the date, including sizes, status and error
				// code; their order is the record layout.
				sb.append("\n").append(StringUtils.stripControlChars(apm.getEventId(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getUrl(), "-"))  // url
					.append("\n").append(StringUtils.stripControlChars(apm.getHost(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getHttpMethod(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getRequestSize(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getResponseSize(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getStatusCode(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getErrorCode(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getError(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getDuration(), "-"));
				ret = sb.toString();
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * 将界面加载信息格式化为字符串
	 * @param apm PageRecord对象，用来保存界面加载信息
	 * @return 格式化后的字符串
	 */
	public static String formatPageRecord(PageRecord apm) {
		String ret = "";
		if (apm == null) {
		} else {
			try {
				StringBuffer sb = new StringBuffer();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss SSS");
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				
				// A stored record date goes through formatDate, which adds the offset; a missing
				// one uses formatNow.
				if (apm.getRecordDate() != null) {
					sb.append(StringUtils.stripControlChars(formatDate(apm.getRecordDate()),"-"));
				} else {
					sb.append(StringUtils.stripControlChars(formatNow(),"-"));
				}
				// Missing load start or end dates become the corrected current time; present ones
				// get the offset through addServerOffset before formatting. The record always ends
				// with the literal "1" line.
				sb.append("\n").append(StringUtils.stripControlChars(apm.getEventId(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getPageName(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getReferrerPage(), "-"))
					.append("\n").append(StringUtils.stripControlChars(String.valueOf(apm.getLoadDuration()), "0"))
					.append("\n").append(StringUtils.stripControlChars(apm.getLoadType(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getLoadResult(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getCpuUsage(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getMemoryUsage(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getBatteryLevel(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getPageClassName(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getPageTitle(), "-"))
					.append("\n").append(StringUtils.stripControlChars(dateFormat.format(
						apm.getLoadStartDate() == null ? nowDate() : addServerOffset(apm.getLoadStartDate())), "-"))
					.append("\n").append(StringUtils.stripControlChars(dateFormat.format(
						apm.getLoadEndDate() == null ? nowDate() : addServerOffset(apm.getLoadEndDate())), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getLaunchMode(), "-"))
					.append("\n").append(StringUtils.stripControlChars(apm.getPageState(), "-"))
					.append("\n").append("1");
				ret = sb.toString();
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * 将网络链接信息格式化为字符串
	 * @param apm ApmReport 对象，用来保存网络链接信息
	 * @return 格式化后的字符串
	 */
	public static String formatNetworkRecord(ApmReport apm) {
		String ret = "";
		if (apm == null) {
		} else {
			try {
				StringBuffer sb = new StringBuffer();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss SSS");
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

				// A stored record date is printed without the server offset. startSession passes
				// its caller's timestamp here, so that value must already be on the server's
				// clock.
				if (apm.getRecordDate() != null) {
					sb.append(StringUtils.stripControlChars(dateFormat.format(apm.getRecordDate()),"-"));
				} else {
					sb.append(StringUtils.stripControlChars(dateFormat
								.format(new Date(System.currentTimeMillis() + ApmState.serverTimeOffset)),"-"));
				}
				// The load-duration column is always "0". The two timestamp columns near the end
				// both print the corrected current time rather than any load dates.
				sb.append('\t').append(StringUtils.stripControlChars(apm.getPlatform(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getProductId(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getProductVersion(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(null, "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getAppVersion(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getAppChannel(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(null,"-"))
				   .append('\t').append(StringUtils.stripControlChars(String.valueOf(apm.getOsType()), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getOsVersion(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getOsBuild(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getPageName(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getReferrerPage(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(String.valueOf(0L), "0"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getLoadType(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getLoadResult(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getDeviceId(),"-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getImei(),"-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getImsi(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getMacAddress(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getDeviceName(),"-"))
				   .append('\t').append(StringUtils.stripControlChars(null,"-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getResolution(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getLanguage(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getCountry(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getProvince(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getCity(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(null, "-"))
				   .append('\t').append("-")
				   .append('\t').append(StringUtils.stripControlChars(apm.getNetworkType(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getOperator(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getAccessPoint(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getCpuUsage(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getMemoryUsage(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getBatteryLevel(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getPageClassName(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getPageTitle(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(dateFormat.format(new Date(System.currentTimeMillis() + ApmState.serverTimeOffset)), "-"))
				   .append('\t').append(StringUtils.stripControlChars(dateFormat.format(new Date(System.currentTimeMillis() + ApmState.serverTimeOffset)), "-"))
				   .append('\t').append(StringUtils.stripControlChars(String.valueOf(0), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getAppName(),"-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getAppId(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getLaunchMode(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getSessionId(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getUserName(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getBriefUserId(), "-"))
				   .append('\t').append(StringUtils.stripControlChars(apm.getOpenId(), "-"));
				ret = sb.toString();
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * 执行http post 上传数据
	 * @param whichUrl 用于区分本次是哪种上传
	 * @param timestamp 时间戳
	 * @param payload 字符串
	 * @param productId 产品id
	 * @param encryptType 加密类型 1 rsa加密，其他 使用DesCipher加密
	 * @param compressType 批量标志 0 加密后上传，1 原样上传
	 * @param key 密钥
	 * @param productVersion 版本号
	 * @return 上传成功或失败的返回信息
	 */
	public static String postBatch(String whichUrl, 
                                   long timestamp,
                                   String payload, 
                                   String productId, 
                                   int encryptType,
                                   int compressType,
                                   String key,
                                   String productVersion) {
		// Returns null when any validation step fails or encryption yields a blank string;
		// otherwise it returns whatever HttpPoster.postFormData returns.
		String result = null;
		
		// Every string argument and ApmState.sdkVersion must be non-blank, or the method returns
		// null without any network call. encryptType itself is not checked.
		if (!StringUtils.isBlank(whichUrl) && !StringUtils.isBlank(payload) && !StringUtils.isBlank(productId) 
				&& !StringUtils.isBlank(key) && !StringUtils.isBlank(productVersion) 
				&& !StringUtils.isBlank(String.valueOf(compressType)) && !StringUtils.isBlank(ApmState.sdkVersion) && !StringUtils.isBlank(payload)) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("pid", productId);
			data.put("v", productVersion);
			data.put("batch", String.valueOf(compressType));
			data.put("t", String.valueOf(timestamp));
			data.put("SDKVersion", ApmState.sdkVersion);
			
			// With compressType 0 the payload is encrypted. encryptType 1 treats key as a Base64
			// X.509 RSA public key and sends no "sid" field; startSession posts through this
			// branch.
			if (compressType == 0) {
				if (encryptType == 1) {
					String encryptData = rsaEncrypt(payload, key);
					if (StringUtils.isBlank(encryptData)) {
						return result;
					}
					data.put("data", encryptData);
				}else {
					// For any other encryptType, DES is used with key (normally ApmState.key from
					// startSession), and the current server session id is attached. An exception
					// here is treated the same as a blank result.
					String encryptData = null;
					try {
						encryptData = encryptData(payload, key);
					} catch (Exception e) {
					}
					if (StringUtils.isBlank(encryptData)) {
						return result;
					}
					data.put("sid", ApmState.serverSessionId);
					data.put("data", encryptData);
				}
			}else if (compressType == 1) {
				if (StringUtils.isBlank(payload)) {
					return result;
				}
				data.put("sid", ApmState.serverSessionId);
				data.put("data", payload); 
			}
			
			result = HttpPoster.postFormData(
					whichUrl, data, 10 * 1000);
		}
		
		return result;
	}
	
	/**
	 * 用xxtea算法加密数据，结果转为十六进制字符串
	 * @param data
	 * @param hexKey
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static String encryptXxtea(String data, String charsetName, String hexKey) 
			throws UnsupportedEncodingException {
		// Returns null if any argument is null. Otherwise the result is the hex of the encrypted
		// words, which include a trailing length word.
		String ret = null;
		
		if (null != data && null != charsetName && null != hexKey) {
			byte[] bytes = data.getBytes(charsetName);
			byte[] byteKey = HexCodec.fromHexString(hexKey);
			
			if (null == bytes || bytes.length == 0 || null == byteKey) {
				bytes = null;
			} else {
				// v gets one extra last word holding the plaintext byte count. For example, 10
				// bytes fill 3 words plus the word 10, so n = 3. The key is packed without that
				// extra word.
				int[] v = bytesToInts(bytes, true);
				int[] k = bytesToInts(byteKey, false);
				int n = v.length - 1;
				if (n > 0) {
					// A key shorter than four words is padded with zero words; for example, an
					// 8-byte key gives [k0, k1, 0, 0]. Indexing with p & 3 ^ e means only the
					// first four key words are ever used.
					if (k.length < 4) {
						int k_[] = new int[4];
						System.arraycopy(k, 0, k_, 0, k.length);
						k = k_;
					}
					// The round count shrinks as the data grows. For 1–4 data bytes, v has 2
					// words, so n = 1 and rounds = 6 + 52/2 = 32; for n = 3 it is 6 + 52/4 = 19.
					// The sum wraps on int overflow.
					int z = v[n], y, sum = 0, delta = 0x9E3779B9;
					int rounds = 6 + 52 / (n + 1);
					int p;
					int e;
					while (rounds-- > 0) {
						sum += delta;
						e = (sum >>> 2) & 3;
						for (p = 0; p < n; p++) {
							y = v[p + 1];
							// Each word is mixed with its updated left neighbour (z) and its
							// original right neighbour (y). The step after the loop wraps the last
							// word around to v[0], and p then equals n when the key index is
							// chosen.
							z = v[p] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
						}
						y = v[0];
						z = v[n] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
					}
				}
				// The output includes the length word. For example, 10 plaintext bytes become 16
				// cipher bytes, which are 32 hex characters.
				bytes = intsToBytes(v, false);
				byteKey = null;
			}
			
			ret = HexCodec.toHexString(bytes);
			bytes = null;
		}
		
		return ret;
	}
	
	private static byte[] intsToBytes(int[] iData, boolean returnOriginalBytes) {
        // Bytes are read little-endian: byte i comes from bits (i & 3) * 8 of word i / 4. With
        // returnOriginalBytes the last word is taken as the true length, and a value ≤ 0 or larger
        // than all the bytes yields null. For example, with 4 words ending in 10, the first 10 of
        // 16 bytes are returned.
        int nSrcBytes = iData.length << 2; // size in bytes of input int[]
        int nDstBytes;
        if (returnOriginalBytes) {
            nDstBytes = iData[iData.length - 1];
            if (nDstBytes > nSrcBytes || nDstBytes <= 0) return null;
        } else {
            nDstBytes = nSrcBytes;
        }
        byte[] bytes = new byte[nDstBytes];
        for (int i = 0; i < nDstBytes; i++) {
            bytes[i] = (byte)(iData[i >>> 2] >>> ((i & 3) << 3));
        }
        return bytes;
    }

    private static int[] bytesToInts(byte[] bytes, boolean alsoCreateExtraField) {
        int srcLen = bytes.length;
        // The word count rounds up: 10 bytes give 10 >>> 2 = 2 plus 1 for the remainder, so 3
        // words. The OR packing relies on the new array being zero-filled, and the optional extra
        // word records the original length.
        int dstLen = (srcLen & 3) == 0 ? srcLen >>> 2 : (srcLen >>> 2) + 1;
        int[] iData = (alsoCreateExtraField ? new int[dstLen + 1] : new int[dstLen]);
        if (alsoCreateExtraField) iData[dstLen] = srcLen;
        for (int i = 0, len = srcLen; i < len; i++)
            iData[i >>> 2] |= (bytes[i] & 0x000000ff) << ((i & 3) << 3);

        return iData;
    }

    /**
     * Reverses encryptXxtea's loop. sum starts at rounds * delta (wrapping just as the repeated
     * additions did) and falls by delta each round until it reaches 0, and the words are processed
     * from last to first. The array is changed in place and returned. A single-word array (n = 0)
     * comes back unchanged.
     */
    private static int[] xxteaDecodeBlocks(int [] v, int[] k) {
        int n = v.length - 1, z, y, sum, delta = 0x9E3779B9;
        if (n > 0) {
            int rounds = 6 + 52 / (n + 1);
            sum = rounds * delta;
            y = v[0];

            if (k.length < 4) {
                int k_[] = new int[4];
                System.arraycopy(k, 0, k_, 0, k.length);
                k = k_;
            }
            int p;
            int e;
            do {
                e = (sum >>> 2) & 3;
                for (p = n; p > 0; p--) {
                    z = v[p - 1];
                    v[p] -= (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                    y = v[p];
                }
                z = v[n];
                // After the inner loop p is 0, so v[0] uses key index 0 ^ e, mirroring the final
                // step of encryption.
                y = v[0] -= (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
            } while ((sum -= delta) != 0);
        } 
        return v;
    }
    
    /**
	 * 使用rsa算法加密 每次最多加密117bytes字节,并且使用PKCS1Padding模式填充到128bytes
	 * 每次分段对117bytes加密之后,result=result+rsaEncryp(part)
	 * @param text
	 * @return 字符串
	 */
	public static String rsaEncrypt(String text, String publicKey){
		// Returns "" on any exception, including a key that could not be parsed. postBatch treats
		// "" as a failure and sends nothing.
		String ret = "";
		try {
			PublicKey pubKey = parsePublicKey(publicKey);
			
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			
			// The UTF-8 bytes are split into 117-byte blocks, each encrypted on its own, and the
			// Base64 forms are concatenated. Base64.DEFAULT ends each encoding with a line break,
			// so the pieces come out line-separated.
			byte[][] pts = splitRsaBlocks(text.getBytes("UTF-8"), 117);
			StringBuffer sb = new StringBuffer();
			for (byte[] pt : pts) {
				byte[] rst = cipher.doFinal(pt);
				sb.append(Base64.encodeToString(rst, Base64.DEFAULT));
			}
			ret = sb.toString();
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
     * 分段,字节
     * @param data
     * @param slicelen
     * @return byte[][] 
     */
    private static byte[][] splitRsaBlocks(byte[] data,int slicelen){
    	byte[][] pts = null;
    	try {
    		// Example: 250 bytes give 2 full slices plus a remainder of 16, so 3 slices. The last
    		// slice is still allocated at 117 bytes with 16 copied and the rest left as zeros, so
    		// every block is exactly 117 bytes and the plaintext gains trailing zero bytes. Empty
    		// input gives zero slices, and rsaEncrypt then returns "".
    		int part = data.length/slicelen;
    		int remainder = data.length%slicelen;
    		int plen = part + (0 != remainder ? 1 : 0);
    		pts = new byte[plen][];
    		for (int j = 0; j < plen; j++) {
    			byte[] tmp = new byte[slicelen];
    			if ((j==plen-1) && (0 != remainder)){
    				System.arraycopy(data, j*slicelen, tmp, 0, remainder);
    			}else{
    				System.arraycopy(data, j*slicelen, tmp, 0, slicelen);
    			}
    			pts[j] = tmp;
    		}
    	} catch (Exception e) {
    		pts = null;
    	} 
    	return pts;
    }
	/**
	 * 字符串转公钥对象
	 * @param publicKey
	 * @return
	 */
	public static PublicKey parsePublicKey(String publicKey) {
		PublicKey pubKey = null;
		try {
			// The string is Base64-decoded and read as an X.509 SubjectPublicKeyInfo RSA key. A
			// null or malformed string returns null.
			byte[] pubKeyByte = Base64.decode(publicKey.getBytes(), Base64.DEFAULT);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyByte);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			pubKey = keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
		} 
		return pubKey;
	}
		
	/**
	 * 上传带版本信息的数据
	 * @param whichUrl 上传地址
	 * @param timestamp 时间戳
	 * @param payload 上传内容
	 * @param productId 产品id
	 * @param encryptType 未使用
	 * @param compressType 批量标志 0 加密后上传，1 原样上传
	 * @param key 密钥
	 * @return 服务器返回信息，参数不全或加密失败时为null
	 */
	public static String postVersionBatch(String whichUrl, long timestamp,
			String payload, String productId, int encryptType,
			int compressType, String key, String behaviorVersion,
			String eventVersion, String customEventVersion,
			String httpVersion, String blockVersion) {
		// Every one of the five version strings, the key, the payload and ApmState.sdkVersion must
		// be non-blank, or the method returns null with no request.
		if (StringUtils.isBlank(whichUrl) || StringUtils.isBlank(payload)
			|| StringUtils.isBlank(productId)
			|| StringUtils.isBlank(key)
			|| StringUtils.isBlank(behaviorVersion)
			|| StringUtils.isBlank(eventVersion)
			|| StringUtils.isBlank(customEventVersion)
			|| StringUtils.isBlank(httpVersion)
			|| StringUtils.isBlank(blockVersion)
			|| StringUtils.isBlank(String.valueOf(compressType))
			|| StringUtils.isBlank(String.valueOf(timestamp))
			|| StringUtils.isBlank(ApmState.sdkVersion)) {
			return null;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("pid", productId);
		data.put("vb", behaviorVersion);
		data.put("ve", eventVersion);
		data.put("vc", customEventVersion);
		data.put("vh", httpVersion);
		data.put("vbc",blockVersion);
		data.put("batch", String.valueOf(compressType));
		data.put("t", String.valueOf(timestamp));
		data.put("SDKVersion", ApmState.sdkVersion);
		
		// Only DES is used here, whatever encryptType says. Blank ciphertext returns null; a
		// compressType other than 0 or 1 posts the form with no data or sid.
		if (compressType == 0) {
			String encryptData = null;
			try {
				encryptData = encryptData(payload, key);
			} catch (Exception e) {
			}
			if (StringUtils.isBlank(encryptData)) {
				return null;
			}
			data.put("sid", ApmState.serverSessionId);
			data.put("data", encryptData);
		}else if (compressType == 1) {
			if (StringUtils.isBlank(payload)) {
				return null;
			}
			data.put("sid", ApmState.serverSessionId);
			data.put("data", payload); 
		}
		if (TextUtils.isEmpty(whichUrl)){
			return null;
		}
		return HttpPoster.postFormData(
				whichUrl, data, 10 * 1000);
	}


	
	/**
	 * 加密数据
	 * @param payload 待加密的信息
	 * @param key 密钥
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public  static String encryptData(String payload, String key) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, 
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// A new DesCipher is built per call, and setKey must run before encrypt. The declared
		// exceptions reach callers, which all catch them.
		DesCipher cipher = new DesCipher();
		cipher.setKey(key);
		
		return cipher.encrypt(payload);
	}
	
	/**
	 * 获取日志目录路径
	 */
	public static String getPath() {
		// Builds root + "/" + log directory name + logPath. No separator is added before logPath,
		// and a missing BlockMonitor config gives an empty suffix.
		String fileName = FileNameUtil.getLogDirName();
		String status = Environment.getExternalStorageState();
		String logPath = BlockMonitor.getConfig() == null ? "" : BlockMonitor.getConfig().getLogPath();
		// External storage is used only when it is mounted and its root is writable; otherwise the
		// path falls under the device data directory.
		if (Environment.MEDIA_MOUNTED.equals(status) && Environment.getExternalStorageDirectory().canWrite()) {
			return  Environment.getExternalStorageDirectory().getPath() + "/" + fileName + logPath;
		}
		return  Environment.getDataDirectory().getAbsolutePath() + "/" + fileName + logPath;
	}
	
	/**
	 * @description 压缩文本数据
	 */
	public static String gzipCompress(String source) {
		// Returns null for null or empty input and on any exception. The source bytes use the
		// platform default charset.
		String dest = null;
		try {
			if (!TextUtils.isEmpty(source)) {
				ByteArrayInputStream bais = new ByteArrayInputStream(
						source.getBytes());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(baos);

				int len = 1024;
				byte[] buf = new byte[len];
				int count = 0;
				while ((count = bais.read(buf, 0, len)) != -1) {
					gzip.write(buf, 0, count);
				}
				// close() writes the gzip trailer, so it has to happen before baos is read;
				// otherwise the output would be truncated.
				gzip.flush();
				gzip.close();

				// ISO-8859-1 maps each byte 0–255 to exactly one char, so getBytes("ISO-8859-1")
				// recovers the exact compressed bytes.
				dest = baos.toString("ISO-8859-1");
				baos.flush();
				baos.close();

				bais.close();
			}
		} catch (Exception e) {
		}
		return dest;
	}
	
	/**
	 * 同步服务器时间
	 * @param timeStr 服务器时间字符串
	 */
	public static long syncServerTime(String timeStr) {
		long offset;
		// An English locale lets day and month names parse whatever the device language is. A zone
		// named in the string overrides the GMT+8 default.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			Date newServerTime = sdf.parse(timeStr);
			// Offset = server time − local time. For example, if the server reads 5000 ms ahead,
			// every formatter adds 5000 ms. A parse failure resets the offset to 0 and drops any
			// earlier correction.
			offset = newServerTime.getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			offset = 0L;
			e.printStackTrace();
		}
		//保存服务器时间与本地时间的差值
		ApmState.serverTimeOffset = offset;
		return offset;
	}
	
	
	/**
	 * 32位MD5加密
	 * @param text
	 * @return
	 */
	public static String md5Hex(String text) {
		// Produces 32 uppercase hex characters from the 16-byte digest. Text is encoded with the
		// platform default charset, and a null text or any failure returns null.
		char[] hexCh = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		String ret = null;
		try{
			byte[] btInput = text.getBytes();
			
			//获得MD5摘要算法
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			
			//更新摘要信息
			mdInst.update(btInput);

			byte[] md = mdInst.digest();
			int j = md.length;
			char chars[] = new char[j * 2];
			int k = 0;
			
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// >>> binds tighter than &, so this is (byte0 >>> 4) & 0xf; the mask drops the
				// sign bits that came from widening a negative byte.
				chars[k++] = hexCh[byte0 >>> 4 & 0xf]; //无符号向右移4位
				chars[k++] = hexCh[byte0 & 0xf];
			}
			ret = new String(chars);  //将字符数组转换为 字符串
		}  catch( Exception e) {
		}
		return ret;
	}
	
	/**
	 * 获取log目录File对象
	 */
	public static File getLogDir() {
		// The result of mkdirs is ignored, so the returned File may still not exist; listLogFiles
		// checks before listing.
		File file = new File(getPath());
		if(!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	/**
	 * 获取log文件列表
	 */
	public static File[] listLogFiles() {
		File logDir = getLogDir();
		if(logDir.exists() && logDir.isDirectory()) {
			// LogFileFilter chooses which entries count. null is returned when the path is not a
			// directory, and listFiles can also return null on I/O error.
			return logDir.listFiles(new LogFileFilter());
		}
		return null;
	}

	public String getAppChannel() {
		return appChannel;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getAppVersion() {
		return appVersion;
	}
	
	/**
	 * 作为用户会话记录时的字段：CacheDao.saveApmUser 按 (userName, userId, appName, appId) 的顺序
	 * 写入 user 表的 (imei, mac, apmid, createTime)
	 */
	public void setImei(String imei) {
		this.userName = imei;
	}
	
	public void setMacAddress(String macAddress) {
		this.userId = macAddress;
	}
	
	public void setToken(String token) {
		this.appName = token;
	}
	
	public void setCreateTime(String createTime) {
		this.appId = createTime;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getUserId() {
		return userId;
	}
	
	/**
	 * 将Date对象格式化为字符串
	 * @param date 要格式化的Date对象
	 */
    public static String formatDate(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Adds the server offset to the given instant. A null date throws, so the record
		// formatters call this only after checking for null.
		return dateFormat.format(date.getTime() + ApmState.serverTimeOffset);
	}
    
	public static HttpRequest traceHttpRequest(HttpTransaction capture,
			HttpHost host, HttpRequest request) {
		String uri = null;

		// The cross-process id header is added before the URL is worked out, so it is set even
		// when URL capture fails.
		addCrossProcessRequestHeader(request);

		RequestLine requestLine = request.getRequestLine();
		if (requestLine != null) {
			String requestUri = requestLine.getUri();

			boolean absoluteUrl = false;
			if (requestUri != null && requestUri.length() >= 10) {
				absoluteUrl = requestUri.substring(0, 10).indexOf("://") >= 0;
			}

			if (!absoluteUrl && requestUri != null && host != null) {
				String hostURIString = host.toURI().toString();
				String suffix = "/";
				if (hostURIString.endsWith("/") || requestUri.startsWith("/")) {
					suffix = "";
				}
				uri = hostURIString + suffix + requestUri;
			} else if (absoluteUrl) {
				uri = requestUri;
			}

			setUrlAndMethod(capture, uri, requestLine.getMethod());
		}

		// A missing URL or method leaves the request entity unwrapped. The exception is thrown and
		// caught right here, so the caller always gets the request back.
		if (capture.getUrl() == null || capture.getHttpMethod() == null) {
			try {
				throw new Exception(
						"TransactionData constructor was not provided with a valid URL or host");
			} catch (Exception e) {
			}
		} else {
			wrapRequestEntity(capture, request);
		}
		return request;
	}

	public static HttpResponse traceHttpResponse(HttpTransaction capture,
			HttpResponse response) {
		// The response-info slot is always "-", and the status code is taken before any byte
		// counting.
		capture.setResponseInfo("-");
		capture.setStatusCode(response.getStatusLine().getStatusCode());
		Header[] appData = response.getHeaders("X-UxApm-App-Data");
		if (appData != null && appData.length > 0 && !"".equals(appData[0].getValue())) {
			capture.setAppData(appData[0].getValue());
		}
		
		Header[] lengthHeaders = response.getHeaders("Content-Length");

		// A numeric Content-Length is recorded and the report is sent at once. A non-numeric value
		// sends no report and wraps nothing. With no header, a body is wrapped with −1 and handed
		// to ResponseEntityWrapper, while a missing body reports 0 bytes.
		if (lengthHeaders != null && lengthHeaders.length > 0) {
			try {
				long length = Long.parseLong(lengthHeaders[0].getValue());
				capture.setBytesReceived(length);
				sendHttpReport(capture);//发送数据
			} catch (NumberFormatException nfe) {
			}
		} else {
			if (response.getEntity() != null) {
				response.setEntity(new ResponseEntityWrapper(response
						.getEntity(), capture, -1L));
			} else {
				capture.setBytesReceived(0L);
				sendHttpReport(capture);//发送数据
			}
		}
		return response;
	}

	public static HttpUriRequest traceUriRequest(HttpTransaction capture,
			HttpUriRequest request) {
		// The URI is taken straight from the request, so no host joining happens; request.getURI()
		// must not be null.
		addCrossProcessRequestHeader(request);

		setUrlAndMethod(capture, request.getURI().toString(), request.getMethod());
		wrapRequestEntity(capture, request);
		return request;
	}
	
	/**
	 * 对当前页面截屏
	 * @param act 截屏的acticvity
	 * @param className 当前界面的名字
	 */
	public static void captureScreenshot(Activity act, String className) {
		// The bitmap is captured every time, but an existing thread that has not terminated keeps
		// the image and class name it was built with. A new capture is used only when a fresh
		// ScreenshotThread is created.
		try {
			Bitmap image = captureDecorView(act);
			if (ApmState.screenshotThread == null || ApmState.screenshotThread.getState() == Thread.State.TERMINATED) {
				ApmState.screenshotThread = new ScreenshotThread(act, className, image);
			}
			// The flag is read outside the lock and set inside it. A thread that is still alive
			// means an upload is running, so the flag is cleared and this capture is dropped. A
			// thread in NEW state is not alive and is started here; uploadScreenshot clears the
			// flag when it finishes.
			if (!ApmState.screenshotUploading) {
				synchronized(ApmState.screenshotThread) {
					ApmState.screenshotUploading = true;
					if (!ApmState.screenshotThread.isAlive()) {
						ApmState.screenshotThread.start();
					} else {
						// still ending its last upload: this capture is skipped
						ApmState.screenshotUploading = false;
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * No report is sent when the wrapper holds no transaction data. The arguments are positional,
	 * and the literal "-" fills one slot between the response size and the duration.
	 */
	public static void sendHttpReport(HttpTransaction transaction){//发送数据
		com.cn21.ued.apm.transaction.HttpTransaction transactionData=
				transaction.getTransactionData();
		if(transactionData!=null){
			UEDAgent.httpReport(ApmState.appContext , 
					transactionData.getTimestamp(), 
					transactionData.getUrl(),
					String.valueOf(transactionData.getRequestSize()), 
					transactionData.getNetworkType(), 
					transactionData.getDeviceModel(), 
					String.valueOf(transactionData.getStatusCode()),
					transactionData.getCarrier(),
					String.valueOf(transactionData.getResponseSize()), "-",
					String.valueOf(transactionData.getDuration()));
			
		}
	}
	
	public static void setErrorCode(HttpTransaction transaction, Exception e) {
	    // The instanceof chain is order-sensitive: HttpResponseException is a subclass of
	    // ClientProtocolException, so it must be tested first. That branch sets the status code
	    // rather than an error code. NoRouteTo and PortUnreachable share one code, and any
	    // unlisted exception gets −1.
	    if (e instanceof UnknownHostException) {
	      transaction.setErrorCode(-1006);
	    } else if (((e instanceof SocketTimeoutException))
	      || ((e instanceof ConnectTimeoutException))) {
	      transaction.setErrorCode(-1001);
	    } else if ((e instanceof ConnectException)) {
	      transaction.setErrorCode(-1004);
	    } else if ((e instanceof MalformedURLException)) {
	      transaction.setErrorCode(-1000);
	    } else if ((e instanceof SSLException)) {
	      transaction.setErrorCode(-1200);
	    } else if ((e instanceof HttpResponseException)) {
	      transaction.setStatusCode(((HttpResponseException)e)
	        .getStatusCode());
	    } else if ((e instanceof EOFException)) {
	      transaction.setErrorCode(-1021);
	    } else if ((e instanceof NoRouteToHostException)) {
	      transaction.setErrorCode(-1003);
	    } else if ((e instanceof PortUnreachableException)) {
	      transaction.setErrorCode(-1003);
	    } else if ((e instanceof ClientProtocolException)) {
	      transaction.setErrorCode(-1011);
	    } else {
	      transaction.setErrorCode(-1);
	    }
	  }
	
	public static void fillTransaction(HttpTransaction transaction, 
			String appData, int bytesReceived, int statusCode) {
		// Empty or null app data is ignored, and a negative byte count (HttpURLConnection reports
		// −1 for an unknown length) is skipped. The status code is always set, even when it is 0.
		if ((appData != null) && (!appData.equals(""))) {
			transaction.setAppData(appData);
		}
		if (bytesReceived >= 0)
			transaction.setBytesReceived(bytesReceived);
		transaction.setStatusCode(statusCode);
	}

	public static void setUrlAndMethod(HttpTransaction capture, String urlString,
			String method) {
		capture.setUrl(urlString);
		capture.setHttpMethod(method);
	}
	
	public static void traceConnection(HttpTransaction capture,
		      HttpURLConnection conn) {
		    setUrlAndMethod(capture, conn.getURL().toString(), conn
		      .getRequestMethod());
		    try{
		    	// HttpURLConnection reports 0 for "no timeout", which is stored as "-"; any other
		    	// value is stored as its millisecond count.
		    	if(conn.getConnectTimeout()==0){
		    		capture.setConnectTimeout("-");
		    	}else{
		    		capture.setConnectTimeout(String.valueOf(conn.getConnectTimeout()));
		    	}
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	  }
	
	private static void wrapRequestEntity(HttpTransaction capture,
		      HttpRequest request) {
		    // Only requests that carry a body and have a non-null entity are wrapped, so body-less
		    // methods are passed through untouched.
		    if ((request instanceof HttpEntityEnclosingRequest)) {
		      HttpEntity entity = ((HttpEntityEnclosingRequest)request)
		        .getEntity();
		      if (entity != null) {
		    	((HttpEntityEnclosingRequest)request)
		          .setEntity(new RequestEntityWrapper(
		            ((HttpEntityEnclosingRequest)request).getEntity(), 
		            capture));
		      }
		    }
	  }
	
	public static void addEvent(String eventId, Properties properties, 
			String beginTime, String endTime) {
		// The event is queued as a map with these four keys. Any reader of
		// ApmState.pendingCustomEvents has to lock the same list to avoid racing with this add.
		Map<String, Object> eventInfo = new HashMap<String, Object>();
		eventInfo.put("eventId", eventId);
		eventInfo.put("properties", properties);
		eventInfo.put("beginTime", beginTime);
		eventInfo.put("endTime", endTime);
		synchronized (ApmState.pendingCustomEvents) {
			ApmState.pendingCustomEvents.add(eventInfo);
		}
	}
	
	public static void addCrossProcessHeader(HttpURLConnection conn) {
		// The header is added only when Agent provides a non-null id; otherwise the connection is
		// left unchanged.
		String xuapmIdValue = Agent.getCrossProcessId();
		if (null != xuapmIdValue)
			conn.setRequestProperty("X-UxApm-ID", xuapmIdValue);
	}
    
	private static void addCrossProcessRequestHeader(HttpRequest request){
		// Same rule as addCrossProcessHeader, applied to Apache requests; an existing header of
		// that name is replaced.
		String xuapmIdValue = Agent.getCrossProcessId();
		if (null != xuapmIdValue)
			request.setHeader("X-UxApm-ID", xuapmIdValue);
	}

    /**
     * 检查是否有网络权限
     * @param activity 当前的activity
     * @return true 已经有权限 false 没有权限
     */
	public static boolean hasNetworkPermissions(Activity activity) {
		// Starts as true and becomes false if any of the three permissions is missing or a check
		// throws. From Android M the Activity is asked directly; before that, the PackageManager
		// is asked for this package.
		boolean hasPermissions = true;
		try {
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
		        if ((activity.checkSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) || 
		                (activity.checkSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) || 
		                (activity.checkSelfPermission("android.permission.ACCESS_WIFI_STATE") != PackageManager.PERMISSION_GRANTED))
		            hasPermissions = false;
		    } else {
		        PackageManager packageManager = activity.getPackageManager();
		        if ((packageManager.checkPermission("android.permission.INTERNET", activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) || 
		                (packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) || 
		                (packageManager.checkPermission("android.permission.ACCESS_WIFI_STATE", activity.getPackageName()) != PackageManager.PERMISSION_GRANTED))
		            hasPermissions = false;
		    }
		} catch (Exception e) {
		    hasPermissions = false;
		}
		
		return hasPermissions;
	}
	
	public static boolean uploadCachedExceptions(Context context) {
		boolean result = true;
		try {
			// With uploadStrategy 0, cached exceptions are sent only over Wi-Fi, and only that
			// case returns false. The method returns true even when the upload itself throws.
			if (ApmState.uploadStrategy == 0 && !DeviceInfoUtils.isWifiConnected(context)) {
				result = false;
			} else {
				ExceptionCache.uploadCachedExceptions(context);
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * 保存崩溃记录
	 * @param crash 崩溃信息
	 * @return true 成功 false 失败
	 */
	public static boolean saveCrashRecord(Context context, CrashInfo crash) {
		boolean success = false;
		if (crash != null) {
			try {
				// fillFullDeviceInfo may return a replacement object or null; null, or any
				// exception in this block, ends the save with false.
				crash = DeviceInfoUtils.fillFullDeviceInfo(context, crash);
				if (crash == null) {
					return success;
				}
				// Writes a global: ApmState.imei now holds this Context's class name, and
				// uploadScreenshot later sends it in its encrypted data header.
				ApmState.imei = context.getClass().getName(); //当前Context的类名
				crash.setClassName(ApmState.imei);
				crash.setModel(ApmState.model);
				if(!StringUtils.isEmpty(ApmState.uploadUrl)) {
					crash.setUserId(ApmState.uploadUrl);
				}
				
			} catch (Exception e) {
				return success;
			}
			// The crash's appName, appId, appVersion and appChannel are taken from
			// ApmState.userImei, userMac, userToken and userCreateTime in that order.
			crash.setAppName(ApmState.userImei);
			crash.setAppId(ApmState.userMac);
			crash.setAppVersion(ApmState.userToken);
			crash.setAppChannel(ApmState.userCreateTime);
			
			crash.setChannel(ApmState.channel);
			crash.setManufacturer(ApmState.manufacturer);
			crash.setBuildNumber(ApmState.buildNumber);
			crash.setRomVersion(ApmState.romVersion);
			crash.setCpuAbi(ApmState.cpuAbi);
			crash.setScreenSize(ApmState.screenSize);
			
			// Each cached value is fetched again only when it is exactly "". A null stays null and
			// is never refetched here, while startSession refreshes all four unconditionally.
			// ApmState.macAddress holds the open id in this method.
			if ("".equals(ApmState.appKey)) {
				ApmState.appKey = com.cn21.ued.apm.util.DeviceInfo.getAppKey(context);
			}
			crash.setAppKey(ApmState.appKey);
			
			if ("".equals(ApmState.userName)) {
				ApmState.userName = getUserName(context);
			}
			crash.setUserName(ApmState.userName);
			
			if ("".equals(ApmState.briefUserId)) {
				ApmState.briefUserId = getUserId(context);
			}
			crash.setBriefUserId(ApmState.briefUserId);
			if ("".equals(ApmState.macAddress)) {
				ApmState.macAddress = getOpenId(context);
			}
			crash.setOpenId(ApmState.macAddress);
			
			// Success needs a non-blank stack trace, which is checked after formatCrashRecord has
			// rewritten it. A formatting failure still saves the resulting "".
			String formatedStr = formatCrashRecord(crash);
			if (!StringUtils.isBlank(crash.getStackTrace())) {
				try {
					ExceptionCache.saveExceptionToCache(context, formatedStr);
					success = true;
				} catch(Exception e) {
				}
			}
		}
		return success;
	}

	/**
	 * 检查是否拥有指定权限
	 * @param context Context对象
	 * @param permission 权限名
	 * @return true 已经有权限 false 没有权限
	 */
	public static boolean hasPermission(Context context, String permission) {
		// Same two-path check as hasNetworkPermissions, for one permission. Any exception counts
		// as not granted.
		boolean granted = true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
					granted = false;
			} else if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		} catch (Exception e) {
			granted = false;
		}
		return granted;
	}

	/**
	 * 获取key
	 * @param context Context对象
	 * @param timestamp 时间戳
	 * @param sign 签名
	 * @param appKey 产品id
	 * @return
	 */
	public static boolean fetchProductKey(Context context, String timestamp, String sign, String appKey) {
		boolean success = false;
		// A blank appKey returns false with no request. The timestamp and sign are sent exactly as
		// given.
		if (!StringUtils.isBlank(appKey)) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("t", timestamp);
			data.put("sign", sign);
			data.put("e189AppKey", appKey);
			data.put("SDKVersion", ApmState.sdkVersion);
			
			String response = HttpPoster.postFormData("http://apm.example/api/appReportRest/getProductIdAndPublicKey", data, 10 * 1000);
			if (!StringUtils.isBlank(response)) {
				try {
					JSONObject result = JSONObjectInstrumentation.init(response);
					// A missing "code" throws JSONException, which is caught and gives false. Only
					// code 0 goes on to read the key fields.
					int code = StringUtils.parseIntOrDefault(String.valueOf(result.getInt("code")), -5);
					if (0 == code) {
						String productId = result.getString("productId");
						String publicKey = result.getString("publicKey");
						if (!StringUtils.isBlank(productId) && !StringUtils.isBlank(publicKey)) {
							// Caches productId and publicKey. startSession later reads this key
							// through CacheDao.getPublicKey, and without it rsaEncrypt fails and
							// no session can be opened.
							CacheDao.insertProductRecord(context, productId, publicKey, null);
							success = true;
						}
					}
				} catch (JSONException e) {
				}
			}
		}
		return success;
	}

	/**
	 * 发送链接信息
	 * @param context Context对象
	 * @param productId 产品id
	 * @param productVersion 版本号
	 * @param timestamp 时间戳
	 * @return
	 */
	public static boolean startSession(Context context, String productId, 
			String productVersion, Date timestamp) {
		boolean success = false;
		
		// Nothing is sent once monitoring is stopped, and the method returns false.
		if (!ApmState.stopped) {
			ApmReport apm = new ApmReport();
			apm = ReportBuilder.applyPageFields(apm, productId, productVersion, null, null);
			
			try {
				apm = DeviceInfoUtils.fillDeviceInfoRecord(context, apm);
				if (apm == null) {
					return success;
				}
			} catch (Exception e) {
				return success;
			}
			
			apm.setRecordDate(timestamp);
			apm.setSessionId(ApmState.sessionId);
			apm.setAppName(ApmState.userImei);
			apm.setAppId(ApmState.userMac);
			apm.setAppVersion(ApmState.userToken);
			apm.setAppChannel(ApmState.userCreateTime);
			apm.setChannel(ApmState.channel);
			apm.setManufacturer(ApmState.manufacturer);
			apm.setBuildNumber(ApmState.buildNumber);
			apm.setRomVersion(ApmState.romVersion);
			apm.setCpuAbi(ApmState.cpuAbi);
			apm.setScreenSize(ApmState.screenSize);
			
			// These four globals are refreshed on every session start, and saveCrashRecord reuses
			// them as they are unless a value is "".
			ApmState.appKey = com.cn21.ued.apm.util.DeviceInfo.getAppKey(context);
			ApmState.userName = getUserName(context);
			ApmState.briefUserId = getUserId(context);
			ApmState.macAddress = getOpenId(context);
			apm.setAppKey(ApmState.appKey);
			apm.setUserName(ApmState.userName);
			apm.setBriefUserId(ApmState.briefUserId);
			apm.setOpenId(ApmState.macAddress);
			String networkFormatString = formatNetworkRecord(apm);
			
			try {
				String key = CacheDao.getPublicKey(context, null);
				// The network record is RSA-encrypted with the cached public key (encryptType 1,
				// compressType 0) and time-stamped with the corrected clock.
				String result = postBatch("http://apm.example/api/appReportRest/getSession", 
						System.currentTimeMillis() + ApmState.serverTimeOffset, 
						networkFormatString, apm.getProductId(), 1, 0, key, ApmState.sessionVersion);
				// Recorded before the reply is checked, so failed attempts also update the
				// last-request time.
				ApmState.lastSessionRequestTime = System.currentTimeMillis();

				if (!StringUtils.isBlank(result)) {
					JSONObject message = JSONObjectInstrumentation.init(result);
					// On code 0 the session id and DES key are stored before dataUploadStrategy is
					// read. If that last field is missing, the first two are already set but the
					// method returns false.
					if (StringUtils.parseIntOrDefault(String.valueOf(message.getInt("code")), -1) == 0) {
						String channelKey = StringUtils.trimOrDefault(message.getString("sessionid"), "");
						String secretKey = StringUtils.trimOrDefault(message.getString("key"), "");
						ApmState.serverSessionId = channelKey;
						ApmState.key = secretKey;
						ApmState.uploadStrategy = message.getInt("dataUploadStrategy");
						// Only one consumer thread runs at a time. A new UploadThread is built on
						// the application context only when none exists or the last one has
						// terminated.
						if (ApmState.consumerThread == null || ApmState.consumerThread.getState() == Thread.State.TERMINATED) {
							ApmState.consumerThread = new UploadThread(context.getApplicationContext());
							ApmState.consumerThread.setName("consumerThread");
						    if (!ApmState.consumerThread.isAlive()) {
						    	ApmState.consumerThread.start();
						    }
					    }
						success = true;
					}
				}
			} catch (Exception e) {}
		} 
		return success;
	}
	
	/**
     * 检查Properties 对象是否为空
     * @param p Properties 对象
     * @return true 为空 false 不为空
     */
	public static boolean isPropertiesEmpty(Properties p) {
		// null, or a Properties with no entries, counts as empty; an exception while counting also
		// leaves the result true.
		boolean isEmpty = true;
		if (null != p) {
			try {
				if (0 != p.entrySet().size()) {
					isEmpty = false;
				}
			} catch (Exception e) {
			}
		}
		return isEmpty;
	}
	
	/**
	 * 对页面的根视图截图
	 * @param act 截屏的activity
	 * @return 截图，失败时为null
	 */
	private static Bitmap captureDecorView(Activity act) {
		Bitmap image = null;
		try {
			View decorView = act.getWindow().getDecorView();
			// The bitmap comes from the view's drawing cache, which the view owns. Any exception
			// returns null, which is still passed on to ScreenshotThread.
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			image = decorView.getDrawingCache();
		} catch (Exception e) {
		}
		return image;
	}
	
	/**
	 * 按本地默认时区格式化时间戳
	 */
	public static String formatLocalTimestamp(long timestamp) {
		// Uses the device's default time zone, unlike the other formatters, which fix GMT+8; the
		// server offset is still added.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date(ApmState.serverTimeOffset + timestamp));
	}
	
	/**
	 * 获取用户名
	 * @param context Context对象
	 * @return 用户名
	 */
	public static String getUserName(Context context) {
		// Returns "" when there is no cached profile, when it cannot be parsed, or when it has no
		// "userName" key, since optString returns "" for a missing key.
		String userName = "";
		try {
			String briefUserInfo = getBriefUserInfo(context);
			if (!TextUtils.isEmpty(briefUserInfo)) {
				JSONObject briefJson = JSONObjectInstrumentation.init(briefUserInfo);
				userName = briefJson.optString("userName");
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}

		return userName;
	}
	
	/**
	 * Key and data are encoded with the platform default charset. The 20-byte HMAC-SHA1 becomes 40
	 * lowercase hex characters through byteToHex, and any failure, including a null argument,
	 * returns "".
	 */
	public static String hmacSha1Hex(String data, String key) {
		String result = "";
		try {
			// get an hmac_sha1 key from the raw key bytes
			byte[] keyBytes = key.getBytes();           
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
	
			// get an hmac_sha1 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
	
			// compute the hmac on input data bytes
			byte[] rawHmac = mac.doFinal(data.getBytes());
	
			StringBuilder stringBuffer = new StringBuilder();
			for (byte b : rawHmac) {
				stringBuffer.append(byteToHex(b));
			}
			result = stringBuffer.toString();
		} catch (Exception e) {
		} 

		return result;
	}

	/**
	 * 将Properties对象转化为json
	 * @param p Properties对象
	 * @return json
	 */
	public static String propertiesToJson(Properties p) {
		// Every key and value is stored as its toString() text. A null Properties throws inside
		// the try, so the method returns "".
		String props = "";
		try {
			JSONObject json = new JSONObject();
			
			for (Map.Entry<Object, Object> entry : p.entrySet()) {
				try {
					json.put(entry.getKey().toString(), entry.getValue()
							.toString());
				} catch (JSONException e) {
				}
			}
			
			if (json instanceof JSONObject) {
				props = JSONObjectInstrumentation.toString(json);
			} else {
				props = json.toString();
			}
		} catch (Exception e) {
			
		}
		return props;
	}
	
	/**
	 * 附加信息：ApmState.extras 转为 json
	 */
	public static String getExtraInfo() {
		// Builds a JSON object from the entries of the ApmState.extras map.
		return new JSONObject(ApmState.extras).toString();
	}
	
	/**
	 * 通过校时偏移量矫正服务器时间
	 * @return
	 */
	public static Date addServerOffset(Date serverTime) {
		// Used by formatPageRecord to move the load start and end dates onto the server clock
		// before they are formatted.
		return new Date(
				serverTime.getTime() + ApmState.serverTimeOffset);
	}
	
	/**
	 * 获取响应http请求内容
	 * @param capture HttpTransaction对象
	 * @param connection HttpURLConnection对象
	 */
	public static void traceResponse(HttpTransaction capture, HttpURLConnection connection) {
		// getContentLength returns −1 for an unknown length, which fillTransaction then skips. If
		// getResponseCode throws, the status stays 0 and is still recorded.
		int statusCode = 0;
	    String appData = connection.getHeaderField("X-UxApm-App-Data");
	    int bytesReceived = connection.getContentLength();
	    if(connection.getConnectTimeout()==0){
    		capture.setConnectTimeout("-");
    	}else{
    		capture.setConnectTimeout(String.valueOf(connection.getConnectTimeout()));
    	}
	    try{
	    	capture.setResponseInfo("-");
	    }catch(Exception e){
	    	capture.setResponseInfo("-");
	    }
	    try{
	      statusCode = connection.getResponseCode();
	    } catch (IOException e) {
	    } catch (NullPointerException e) {
	    }
	    fillTransaction(capture, appData, bytesReceived, statusCode);
	}
	
	public static String getUserId(Context context) {
		// Same path as getUserName, reading the "userId" key; it returns "" when that is
		// unavailable.
		String userId = "";
		try {
			String decrypted = getBriefUserInfo(context);
			if (!TextUtils.isEmpty(decrypted)) {
			JSONObject briefJson = JSONObjectInstrumentation.init(decrypted);
			userId = briefJson.optString("userId");
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
			
		return userId;
	}
	
	private static String decryptBriefUserInfo(String val, String key) {
		String ret = null;
		try {
			// The key's default-charset bytes are hex-encoded here and decoded again below, which
			// gives back those same bytes as the XXTEA key.
			String mkey = HexCodec.toHexString(key.getBytes());
			
			if (val != null && mkey != null) {
				byte[] dataByte = HexCodec.fromHexString(val);    
				byte[] keyByte = HexCodec.fromHexString(mkey);  
				
				byte[] temp = null;
				if (dataByte != null && dataByte.length != 0 && keyByte != null) {
					// Unlike encryption, no extra length word is added, because the ciphertext's
					// last word already holds the original length. intsToBytes(v, true) then uses
					// it to trim the padding.
					int[] v = bytesToInts(dataByte, false);
					int[] k = bytesToInts(keyByte, false);
					v = xxteaDecodeBlocks(v, k);           
					temp = intsToBytes(v, true);
				}
				// If the stored hex was empty or the decoded length word is out of range, temp is
				// null, the String constructor throws, and the method returns null.
				ret = new String(temp, "UTF-8");
			}
		} catch( Exception e) {
		}
		return ret;
	}
	
	public static String getOpenId(Context context) {
		// Same path as getUserName, reading the "openId" key. startSession and saveCrashRecord
		// store the result in ApmState.macAddress.
		String openId = "";
		try {
			String briefUserInfo = getBriefUserInfo(context);
			if (!TextUtils.isEmpty(briefUserInfo)) {
				JSONObject briefJson = JSONObjectInstrumentation.init(briefUserInfo);
				openId = briefJson.optString("openId");            	
			}
        } catch (JSONException e) {
        }catch (Exception e) {
        }
		
		return openId;
	}
	
	/**
	 * 获取用户信息
	 * @param context
	 *        Context对象
	 * @return String 
	 *         JSONObject 的json
	 */
	public static String getBriefUserInfo(Context context) {
		String briefUserInfo = null;
		try {
			// Reads the "briefUserInfo" entry from the preferences file named after the package
			// and decrypts it with the device hash as the key. A missing entry returns null, and
			// so do decryption failures.
			SharedPreferences sp = context.getSharedPreferences(context
					.getPackageName(), Context.MODE_PRIVATE);
			String briefUserInfoCache = sp.getString("briefUserInfo", null);
			briefUserInfo = decryptBriefUserInfo(briefUserInfoCache,
					com.cn21.ued.apm.util.DeviceInfo.getDeviceHash(context));
		}catch (Exception e) {
		}
		
		return briefUserInfo;
	}
}
