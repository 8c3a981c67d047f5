/*
 * Owns the SQLite file uedapm.db and its schema: a device record table, a page status table, a
 * product key table and a set of cache tables that each pair an insert time with a text payload.
 * SQLiteOpenHelper drives the class. A fresh file goes through onCreate, which builds all fourteen
 * tables at version 6. A file stored at an older version goes through onUpgrade, which adds only
 * the tables listed in the branch for that old version. Every statement uses if not exists, so
 * running it again leaves existing tables and their rows alone.
 */
package com.cn21.ued.apm.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cloudapm.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Final, with a private constructor, so instances come only from getInstance.
 */
public final class ApmDatabaseHelper extends SQLiteOpenHelper{
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
	 * version as oldVersion. onCreate only runs for a file that has no schema yet, so any tables
	 * the new version adds must also be created in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 6;
	/**
	 * Shared by all callers; set by the first getInstance call and never cleared.
	 */
	private static ApmDatabaseHelper instance;
	
	private ApmDatabaseHelper(Context paramContext) {
		// The file name is fixed, so every instance opens the same database; the null cursor
		// factory selects the default cursors.
		super(paramContext, "uedapm.db", null, DATABASE_VERSION);
	}

	/**
	 * Creates the helper only on the first call, so the context passed then is the one kept and
	 * contexts passed later are ignored. No database is opened here. SQLiteOpenHelper opens the
	 * file, and runs onCreate or onUpgrade, when a readable or writable database is first
	 * requested.
	 */
	public static ApmDatabaseHelper getInstance(Context paramContext) {
		if (instance == null)
			instance = new ApmDatabaseHelper(paramContext);
		return instance;
	}

