/*
 * Uploads one package record at once instead of waiting for a cached batch, and reports whether
 * the server accepted it. The record is encrypted with the shared session key, compressed, and
 * posted with a timestamp corrected by the server time offset. The reply code then updates the
 * session state in ApmState the same way the batch uploads do.
 */
package com.cn21.ued.apm.util;

import android.content.Context;

import com.cloudapm.agent.android.instrumentation.JSONObjectInstrumentation;
import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.state.ApmState;

import org.json.JSONObject;

/**
 * 立即上传一条数据包记录（格式同 package_cache 中的记录）
 */
public final class PackageUploader {

	private static final String CLASS_NAME = PackageUploader.class.getName();

	/**
	 * 与 CacheDao.uploadPackageRecords 相同的方式发送到 packages 接口
	 * @return 服务器已接收（code 不为 -1）时为 true；无响应、出错或会话失效时为 false
	 */
	public static boolean uploadPackageRecord(Context context, String record) {
		boolean success = false;
		try {
			String insertData = ReportUploader.gzipCompress(ReportUploader.encryptData(record, ApmState.key));
			// Adding ApmState.serverTimeOffset makes the timestamp follow the server's clock
			// instead of the device's.
			String response = ReportUploader
					.postVersionBatch("http://apm.example/api/appReportRest/packages", System.currentTimeMillis()
							+ ApmState.serverTimeOffset, insertData, CacheDao.getProductId(context, null), 2,
							1, CacheDao.getPublicKey(context, null), ApmState.behaviorVersion,
							ApmState.eventVersion, ApmState.customVersion, ApmState.httpVersion,
							ApmState.blockVersion);
			Logger.log(CLASS_NAME, "package rep :" + response);
			if (StringUtils.isBlank(response)) {
				return false;
			}
			JSONObject json = JSONObjectInstrumentation.init(response);
			int code = json.getInt("code");
			// Code -1 clears the session id and returns false; code 0 also installs the new key;
			// any other code counts as accepted.
			if (code == -1) {
				ApmState.noSession = true;
				ApmState.serverSessionId = "";
				return false;
			} else if (code == 0) {
				ApmState.key = StringUtils.trimOrDefault(json.getString("key"), "");
			}
			success = true;
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "uploadPackageRecord出错");
		}
		return success;
	}
}
