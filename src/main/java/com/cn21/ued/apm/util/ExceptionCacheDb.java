/*
 * Lazily creates one shared SQLite helper for the exception_cache table, whose rows pair an
 * insertion time with a data string, and creates that table through SQLiteInstrumentation when the
 * database file is first made.
 */
package com.cn21.ued.apm.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cloudapm.agent.android.instrumentation.SQLiteInstrumentation;

public final class ExceptionCacheDb extends SQLiteOpenHelper {
	private static ExceptionCacheDb instance = null;
	private static final String DBNAME = "uedapmexception.db";
	private static final int VERSION = 4;
	private static final String CREATESQL_EXCEPTION_CACHE = "CREATE TABLE if not exists exception_cache (insertTime datetime, insertData VARCHAR);";

	public static ExceptionCacheDb getInstance(Context context) {
		try {
			// Built from the first context passed, with later contexts ignored; a failure leaves
			// instance null, so the next call retries.
			if (instance == null) {
				instance = new ExceptionCacheDb(context);
			}
		} catch (Exception e) {
			instance = null;
		}
		return instance;
	}

	private ExceptionCacheDb(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// db is typed SQLiteDatabase, so any non-null db takes the instrumented branch.
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(CREATESQL_EXCEPTION_CACHE);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) db,
						CREATESQL_EXCEPTION_CACHE);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Upgrades do nothing, so an existing database keeps its current schema when VERSION rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
