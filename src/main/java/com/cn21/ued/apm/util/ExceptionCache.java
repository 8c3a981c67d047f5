/*
 * Stores crash records in a local SQLite table and later sends them to the server in batches of at
 * most 20, deleting a batch only after a usable reply. saveExceptionToCache inserts one row
 * stamped with local time. uploadCachedExceptions reads the oldest rows by rowid, joins them,
 * encrypts and compresses them with the shared session key, and posts them. It then updates the
 * session fields in ApmState from the reply code. Uploading needs a non-blank server session id.
 */
package com.cn21.ued.apm.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cloudapm.agent.android.instrumentation.JSONObjectInstrumentation;
import com.cloudapm.agent.android.instrumentation.SQLiteInstrumentation;
import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.state.ApmState;

import org.json.JSONObject;

/**
 * 崩溃记录缓存（uedapmexception.db 的 exception_cache 表）与上传
 */
public final class ExceptionCache {

	private static final String CLASS_NAME = ExceptionCache.class.getName();

	/**
	 * 保存一条崩溃记录，出错时抛出异常
	 */
	public static void saveExceptionToCache(Context context, String record) {
		SQLiteDatabase db = ExceptionCacheDb.getInstance(context).getWritableDatabase();
		// The first column gets SQLite's local-time stamp; the record is bound as a parameter, so
		// quotes in it need no escaping.
		SQLiteInstrumentation.execSQL(db, "insert into exception_cache values(datetime('now','localtime'),?)",
				new String[] { record });
	}

	/**
	 * 上传最多 20 条崩溃记录，方式同 CacheDao.uploadUbRecords；服务器接收后删除已上传的记录
	 */
	public static void uploadCachedExceptions(Context context) {
		Cursor c = null;
		try {
			// 没有会话时保留记录
			if (StringUtils.isBlank(ApmState.serverSessionId)) {
				return;
			}
			SQLiteDatabase db = ExceptionCacheDb.getInstance(context).getWritableDatabase();
			c = SQLiteInstrumentation.rawQuery(db,
					"select rowid, insertData from exception_cache order by rowid limit 20", null);
			// An empty table ends here without sending a request.
			if (!c.moveToFirst()) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			long lastRowId;
			// Rows are joined with newlines, and lastRowId ends at the largest rowid read because
			// the query orders by rowid.
			do {
				sb.append(c.getString(1)).append("\n");
				lastRowId = c.getLong(0);
			} while (c.moveToNext());
			// Drops the trailing newline, so rows "a", "b" and "c" give "a\nb\nc"; the cursor had
			// at least one row, so the builder is never empty here.
			String insertData = sb.toString().substring(0, sb.toString().length() - 1);
			// The data is encrypted first and then compressed, with the current ApmState.key; a
			// key replaced by the reply below applies only to the next batch.
			insertData = ReportUploader.gzipCompress(ReportUploader.encryptData(insertData, ApmState.key));

			String response = ReportUploader.postBatch("http://apm.example/api/appReportRest/exception",
					System.currentTimeMillis(), insertData, CacheDao.getProductId(context, null), 2, 1,
					CacheDao.getPublicKey(context, null), ApmState.behaviorVersion);
			Logger.log(CLASS_NAME, "exception rep :" + response);
			if (StringUtils.isBlank(response)) {
				return;
			}
			JSONObject json = JSONObjectInstrumentation.init(response);
			int code = json.getInt("code");
			// Code -1 clears the session id, so the rows are kept and later calls return early
			// until a new id is set. Code 0 also brings a new key. Any other code still falls
			// through to the delete.
			if (code == -1) {
				ApmState.noSession = true;
				ApmState.serverSessionId = "";
				return;
			} else if (code == 0) {
				ApmState.key = StringUtils.trimOrDefault(json.getString("key"), "");
			}
			// Removes the rows read above, which were those with the lowest rowids, up to the last
			// one sent.
			SQLiteInstrumentation.execSQL(db, "delete from exception_cache where rowid <= ?",
					new Object[] { lastRowId });
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "uploadCachedExceptions出错");
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}
}
