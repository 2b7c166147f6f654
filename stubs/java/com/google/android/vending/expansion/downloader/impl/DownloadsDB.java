// Stand-in for the expansion downloader library, which no registry serves: the downloader's records
// of the expansion files and of the last checked versionCode, kept in a database on the device.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadsDB {
	private static final String DATABASE_NAME = "DownloadsDB";
	private static DownloadsDB sInstance;
	private final Context mContext;
	private final SQLiteOpenHelper mHelper;

	private DownloadsDB(Context context) {
		mContext = context;
		mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE downloads (file_name TEXT PRIMARY KEY, total_bytes INTEGER)");
				db.execSQL("CREATE TABLE metadata (version_code INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * One instance for the application; close() leaves it usable, as it opens again on use.
	 */
	public static synchronized DownloadsDB getDB(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			if (sInstance != null)
				sInstance.close();
			sInstance = new DownloadsDB(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Null when nothing is recorded.
	 */
	public DownloadInfo[] getDownloads() {
		Cursor cursor = mHelper.getReadableDatabase().rawQuery("SELECT file_name, total_bytes FROM downloads", null);
		try {
			if (cursor.getCount() == 0)
				return null;
			DownloadInfo[] infos = new DownloadInfo[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++)
				infos[i] = new DownloadInfo(cursor.getString(0), cursor.getLong(1));
			return infos;
		} finally {
			cursor.close();
		}
	}

	/**
	 * -1 until a check was recorded.
	 */
	public int getLastCheckedVersionCode() {
		// Read from the database on every call, so rows written after getDB count; the library
		// keeps the value loaded when the instance was made.
		Cursor cursor = mHelper.getReadableDatabase().rawQuery("SELECT version_code FROM metadata", null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	public void close() {
		mHelper.close();
	}
}
