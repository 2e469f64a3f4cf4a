/*
 * Keeps one process-wide SQLite database, built from the application context, whose first creation
 * runs the create statements from PersonalInfoSchema and SearchHistorySchema. getInstance builds
 * the manager lazily under a lock. The constructor asks the helper for a writable database, falls
 * back to a readable one on SQLiteException, and getDatabase hands out that handle. For an
 * existing file the helper opens it directly and does the version check itself. Both handles are
 * closed only from finalize.
 */
package com.peltelio.yidaocar.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltelio.yidaocar.db.schema.PersonalInfoSchema;
import com.peltelio.yidaocar.db.schema.SearchHistorySchema;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.Logger;
import com.peltelio.yidaocar.utility.VersionUtil;

import java.io.File;

public class DatabaseManager {

	private static DatabaseManager instance;
	private static final String LOG_TAG = DatabaseManager.class.getSimpleName();

	/**
	 * The helper and getDatabasePath both use this name, so they point at the same file.
	 */
	public static final String DB_NAME = VersionUtil.getPrefix() + "db";

	private DatabaseHelper helper;
	private SQLiteDatabase database;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private File databaseFile;

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, 1);
			databaseFile = context.getDatabasePath(DB_NAME);
		}

		// Opens an existing database file directly and migrates its version by hand.
		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			SQLiteDatabase db;
			// Opening the file directly skips SQLiteOpenHelper's own version handling, so the
			// block below redoes it: stored version 0 runs onCreate and is then stamped 1.
			if (databaseFile.exists()) {
				db = SQLiteDatabase.openDatabase(databaseFile.toString(), null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				int oldVer = db.getVersion();
				Logger.debug(LOG_TAG,
						String.format("old database version is %s", oldVer));
				if (oldVer != 1) {
					// setVersion(1) is committed only if onCreate or onUpgrade returns without
					// throwing.
					db.beginTransaction();
					try {
						if (oldVer == 0)
							onCreate(db);
						else {
							onUpgrade(db, oldVer, 1);
						}
						db.setVersion(1);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			} else {
				// With no file yet, the base class creates it and calls onCreate at version 1.
				db = super.getWritableDatabase();
			}

			return db;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.debug(LOG_TAG, "onCreate db-->");
			db.execSQL(PersonalInfoSchema.createSql);
			db.execSQL(SearchHistorySchema.createSql);
			Logger.error("TAG", "onCreate db创建完成-->");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	private DatabaseManager(Context context) {
		if ((database == null) || (!database.isOpen())) {
			try {
				if (helper == null) {
					Logger.warn(LOG_TAG, "DatabaseHelper instanse");
					helper = new DatabaseHelper(context);
				}
				database = helper.getWritableDatabase();
			} catch (SQLiteException e) {
				Logger.warn(LOG_TAG, "get getWritableDatabase error. info="
						+ e.getMessage());
				// If this fails too, the exception propagates out of getInstance.
				database = helper.getReadableDatabase();
			}
		}
	}

	/**
	 * Synchronized so concurrent first calls build one instance; AppState.context must be set
	 * before the first call.
	 */
	public static synchronized DatabaseManager getInstance() {
		Logger.debug(LOG_TAG, String.format(
				"execute YiDaoDb getInstance() method %s",
				System.currentTimeMillis()));
		if (instance == null) {

			instance = new DatabaseManager(AppState.context);

		}
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	private void closeAll() {
		if (database != null) {
			database.close();
		}
		if (helper != null)
			helper.close();
	}

	@Override
	protected void finalize() throws Throwable {
		Logger.info(LOG_TAG, "DB CLOSE");
		closeAll();
		super.finalize();
	}
}