	/**
	 * Called by SQLiteOpenHelper for a file with no schema yet; creates all fourteen tables in
	 * sequence.
	 */
	@Override
	public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
		// A failure in any statement jumps to the empty catch, so the tables after it are not
		// created and the error is not reported. The method still returns normally, so the open
		// goes on as if creation had succeeded.
		try {
            // user holds device records: device and network identifiers, the apm id and a creation
            // time, all stored as text.
            String sql1 = "CREATE TABLE if not exists user (imei VARCHAR, mac VARCHAR, apmid VARCHAR, createTime VARCHAR);";
            // The parameter is already typed SQLiteDatabase, so for any non-null database this
            // test is false and the statement goes through SQLiteInstrumentation.execSQL. The same
            // pattern repeats for every statement below.
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql1);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql1);
            }
            // ue_cache, ub_cache and exception_cache share one layout: an insertTime and a text
            // payload. Their insertTime is declared datetime while the later cache tables declare
            // it VARCHAR; SQLite stores either as given, because declared column types only set
            // affinity.
            String sql2 = "CREATE TABLE if not exists ue_cache (insertTime datetime, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql2);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql2);
            }
            String sql3 = "CREATE TABLE if not exists ub_cache (insertTime datetime, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql3);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql3);
            }
            String sql4 = "CREATE TABLE if not exists exception_cache (insertTime datetime, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql4);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql4);
            }
            // page_info keeps a status string per page mark; onUpgrade creates it only for files
            // at version 1.
            String sql5 = " CREATE TABLE if not exists page_info (pageMark VARCHAR, status VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql5);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql5);
            }
            String sql6 = "CREATE TABLE if not exists  customevent_cache (insertTime datetime, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql6);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql6);
            }
            // product_info pairs a product id with a public key; onUpgrade adds it for files at
            // version 1 or 2.
            String sql7 = " CREATE TABLE if not exists product_info (productId VARCHAR, publicKey VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql7);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql7);
            }
            // onUpgrade adds http_cache for files at versions 1 to 3.
            String sql8 = " CREATE TABLE if not exists http_cache (insertTime VARCHAR, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql8);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql8);
            }
            // onUpgrade adds package_cache for files at versions 1 to 4, together with the three
            // tables below and common_cache.
            String sql9 = " CREATE TABLE if not exists package_cache (insertTime VARCHAR, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql9);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql9);
            }
            String sql10 = " CREATE TABLE if not exists ubueown_cache (insertTime VARCHAR, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql10);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql10);
            }
            String sql11 = " CREATE TABLE if not exists httpown_cache (insertTime VARCHAR, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql11);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql11);
            }
            String sql12 = " CREATE TABLE if not exists customeventown_cache (insertTime VARCHAR, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql12);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql12);
            }
            String sql13 = " CREATE TABLE if not exists common_cache (insertTime VARCHAR, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql13);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql13);
            }
            // blockown_cache is the only table added for files at version 5, and the last
            // onUpgrade block creates it for every older version as well.
            String sql14 = " CREATE TABLE if not exists blockown_cache (insertTime VARCHAR, insertData VARCHAR);";
            if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
                paramSQLiteDatabase.execSQL(sql14);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) paramSQLiteDatabase, sql14);
            }
        } catch (Exception localException) {
        }
    }

	/**
	 * Left empty so that opening a file whose stored version is above 6 keeps the schema unchanged
	 * instead of failing; the default SQLiteOpenHelper downgrade throws.
	 */
	@Override
	public final void onDowngrade(SQLiteDatabase paramSQLiteDatabase,
			int oldVersion, int newVersion) {
	}

	/**
	 * Called by SQLiteOpenHelper when the stored version is below 6. The branches are not chained:
	 * an oldVersion from 1 to 4 matches exactly one equality block, which lists every table it
	 * adds, and then the oldVersion <= 5 block adds blockown_cache. For oldVersion 3, the == 3
	 * block creates http_cache, package_cache, ubueown_cache, httpown_cache, customeventown_cache
	 * and common_cache, and the last block adds blockown_cache. A file that already has the other
	 * seven tables then ends with the same fourteen that onCreate builds.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
			int oldVersion, int newVersion) {
		try {
			// Nothing runs unless the version actually rose.
			if (newVersion > oldVersion) {
				// For version 1 this block adds nine tables, from page_info through common_cache.
				// It leaves out blockown_cache, which the final block adds. A table introduced in
				// a later version must be added to every equality block and to onCreate, or given
				// its own range block like the last one.
				if (oldVersion == 1) {
					// 页面统计
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists page_info (pageMark VARCHAR, status VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists page_info (pageMark VARCHAR, status VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists customevent_cache (insertTime datetime, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists customevent_cache (insertTime datetime, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists product_info (productId VARCHAR, publicKey VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists product_info (productId VARCHAR, publicKey VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists http_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists http_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists package_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists package_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists ubueown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists ubueown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists httpown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists httpown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists customeventown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists customeventown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists common_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists common_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
				}
				// Same list as the version 1 block, without page_info and customevent_cache.
				if (oldVersion == 2) {
					// 产品key
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists product_info (productId VARCHAR, publicKey VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists product_info (productId VARCHAR, publicKey VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists http_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists http_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists package_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists package_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists ubueown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists ubueown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists httpown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists httpown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists customeventown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists customeventown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists common_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists common_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
				}
				// The version 3 list drops product_info from the version 2 list and starts at
				// http_cache.
				if (oldVersion == 3) {
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists http_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists http_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists package_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists package_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists ubueown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists ubueown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists httpown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists httpown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists customeventown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists customeventown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists common_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists common_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
				}

				// The version 4 list starts at package_cache; http_cache is not created here.
				if (oldVersion == 4) {
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists package_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists package_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists ubueown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists ubueown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists httpown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists httpown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists customeventown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists customeventown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists common_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists common_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
				}
				// Uses <= rather than ==, so files at versions 1 to 5 all get blockown_cache after
				// whichever equality block above has run.
				if (oldVersion <= 5) {
					// 卡顿缓存表
					if (!(paramSQLiteDatabase instanceof SQLiteDatabase)) {
						paramSQLiteDatabase
								.execSQL("CREATE TABLE if not exists blockown_cache (insertTime VARCHAR, insertData VARCHAR);");
					} else {
						SQLiteInstrumentation
								.execSQL(
										(SQLiteDatabase) paramSQLiteDatabase,
										"CREATE TABLE if not exists blockown_cache (insertTime VARCHAR, insertData VARCHAR);");
					}
				}
			}
		} catch (Exception localException) {
			// An exception from any statement ends the upgrade here, and the tables after it are
			// not created. Because the exception is swallowed, SQLiteOpenHelper still treats the
			// upgrade as finished.
			return;
		}
	}
}
