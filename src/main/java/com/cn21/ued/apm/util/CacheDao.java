/*
 * Keeps APM data in local SQLite cache tables and moves it out again for packaging and upload. The
 * insert methods add rows stamped with the local time, and the deleteExpired methods remove rows
 * older than seven days. The drain and fetchAndClear methods read the "own" tables into joined
 * strings and delete what they read. reportCommonCache combines those strings with the single
 * common_cache row into a package_cache row, and the upload methods compress, encrypt and post
 * batches, deleting rows only after a usable reply. Several methods read or write static ApmState
 * fields (serverSessionId, key, noSession, productId, publicKey), and most of them open the
 * database through ApmDatabaseHelper when the caller passes a null db.
 */
package com.cn21.ued.apm.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cloudapm.agent.android.instrumentation.JSONObjectInstrumentation;
import com.cloudapm.agent.android.instrumentation.SQLiteInstrumentation;
import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.report.DeviceInfo;
import com.cn21.ued.apm.state.ApmState;

import org.json.JSONObject;

/**
 * 本地缓存数据处理工具类：数据库操作
 */
public class CacheDao {

	/**
	 * Tag passed as the first argument to every Logger.log call in this class.
	 */
	private static final String CLASS_NAME = CacheDao.class.getName();

	/**
	 * 删除 超过 7 天的 ubueown缓存数据
	 */
	public static void deleteExpiredUbueown(Context context, SQLiteDatabase db) {
		// Any failure, such as the database not opening or the table not existing, is only logged,
		// so callers never see an exception from this method.
		try {
			if (db == null) {
				// A null db means the method opens its own handle; the delete still runs on the
				// database returned as "readable".
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			Logger.log(CLASS_NAME, "删除Ubueown老数据");
			// insertTime is stored as "YYYY-MM-DD HH:MM:SS" text, so the comparison is a text
			// comparison. datetime('now','-7 day') gives UTC time, while the insert methods stamp
			// rows with datetime('now','localtime').
			SQLiteInstrumentation.execSQL(db, "delete from ubueown_cache where insertTime < datetime('now','-7 day') ");
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "deleteUbueown出错");
		}
	}

	/**
	 * 保存用户信息到数据库：user 表为空时插入一条记录
	 */
	public static void saveApmUser(Context context, ReportUploader apm, SQLiteDatabase db) {
		Cursor c = null;
		try {
			// Without an app name and app id nothing is written and the database is not opened at
			// all.
			if (apm != null && !StringUtils.isEmpty(apm.getAppName()) && !StringUtils.isEmpty(apm.getAppId())) {
				if (db == null) {
					// This is the only method that asks explicitly for the writable database; the
					// others call getReadableDatabase even when they write.
					db = ApmDatabaseHelper.getInstance(context).getWritableDatabase();
				}

				c = SQLiteInstrumentation.rawQuery(db, "select * from user", null);
				// The row count is the only thing read from the cursor; the contents of an
				// existing row are never checked.
				int count = c.getCount();
				// A row is inserted only into an empty table, so this method adds at most one user
				// row and never updates an existing one.
				if (count == 0 && apm != null && !StringUtils.isEmpty(apm.getAppName())
						&& !StringUtils.isEmpty(apm.getAppId())) {
					// The values are positional (userName, userId, appName, appId) because the
					// insert names no columns, so they must follow the user table's column order.
					String[] bindArgs = new String[] { apm.getUserName(), apm.getUserId(), apm.getAppName(),
							apm.getAppId() };
					SQLiteInstrumentation.execSQL(db, "insert into user values(?,?,?,?)", bindArgs);
				}
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "saveApmUser出错");
		} finally {
			// The cursor is closed on every path, including after an exception in the query or the
			// insert.
			if (c != null && !c.isClosed()) {
				// close cursor
				c.close();
			}
		}
	}

	/**
	 * Adds one (local timestamp, data) row to package_cache. reportCommonCache calls this with its
	 * tab-joined string, and uploadPackageRecords later reads the rows back.
	 */
	public static void insertPackageRecord(Context context, String insertData, SQLiteDatabase db) {
		try {
			if (db == null) {
				// On Android the readable handle is normally the same writable database, unless it
				// can only be opened read-only (for example when the disk is full), in which case
				// this insert fails and the failure is logged.
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			String[] bindArgs = new String[] { insertData };
			// With no column list, the table's first column must be the timestamp and its second
			// the data; the drain and upload methods read the data back as column index 1.
			SQLiteInstrumentation.execSQL(db, "insert into package_cache values(datetime('now','localtime'),?)",
					bindArgs);
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "insertPackageRecord出错");
		}
	}

	/**
	 * The db argument is ignored; a handle is always fetched from ApmDatabaseHelper.
	 */
	public static void insertPageRecord(Context context, String pageMark, String status, SQLiteDatabase db) {
		try {
			SQLiteDatabase db2 = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			String[] bindArgs = new String[] { pageMark, status };
			// Only pageMark and status are given, so any other page_info columns take their table
			// defaults. hasPageRecord reads these rows back by pageMark.
			SQLiteInstrumentation.execSQL(db2, "insert into page_info(pageMark,status) values(?,?)", bindArgs);
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "insertSSRecord出错");
		}
	}

	/**
	 * 删除 超过 7 天的 httpown缓存数据
	 */
	public static void deleteExpiredHttpown(Context context, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			Logger.log(CLASS_NAME, "删除http own老数据");
			// Same seven-day rule as deleteExpiredUbueown, applied to httpown_cache.
			SQLiteInstrumentation.execSQL(db, "delete from httpown_cache where insertTime < datetime('now','-7 day') ");
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "deleteHttpown出错");
		}
	}

	/**
	 * 向 ubueown_cache 中插入一条记录
	 */
	public static void insertUbueownRecord(Context context, String insertData, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			String[] bindArgs = new String[] { insertData };
			// drainUbueownCache and fetchAndClearUbueown read the data back from column 1 of these
			// rows.
			SQLiteInstrumentation.execSQL(db, "insert into ubueown_cache values(datetime('now','localtime'),?)",
					bindArgs);
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "insertUbueownRecord出错");
		}
	}

	/**
	 * Another call adds a further row rather than replacing the first. getProductId and
	 * getPublicKey read one row with limit 1 and keep any non-blank value cached in ApmState, so a
	 * later row may never be seen.
	 */
	public static void insertProductRecord(Context context, String productId, String publicKey, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			String[] bindArgs = new String[] { productId, publicKey };
			// Named columns are used here, unlike the cache inserts, so column order in
			// product_info does not matter.
			SQLiteInstrumentation.execSQL(db, "insert into product_info(productId,publicKey) values(?,?)", bindArgs);
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "insertProductRecord出错");
		}
	}

	/**
	 * 删除 超过 7 天的 blockown缓存数据
	 */
	public static void deleteExpiredBlockown(Context context, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			Logger.log(CLASS_NAME, "删除http own老数据");
			// Expired blockown rows are removed by the same text comparison on insertTime as in
			// deleteExpiredUbueown.
			SQLiteInstrumentation.execSQL(db, "delete from blockown_cache where insertTime < datetime('now','-7 day') ");
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "deleteBlockown出错");
		}
	}

	/**
	 * 向 blockown_cache 中插入一条记录
	 */
	public static void insertBlockownRecord(Context context, String insertData, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			String[] bindArgs = new String[] { insertData };
			// drainBlockownCache and fetchAndClearBlockown consume these rows.
			SQLiteInstrumentation.execSQL(db, "insert into blockown_cache values(datetime('now','localtime'),?)",
					bindArgs);
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "insertblockownRecord出错");
		}
	}

	/**
	 * 删除 超过 7 天的Customown缓存数据
	 */
	public static void deleteExpiredCustomown(Context context, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			Logger.log(CLASS_NAME, "删除Customown老数据");
			// customeventown_cache is the table that insertCustomeventownRecord fills and the
			// customeventown drain and fetch methods empty.
			SQLiteInstrumentation.execSQL(db,
					"delete from customeventown_cache where insertTime < datetime('now','-7 day') ");
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "deleteCustomown出错");
		}
	}

	/**
	 * 向 customeventown_cache 中插入一条记录
	 */
	public static void insertCustomeventownRecord(Context context, String insertData, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			String[] bindArgs = new String[] { insertData };
			// Each call adds one row; nothing here bounds the table size apart from the seven-day
			// delete and the draining methods.
			SQLiteInstrumentation.execSQL(db, "insert into customeventown_cache values(datetime('now','localtime'),?)",
					bindArgs);
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "insertCustomeventownRecord出错");
		}
	}

	/**
	 * 向 httpown_cache 中插入一条记录
	 */
	public static void insertHttpownRecord(Context context, String insertData, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			String[] bindArgs = new String[] { insertData };
			// Rows here are consumed by drainHttpownCache, or by fetchAndClearHttpown when
			// reportCommonCache packages them.
			SQLiteInstrumentation.execSQL(db, "insert into httpown_cache values(datetime('now','localtime'),?)",
					bindArgs);
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "insertHttpownRecord出错");
		}
	}

	/**
	 * 删除 超过 7 天的UB缓存数据
	 */
	public static void deleteExpiredUb(Context context, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			Logger.log(CLASS_NAME, "删除UB老数据");
			// Applies to ub_cache, the table uploadUbRecords sends from.
			SQLiteInstrumentation.execSQL(db, "delete from ub_cache where insertTime < datetime('now','-7 day') ");
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "deleteUBRecord出错");
		}
	}

	/**
	 * 删除 超过 7 天的Customevent缓存数据
	 */
	public static void deleteExpiredCustom(Context context, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			Logger.log(CLASS_NAME, "删除CUSTOM老数据");
			// Applies to customevent_cache, which uploadCustomEventRecords sends from;
			// customeventown_cache has its own delete method.
			SQLiteInstrumentation.execSQL(db,
					"delete from customevent_cache where insertTime < datetime('now','-7 day') ");
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "deleteCUSTOMRecord出错");
		}
	}

	/**
	 * 删除 超过 7 天的UE缓存数据
	 */
	public static void deleteExpiredUe(Context context, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			Logger.log(CLASS_NAME, "删除UE老数据");
			// Applies to ue_cache, which uploadUeRecords sends from.
			SQLiteInstrumentation.execSQL(db, "delete from ue_cache where insertTime < datetime('now','-7 day') ");
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "deleteUERecord出错");
		}
	}

	/**
	 * Keeps common_cache at a single row, which selectCommonRecord requires: it returns data only
	 * when the count is exactly one.
	 */
	public static void updateCommonRecord(Context context, String insertData, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			// The delete and the insert are separate statements with no transaction. If the insert
			// fails, the table is left empty, and the next reportCommonCache then clears the own
			// caches instead of packaging them.
			SQLiteInstrumentation.execSQL(db, "delete from common_cache");
			String[] bindArgs = new String[] { insertData };
			SQLiteInstrumentation.execSQL(db, "insert into common_cache values(datetime('now','localtime'),?)",
					bindArgs);
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "updateCommon出错");
		}
	}

	/**
	 * 删除 超过 7 天的HTTP缓存数据
	 */
	public static void deleteExpiredHttp(Context context, SQLiteDatabase db) {
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			Logger.log(CLASS_NAME, "删除http老数据");
			// Applies to http_cache, which uploadHttpRecords sends from.
			SQLiteInstrumentation.execSQL(db, "delete from http_cache where insertTime < datetime('now','-7 day') ");
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "deleteHTTPRecord出错");
		}
	}

	/**
	 * 查看 page_info 中是否存在该 pageMark 的记录
	 * 
	 * @param context
	 * @param pageMark
	 * @param db 不使用，总是重新获取数据库
	 */
	public static boolean hasPageRecord(Context context, String pageMark, SQLiteDatabase db) {
		Cursor c = null;
		boolean found = false;
		try {
			// The parameter is reassigned, so a handle passed by the caller is never used.
			db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			String[] bindArgs = new String[] { pageMark };
			c = SQLiteInstrumentation.rawQuery(db, "select * from page_info where pageMark = ?", bindArgs);
			// One or more matching rows give true. No match, or any exception during the query,
			// gives false.
			if (c != null && c.getCount() > 0) {
				found = true;
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "IsPMRecord出错");
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return found;
	}

	/**
	 * Reports whether both product values are non-blank. Calling it may fill the
	 * ApmState.productId and ApmState.publicKey caches as a side effect of the two getters.
	 */
	public static boolean isProductRegistered(Context context) {
		boolean registered = false;
		try {
			String productId = getProductId(context, null);
			String publicKey = getPublicKey(context, null);
			// Both values must be non-blank; for example a stored productId with an empty
			// publicKey gives false.
			registered = !StringUtils.isBlank(productId) && !StringUtils.isBlank(publicKey);
		} catch (Exception e) {
		}
		return registered;
	}

	/**
	 * 查询 common 缓存数据记录
	 */
	private static String selectCommonRecord(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String resultCommon = "";
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			// The whole table is read, but only the count and the first row are used.
			c = SQLiteInstrumentation.rawQuery(db, "select * from common_cache", null);
			int count = c.getCount();
			// Only exactly one row counts; zero or several rows give "". A blank
			// ApmState.serverSessionId also gives "" even when the row exists. A query exception returns
			// null.
			if (count == 1) {
				c.moveToFirst();
				if (!StringUtils.isBlank(ApmState.serverSessionId)) {
					// The column is looked up by the name insertData, not by position as in the
					// drain methods.
					resultCommon = c.getString(c.getColumnIndex("insertData"));
				}
			}

		} catch (Exception e) {
			Logger.log(CLASS_NAME, "selectCommonRecord出错");
			// Returning null here, rather than "", is handled by the isBlank check in
			// reportCommonCache the same way as an empty result.
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return resultCommon;
	}

	/**
	 * Reads up to 20 ubueown rows, joins their data with blank lines and deletes that many rows.
	 * With an empty table, a blank serverSessionId or an error, it returns "" and deletes nothing.
	 */
	public static String drainUbueownCache(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String resultUbueown = "";
		Logger.log(CLASS_NAME, "查询 数据库 ubue own数据。");
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			// limit 20 caps both the returned batch and the number of delete passes below.
			c = SQLiteInstrumentation.rawQuery(db, "select * from ubueown_cache limit 20", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "UBUE own 数据库共有数据" + c.getCount() + "条");
			// With an empty table or a blank ApmState.serverSessionId, nothing is read or deleted and ""
			// is returned. An exception also returns "".
			if (!c.isAfterLast()) {
				if (!StringUtils.isBlank(ApmState.serverSessionId)) {
					StringBuilder sb = new StringBuilder();
					do {
						// Column 1 is the data, since the insert methods write (timestamp, data).
						// Every row gets "\n\n" appended.
						sb.append(c.getString(1)).append("\n\n");
						c.moveToNext();
					} while (!c.isAfterLast());
					// Cutting two characters removes the final separator. For example, rows "a"
					// and "b" build "a\n\nb\n\n", which becomes "a\n\nb".
					resultUbueown = sb.toString().substring(0, sb.toString().length() - 2);

					// Runs one delete per row read. Each pass picks an insertTime and an
					// insertData through two separate "limit 1" subqueries with no ORDER BY, and
					// removes every row that has both values. Rows with the same pair therefore go
					// in one pass, and the later passes then remove further rows. The removed rows
					// match the rows read above only while both queries see rows in the same
					// order.
					for (int i = 0; i < c.getCount(); i++) {
						Logger.log(CLASS_NAME, "删除 ubueown_cache 数据库数据，共" + c.getCount() + "条数据，这是第" + i + "条数据；");
						SQLiteInstrumentation
								.execSQL(
										db,
										"delete from ubueown_cache where insertTime in (select insertTime from ubueown_cache limit 1) and insertData in (select insertData from ubueown_cache limit 1)");
					}
				}
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "查询 数据库 ubue own数据出错");
			return "";
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return resultUbueown;
	}

	private static String fetchAndClearUbueown(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String resultUbueown = "";
		Logger.log(CLASS_NAME, "查询 数据库 ubue own数据。");
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			// There is no limit here, so every stored row goes into the result.
			c = SQLiteInstrumentation.rawQuery(db, "select * from ubueown_cache", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "UBUE own 数据库共有数据" + c.getCount() + "条");
			if (!c.isAfterLast()) {
				// 没有 serverSessionId 时保留缓存，不清空
				if (StringUtils.isBlank(ApmState.serverSessionId)) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				do {
					// Rows are joined with blank lines, and the final "\n\n" is cut off below, as
					// in drainUbueownCache.
					sb.append(c.getString(1)).append("\n\n");
					c.moveToNext();
				} while (!c.isAfterLast());
				resultUbueown = sb.toString().substring(0, sb.toString().length() - 2);
			}
			// The whole table is emptied with a single statement, including any rows inserted
			// after the select ran. With an empty table this runs too and has no effect.
			SQLiteInstrumentation.execSQL(db, "delete from ubueown_cache");
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "查询 数据库 ubue own数据出错");
			return "";
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return resultUbueown;
	}

	/**
	 * Same batch-of-20 read, join and delete as drainUbueownCache, applied to httpown_cache.
	 */
	public static String drainHttpownCache(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String result = "";
		Logger.log(CLASS_NAME, "查询 数据库 httpown_cache own数据。");
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			c = SQLiteInstrumentation.rawQuery(db, "select * from httpown_cache limit 20", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "httpown own 数据库共有数据" + c.getCount() + "条");
			if (!c.isAfterLast()) {
				if (!StringUtils.isBlank(ApmState.serverSessionId)) {
					StringBuilder sb = new StringBuilder();
					do {
						sb.append(c.getString(1)).append("\n\n");
						c.moveToNext();
					} while (!c.isAfterLast());
					// For a single row "h", this gives "h\n\n" cut to "h".
					result = sb.toString().substring(0, sb.toString().length() - 2);

					for (int i = 0; i < c.getCount(); i++) {
						Logger.log(CLASS_NAME, "删除 httpown_cache 数据库数据，共" + c.getCount() + "条数据，这是第" + i + "条数据；");
						SQLiteInstrumentation
								.execSQL(
										db,
										"delete from httpown_cache where insertTime in (select insertTime from httpown_cache limit 1) and insertData in (select insertData from httpown_cache limit 1)");
					}
				}
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "查询 数据库 httpown own数据出错");
			return "";
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Same batch-of-20 read, join and delete as drainUbueownCache, applied to blockown_cache.
	 */
	public static String drainBlockownCache(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String result = "";
		Logger.log(CLASS_NAME, "查询 数据库 blockown_cache own数据。");
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			c = SQLiteInstrumentation.rawQuery(db, "select * from blockown_cache limit 20", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "blockown own 数据库共有数据" + c.getCount() + "条");
			if (!c.isAfterLast()) {
				if (!StringUtils.isBlank(ApmState.serverSessionId)) {
					StringBuilder sb = new StringBuilder();
					do {
						sb.append(c.getString(1)).append("\n\n");
						c.moveToNext();
					} while (!c.isAfterLast());
					result = sb.toString().substring(0, sb.toString().length() - 2);
					// The loop count equals the rows read (at most 20), using the pair-matching
					// delete described in drainUbueownCache.
					for (int i = 0; i < c.getCount(); i++) {
						Logger.log(CLASS_NAME, "删除 blockown_cache 数据库数据，共" + c.getCount() + "条数据，这是第" + i + "条数据；");
						SQLiteInstrumentation
								.execSQL(
										db,
										"delete from blockown_cache where insertTime in (select insertTime from blockown_cache limit 1) and insertData in (select insertData from blockown_cache limit 1)");
					}
				}
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "查询 数据库 blockown own数据出错");
			return "";
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Reads every httpown row for reportCommonCache. Unlike fetchAndClearUbueown, it removes rows
	 * one pair-matching delete at a time rather than emptying the table.
	 */
	private static String fetchAndClearHttpown(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String result = "";
		Logger.log(CLASS_NAME, "查询 数据库 httpown_cache own数据。");
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			c = SQLiteInstrumentation.rawQuery(db, "select * from httpown_cache", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "httpown own 数据库共有数据" + c.getCount() + "条");
			if (!c.isAfterLast()) {
				// A blank session id returns before any delete, so the rows stay for a later call.
				if (StringUtils.isBlank(ApmState.serverSessionId)) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				do {
					sb.append(c.getString(1)).append("\n\n");
					c.moveToNext();
				} while (!c.isAfterLast());
				result = sb.toString().substring(0, sb.toString().length() - 2);
			}
			// This sits outside the non-empty branch; with zero rows the loop runs zero times.
			for (int i = 0; i < c.getCount(); i++) {
				Logger.log(CLASS_NAME, "删除 httpown_cache 数据库数据，共" + c.getCount() + "条数据，这是第" + i + "条数据；");
				SQLiteInstrumentation
						.execSQL(
								db,
								"delete from httpown_cache where insertTime in (select insertTime from httpown_cache limit 1) and insertData in (select insertData from httpown_cache limit 1)");
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "查询 数据库 httpown own数据出错");
			return "";
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Reads all blockown rows for reportCommonCache and removes as many rows as were read.
	 */
	private static String fetchAndClearBlockown(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String result = "";
		Logger.log(CLASS_NAME, "查询 数据库 blockown_cache own数据。");
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			c = SQLiteInstrumentation.rawQuery(db, "select * from blockown_cache", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "blockown own 数据库共有数据" + c.getCount() + "条");
			if (!c.isAfterLast()) {
				if (StringUtils.isBlank(ApmState.serverSessionId)) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				do {
					sb.append(c.getString(1)).append("\n\n");
					c.moveToNext();
				} while (!c.isAfterLast());
				// The result holds every row, separated by blank lines, with no trailing
				// separator.
				result = sb.toString().substring(0, sb.toString().length() - 2);
			}
			// Same one-delete-per-row pattern as fetchAndClearHttpown. A blank serverSessionId returns
			// above, before any delete.
			for (int i = 0; i < c.getCount(); i++) {
				Logger.log(CLASS_NAME, "删除 blockown_cache 数据库数据，共" + c.getCount() + "条数据，这是第" + i + "条数据；");
				SQLiteInstrumentation
						.execSQL(
								db,
								"delete from blockown_cache where insertTime in (select insertTime from blockown_cache limit 1) and insertData in (select insertData from blockown_cache limit 1)");
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "查询 数据库 blockown own数据出错");
			return "";
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Same batch-of-20 read, join and delete as drainUbueownCache, applied to
	 * customeventown_cache.
	 */
	public static String drainCustomeventownCache(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String result = "";
		Logger.log(CLASS_NAME, "查询 数据库 customevent own数据。");
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			c = SQLiteInstrumentation.rawQuery(db, "select * from customeventown_cache limit 20", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "customevent own 数据库共有数据" + c.getCount() + "条");
			if (!c.isAfterLast()) {
				if (!StringUtils.isBlank(ApmState.serverSessionId)) {
					StringBuilder sb = new StringBuilder();
					do {
						sb.append(c.getString(1)).append("\n\n");
						c.moveToNext();
					} while (!c.isAfterLast());
					result = sb.toString().substring(0, sb.toString().length() - 2);
					// Rows are deleted only after the join succeeds; an exception while reading
					// leaves the table untouched and returns "".
					for (int i = 0; i < c.getCount(); i++) {
						Logger.log(CLASS_NAME, "删除 customeventown_cache 数据库数据，共" + c.getCount() + "条数据，这是第" + i + "条数据；");
						SQLiteInstrumentation
								.execSQL(
										db,
										"delete from customeventown_cache where insertTime in (select insertTime from customeventown_cache limit 1) and insertData in (select insertData from customeventown_cache limit 1)");
					}
				}
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "查询 数据库 customevent own数据出错");
			return "";
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Reads every customeventown row for reportCommonCache and removes that many rows afterwards.
	 */
	private static String fetchAndClearCustomeventown(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String result = "";
		Logger.log(CLASS_NAME, "查询 数据库 customevent own数据。");
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			c = SQLiteInstrumentation.rawQuery(db, "select * from customeventown_cache", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "customevent own 数据库共有数据" + c.getCount() + "条");
			if (!c.isAfterLast()) {
				if (StringUtils.isBlank(ApmState.serverSessionId)) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				do {
					sb.append(c.getString(1)).append("\n\n");
					c.moveToNext();
				} while (!c.isAfterLast());
				// The joined text fills the second own slot of the package row that
				// reportCommonCache builds.
				result = sb.toString().substring(0, sb.toString().length() - 2);
			}
			// Same one-delete-per-row pattern as fetchAndClearHttpown. A blank serverSessionId returns
			// above, before any delete.
			for (int i = 0; i < c.getCount(); i++) {
				Logger.log(CLASS_NAME, "删除 customeventown_cache 数据库数据，共" + c.getCount() + "条数据，这是第" + i + "条数据；");
				SQLiteInstrumentation
						.execSQL(
								db,
								"delete from customeventown_cache where insertTime in (select insertTime from customeventown_cache limit 1) and insertData in (select insertData from customeventown_cache limit 1)");
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "查询 数据库 customevent own数据出错");
			return "";
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * 上传 ub_cache 中最多 20 条 UB 数据，上传后删除已读取的记录
	 */
	public static void uploadUbRecords(Context context, SQLiteDatabase db) {
		// Sends at most 20 ub_cache rows in one post and deletes them only after a non-blank reply
		// whose code is not -1.
		Logger.log(CLASS_NAME, "发送 数据库 UB数据。");
		Cursor c = null;
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			c = SQLiteInstrumentation.rawQuery(db, "select * from ub_cache limit 20", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "UB 数据库共有数据" + c.getCount() + "条");
			if (!c.isAfterLast()) {
				// With a blank serverSessionId the rows stay for a later call.
				if (StringUtils.isBlank(ApmState.serverSessionId)) {
					return;
				}
				StringBuilder sb = new StringBuilder();
				do {
					// Upload batches use a single newline, unlike the blank-line joins of the own
					// caches.
					sb.append(c.getString(1)).append("\n");
					c.moveToNext();
				} while (!c.isAfterLast());
				// Cutting one character removes the final newline. For example, "x" and "y" build
				// "x\ny\n", which becomes "x\ny".
				String insertData = sb.toString().substring(0, sb.toString().length() - 1);

				// The text is encrypted with the current ApmState.key first and the result is then
				// compressed.
				insertData = ReportUploader.gzipCompress(ReportUploader.encryptData(insertData, ApmState.key));
				Logger.log(CLASS_NAME, "ub db :" + insertData);

				// The arguments are the endpoint, the send time in milliseconds, the prepared
				// data, the product id, the two fixed numbers, the public key and the behavior
				// version. The getters may read product_info on their first call.
				String response = ReportUploader.postBatch("http://apm.example/api/appReportRest/userBehavior",
						System.currentTimeMillis(), insertData, getProductId(context, db), 2, 1,
						getPublicKey(context, db), ApmState.behaviorVersion);

				Logger.log(CLASS_NAME, "ub db rep:" + response);
				// A blank reply keeps the rows, so the same batch is sent again on the next call.
				if (StringUtils.isBlank(response)) {
					return;
				}
				JSONObject json = JSONObjectInstrumentation.init(response);
				// JSONObject.getInt throws when "code" is missing or not numeric; the outer catch
				// then logs the error and the rows are kept.
				int code = StringUtils.parseIntOrDefault(String.valueOf(json.getInt("code")), -5);
				// Code -1 sets noSession, clears serverSessionId and returns before deleting. Later
				// calls of this method then stop at the serverSessionId check.
				if (code == -1) {
					ApmState.noSession = true;
					ApmState.serverSessionId = "";
					return;
				} else if (code == 0) {
					// Code 0 replaces the key used by the next encryptData call. getString throws
					// if "key" is absent, which skips the delete below. Any other code, such as 1,
					// changes nothing and falls through to deleting the rows.
					ApmState.key = StringUtils.trimOrDefault(json.getString("key"), "");
				}

				// Deletes one row per row read, using the pair-matching statement described in
				// drainUbueownCache.
				for (int i = 0; i < c.getCount(); i++) {
					Logger.log(CLASS_NAME, "删除 UB数据库数据，共" + c.getCount() + "条数据，这是第" + i + "条数据；");
					SQLiteInstrumentation
							.execSQL(
									db,
									"delete from ub_cache where insertTime in (select insertTime from ub_cache limit 1) and insertData in (select insertData from ub_cache limit 1)");
				}

			}

		} catch (Exception e) {
			Logger.log(CLASS_NAME, "uploadAllUBRecord出错");
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * 上传 http_cache 中最多 20 条 HTTP 数据，上传后删除已读取的记录
	 */
	public static void uploadHttpRecords(Context context, SQLiteDatabase db) {
		// Same flow as uploadUbRecords, applied to http_cache with the http endpoint and
		// ApmState.httpVersion.
		Logger.log(CLASS_NAME, "发送数据库Http数据。");
		Cursor c = null;
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			c = SQLiteInstrumentation.rawQuery(db, "select * from http_cache limit 20", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "http 数据库共有数据：" + c.getCount() + "条");
			if (!c.isAfterLast()) {
				Logger.log(CLASS_NAME, "httpReport 数据库有数据，共" + c.getCount() + "条");
				// With a blank serverSessionId the rows stay for a later call.
				if (StringUtils.isBlank(ApmState.serverSessionId)) {
					return;
				}

				StringBuilder sb = new StringBuilder();
				do {
					sb.append(c.getString(1)).append("\n");
					c.moveToNext();
				} while (!c.isAfterLast());

				// A single row "r" becomes "r\n" and is cut back to "r".
				String insertData = sb.toString().substring(0, sb.toString().length() - 1);

				insertData = ReportUploader.gzipCompress(ReportUploader.encryptData(insertData, ApmState.key));
				Logger.log(CLASS_NAME, "http db :" + insertData);

				// Identical argument layout to the ub upload, except for the endpoint and the
				// version field.
				String response = ReportUploader.postBatch("http://apm.example/api/appReportRest/httpRecord",
						System.currentTimeMillis(), insertData, getProductId(context, db), 2, 1,
						getPublicKey(context, db), ApmState.httpVersion);
				Logger.log(CLASS_NAME, "http db rep :" + response);
				Logger.log(CLASS_NAME, "httpReport rep :" + response);
				if (StringUtils.isBlank(response)) {
					return;
				}
				JSONObject json = JSONObjectInstrumentation.init(response);
				// As in uploadUbRecords, a missing code throws before this comparison and the rows
				// are kept.
				int code = StringUtils.parseIntOrDefault(String.valueOf(json.getInt("code")), -5);
				// Code -1 keeps the rows, sets noSession and clears serverSessionId, as in
				// uploadUbRecords.
				if (code == -1) {
					ApmState.noSession = true;
					ApmState.serverSessionId = "";
					return;
				} else if (code == 0) {
					ApmState.key = StringUtils.trimOrDefault(json.getString("key"), "");
				}

				// Only code -1, a blank reply or an exception stops this delete.
				for (int i = 0; i < c.getCount(); i++) {
					Logger.log(CLASS_NAME, "删除 UHttpReport数据库数据，共" + c.getCount() + "条数据，这是第" + i + "条数据；");
					SQLiteInstrumentation
							.execSQL(
									db,
									"delete from http_cache where insertTime in (select insertTime from http_cache limit 1) and insertData in (select insertData from http_cache limit 1)");
				}

			}

		} catch (Exception e) {
			Logger.log(CLASS_NAME, "uploadAllUHttpReportRecord出错");
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * 上传 ue_cache 中最多 20 条 UE 数据，上传后删除已读取的记录
	 */
	public static void uploadUeRecords(Context context, SQLiteDatabase db) {
		// Same post-then-delete flow as uploadUbRecords, applied to ue_cache.
		Logger.log(CLASS_NAME, "发送数据库UE数据。");
		Cursor c = null;
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			c = SQLiteInstrumentation.rawQuery(db, "select * from ue_cache limit 20", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "UE 数据库共有数据" + c.getCount() + "条");
			// There is no serverSessionId check here, so rows are sent even when serverSessionId is blank.
			// Code -1 below still clears it.
			if (!c.isAfterLast()) {
				StringBuilder sb = new StringBuilder();
				do {
					sb.append(c.getString(1)).append("\n");
					c.moveToNext();
				} while (!c.isAfterLast());
				String insertData = sb.toString().substring(0, sb.toString().length() - 1);

				// ApmState.key may have just been replaced by an earlier upload reply in this or
				// another upload method, since they all share the field.
				insertData = ReportUploader.gzipCompress(ReportUploader.encryptData(insertData, ApmState.key));
				Logger.log(CLASS_NAME, "ue db :" + insertData);

				String response = ReportUploader.postBatch("http://apm.example/api/appReportRest/userEvent",
						System.currentTimeMillis(), insertData, getProductId(context, db), 2, 1,
						getPublicKey(context, db), ApmState.eventVersion);

				Logger.log(CLASS_NAME, "ue db rep :" + response);
				if (StringUtils.isBlank(response)) {
					return;
				}
				JSONObject json = JSONObjectInstrumentation.init(response);
				// The fallback here is -1, which would take the no-session branch; uploadUbRecords
				// and uploadHttpRecords use -5.
				int code = StringUtils.parseIntOrDefault(String.valueOf(json.getInt("code")), -1);

				// Code -1 sets noSession, clears serverSessionId and keeps the rows, which are
				// sent again on a later call.
				if (code == -1) {
					ApmState.noSession = true;
					ApmState.serverSessionId = "";
					return;
				} else if (code == 0) {
					ApmState.key = StringUtils.trimOrDefault(json.getString("key"), "");
				}

				// This loop logs nothing per row, unlike the ub and http uploads.
				for (int i = 0; i < c.getCount(); i++) {
					SQLiteInstrumentation
							.execSQL(
									db,
									"delete from ue_cache where insertTime in (select insertTime from ue_cache limit 1) and insertData in (select insertData from ue_cache limit 1)");
				}

			}

		} catch (Exception e) {
			Logger.log(CLASS_NAME, "uploadAllUERecord出错");
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * 上传 customevent_cache 中最多 20 条自定义事件数据，上传后删除已读取的记录
	 */
	public static void uploadCustomEventRecords(Context context, SQLiteDatabase db) {
		// Same post-then-delete flow as uploadUeRecords, applied to customevent_cache with
		// ApmState.customVersion.
		Logger.log(CLASS_NAME, "发送数据库custom数据。");
		Cursor c = null;
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			c = SQLiteInstrumentation.rawQuery(db, "select * from customevent_cache limit 20", null);
			c.moveToFirst();
			Logger.log(CLASS_NAME, "custom 数据库共有数据" + c.getCount() + "条");
			// There is no serverSessionId check here, so rows are sent even when serverSessionId is blank.
			if (!c.isAfterLast()) {
				StringBuilder sb = new StringBuilder();
				do {
					sb.append(c.getString(1)).append("\n");
					c.moveToNext();
				} while (!c.isAfterLast());
				// The batch holds at most 20 rows, because of the limit in the select.
				String insertData = sb.toString().substring(0, sb.toString().length() - 1);

				insertData = ReportUploader.gzipCompress(ReportUploader.encryptData(insertData, ApmState.key));
				Logger.log(CLASS_NAME, "custom db :" + insertData);

				String response = ReportUploader.postBatch("http://apm.example/api/appReportRest/customEvent",
						System.currentTimeMillis(), insertData, getProductId(context, db), 2, 1,
						getPublicKey(context, db), ApmState.customVersion);

				Logger.log(CLASS_NAME, "custom db rep :" + response);
				if (StringUtils.isBlank(response)) {
					return;
				}
				JSONObject json = JSONObjectInstrumentation.init(response);
				// As in uploadUeRecords, the fallback value is -1.
				int code = StringUtils.parseIntOrDefault(String.valueOf(json.getInt("code")), -1);

				if (code == -1) {
					ApmState.noSession = true;
					ApmState.serverSessionId = "";
					return;
				} else if (code == 0) {
					ApmState.key = StringUtils.trimOrDefault(json.getString("key"), "");
				}

				// Runs only after a non-blank reply whose code is not -1.
				for (int i = 0; i < c.getCount(); i++) {
					SQLiteInstrumentation
							.execSQL(
									db,
									"delete from customevent_cache where insertTime in (select insertTime from customevent_cache limit 1) and insertData in (select insertData from customevent_cache limit 1)");
				}
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "uploadAllCustomEventRecord出错");
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * 上传 package_cache 中的全部数据，上传后删除已读取的记录
	 */
	public static void uploadPackageRecords(Context context, SQLiteDatabase db) {
		// Sends every package_cache row in one post. These rows are built by reportCommonCache.
		Logger.log(CLASS_NAME, "发送数据库package数据。");
		Cursor c = null;
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			// There is no limit, so a backlog of package rows goes out as one batch.
			c = SQLiteInstrumentation.rawQuery(db, "select * from package_cache", null);

			c.moveToFirst();
			Logger.log(CLASS_NAME, "本次共发送 package 数据条数为：" + c.getCount() + "条");
			if (!c.isAfterLast()) {
				if (StringUtils.isBlank(ApmState.serverSessionId)) {
					return;
				}
				StringBuilder sb = new StringBuilder();
				do {
					// Rows are joined with "\r", because each package row already contains tabs
					// and newlines from reportCommonCache.
					sb.append(c.getString(1)).append("\r");
					c.moveToNext();
				} while (!c.isAfterLast());
				// The final "\r" is cut off. For example, "p1" and "p2" become "p1\rp2".
				final String tmpData = sb.toString().substring(0, sb.toString().length() - 1);

				// The data is encrypted with ApmState.key and then compressed, as in the other
				// uploads.
				String insertData = ReportUploader.gzipCompress(ReportUploader.encryptData(tmpData, ApmState.key));
				Logger.log(CLASS_NAME, "package db :" + insertData);

				// The time sent is the current time plus ApmState.serverTimeOffset, unlike the other
				// uploads. All five version fields go with the batch.
				String response = ReportUploader
						.postVersionBatch("http://apm.example/api/appReportRest/packages", System.currentTimeMillis()
								+ ApmState.serverTimeOffset, insertData, getProductId(context, db), 2,
								1, getPublicKey(context, db), ApmState.behaviorVersion,
								ApmState.eventVersion, ApmState.customVersion, ApmState.httpVersion,
								ApmState.blockVersion);

				Logger.log(CLASS_NAME, "package db rep :" + response);
				if (StringUtils.isBlank(response)) {
					return;
				}
				JSONObject json = JSONObjectInstrumentation.init(response);
				// A missing or non-numeric code throws and keeps the rows, as in the other
				// uploads.
				int code = StringUtils.parseIntOrDefault(String.valueOf(json.getInt("code")), -1);

				// Code -1 keeps the rows and clears serverSessionId, so the next call returns at the
				// serverSessionId check.
				if (code == -1) {
					ApmState.noSession = true;
					ApmState.serverSessionId = "";
					return;
				} else if (code == 0) {
					ApmState.key = StringUtils.trimOrDefault(json.getString("key"), "");
				}

				// Deletes as many rows as were read, using the pair-matching statement described
				// in drainUbueownCache.
				for (int i = 0; i < c.getCount(); i++) {
					SQLiteInstrumentation
							.execSQL(
									db,
									"delete from package_cache where insertTime in (select insertTime from package_cache limit 1) and insertData in (select insertData from package_cache limit 1)");
				}

			}

		} catch (Exception e) {
			Logger.log(CLASS_NAME, "uploadAllpackageRecord出错");
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * <p>
	 * 获取缓存的数据，并封装
	 * </p>
	 * <ol>
	 * <li>查询 common_cache 记录</li>
	 * <li>没有记录时清空 ubueown、customeventown、httpown、blockown 缓存表</li>
	 * <li>有记录时将其与各 own 缓存数据拼接，写入 package_cache，并更新 common_cache</li>
	 * </ol>
	 */
	public static void reportCommonCache(Context context, SQLiteDatabase db) {

		// 尚无会话时不处理，各 own 缓存留待会话建立后打包
		if (StringUtils.isBlank(ApmState.serverSessionId)) {
			// Nothing is read or deleted on this path.
			return;
		}
		// This is null on a query error and "" when there are zero rows, several rows or no
		// session; both are treated as blank below.
		String commonRecord = selectCommonRecord(context, db);
		// A blank common record means own rows cannot be packaged, so all four own caches are
		// emptied instead. This happens when no record is stored or when there are several rows.
		if (StringUtils.isBlank(commonRecord)) {

			// Each table is cleared in its own try block, so a failure on one table does not stop
			// the others.
			try {
				if (db == null) {
					db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
				}
				SQLiteInstrumentation.execSQL(db, "delete from ubueown_cache");
			} catch (Exception e) {
				Logger.log(CLASS_NAME, "deleteUbueown出错");
			}

			try {
				if (db == null) {
					db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
				}
				SQLiteInstrumentation.execSQL(db, "delete from customeventown_cache");
			} catch (Exception e) {
				Logger.log(CLASS_NAME, "deleteCustomLast出错");
			}

			try {
				if (db == null) {
					db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
				}
				SQLiteInstrumentation.execSQL(db, "delete from httpown_cache");
			} catch (Exception e) {
				Logger.log(CLASS_NAME, "deleteHttpownLast出错");
			}

			// for blockown
			try {
				if (db == null) {
					db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
				}
				SQLiteInstrumentation.execSQL(db, "delete from blockown_cache");
			} catch (Exception e) {
				Logger.log(CLASS_NAME, "deleteBlockownLast出错");
			}

			return;
		} else {
			// The fetch calls run in a fixed order, and each one empties its table after reading
			// it. Their results keep this order in the package row.
			String ubueownInsertData = fetchAndClearUbueown(context, db);
			String customeventownInsertData = fetchAndClearCustomeventown(context, db);
			String httpownInsertData = fetchAndClearHttpown(context, db);

			String blockownInsertData = fetchAndClearBlockown(context, db);

			// All four are blank only when every own table was empty or its read failed, so there
			// is nothing to package.
			if (StringUtils.isBlank(ubueownInsertData) && StringUtils.isBlank(customeventownInsertData)
					&& StringUtils.isBlank(httpownInsertData) && StringUtils.isBlank(blockownInsertData)) {
				return;
			}
			// The layout is common, ubueown, customeventown, httpown and blockown, separated by
			// tabs, with "-" for a blank part. For example, common "C" with ubueown rows "u1" and
			// "u2" and nothing else gives "C\tu1\n\nu2\t-\t-\t-".
			StringBuffer insertData = new StringBuffer();
			insertData.append(commonRecord);

			insertData.append("\t");
			if (StringUtils.isBlank(ubueownInsertData)) {
				insertData.append("-");
			} else {
				insertData.append(ubueownInsertData);
			}

			insertData.append("\t");
			if (StringUtils.isBlank(customeventownInsertData)) {
				insertData.append("-");
			} else {
				insertData.append(customeventownInsertData);
			}

			insertData.append("\t");
			if (StringUtils.isBlank(httpownInsertData)) {
				insertData.append("-");
			} else {
				insertData.append(httpownInsertData);
			}

			insertData.append("\t");
			if (StringUtils.isBlank(blockownInsertData)) {
				insertData.append("-");
			} else {
				insertData.append(blockownInsertData);
			}

			try {
				// The package row is written before the common record is refreshed, so the row
				// carries the old common data.
				insertPackageRecord(context, insertData.toString(), db);
				DeviceInfo deviceInfo = new DeviceInfo();
				// Builds a fresh common record from the current device information for the next
				// packaging round.
				String commonData = ReportBuilder.buildBaseReport(context, deviceInfo);
				// A record made only of tabs and spaces is rejected. For example, "\t\t " becomes
				// "" after removing tabs and trimming, so the old common row stays.
				if (!StringUtils.isBlank(commonData) && !StringUtils.isBlank(commonData.replaceAll("\t", "").trim())) {
					updateCommonRecord(context, commonData, db);
				}
			} catch (Exception e) {
				// insertPackageRecord and updateCommonRecord catch their own errors, so this catch
				// only covers the DeviceInfo construction and the common-data build.
				e.printStackTrace();
			}

		}

	}

	/**
	 * 获取用户信息
	 */
	public static ReportUploader loadLatestUser(Context context, SQLiteDatabase db) {
		Cursor c = null;
		ReportUploader apm = null;
		try {
			if (db == null) {
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			// Takes the newest user row by createTime. An empty table leaves apm null.
			c = SQLiteInstrumentation.rawQuery(db, "select * from user t order by t.createTime desc limit 1", null);

			if (c.getCount() > 0) {
				c.moveToFirst();
				// Columns are looked up by name; a missing column gives index -1, and the
				// getString call then throws into the catch below.
				String imei = c.getString(c.getColumnIndex("imei"));
				String mac = c.getString(c.getColumnIndex("mac"));
				String apmid = c.getString(c.getColumnIndex("apmid"));
				String createTime = c.getString(c.getColumnIndex("createTime"));
				apm = new ReportUploader();
				// The four values are assigned as shown: apmid to app version, createTime to app
				// channel, imei to app name and mac to app id.
				apm.setAppVersion(apmid);
				apm.setAppChannel(createTime);
				apm.setAppName(imei);
				apm.setAppId(mac);
				// The same four values are also copied into ApmState, but only when a row exists;
				// on an empty table the old ApmState values stay.
				ApmState.userImei = imei;
				ApmState.userMac = mac;
				ApmState.userToken = apmid;
				ApmState.userCreateTime = createTime;
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "getUserApm出错");
			// An error gives null, the same result as an empty table, so callers cannot tell the
			// two apart.
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return apm;
	}

	/**
	 * 获取生成的ProductId
	 */
	public static String getProductId(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String productId = null;
		// The product id is cached in ApmState.productId. Once that is non-blank,
		// product_info is not read again.
		if (StringUtils.isBlank(ApmState.productId)) {
			try {
				if (db == null) {
					db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
				}
				// The query uses limit 1 with no ORDER BY, so with several product rows the row
				// chosen is the first one SQLite returns.
				c = SQLiteInstrumentation.rawQuery(db, "select * from product_info limit 1", null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					productId = c.getString(c.getColumnIndex("productId"));
				}
			} catch (Exception e) {
				Logger.log(CLASS_NAME, "getProductId出错");
				// An error returns before the cache is written, leaving ApmState.productId as it
				// was.
				return null;
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
			// With no row found, null is stored. The cache then stays blank, and the next call
			// queries again.
			ApmState.productId = productId;
		} else {
			productId = ApmState.productId;
		}
		return productId;
	}

	/**
	 * 获取生成的PublicKey
	 */
	public static String getPublicKey(Context context, SQLiteDatabase db) {
		Cursor c = null;
		String publicKey = null;
		// The public key is cached in ApmState.publicKey. Once that is non-blank, product_info is
		// not read again.
		if (StringUtils.isBlank(ApmState.publicKey)) {
			try {
				if (db == null) {
					db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
				}
				// This is the same query as in getProductId, run separately, so a call to
				// isProductRegistered on a blank cache reads product_info twice.
				c = SQLiteInstrumentation.rawQuery(db, "select * from product_info limit 1", null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					publicKey = c.getString(c.getColumnIndex("publicKey"));
				}
			} catch (Exception e) {
				// Unlike getProductId, an error falls through and null is stored into
				// ApmState.publicKey.
				Logger.log(CLASS_NAME, "getPublicKey出错");
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
			// Writes the value read, or null when there is no row or an error occurred, so a later
			// call queries again.
			ApmState.publicKey = publicKey;
		} else {
			publicKey = ApmState.publicKey;
		}
		return publicKey;
	}

}
