/*
 * Wraps ContentResolver calls so that failures give null or 0 instead of exceptions. All four
 * methods are static synchronized, so they share the SQLUtils class lock and run one at a time
 * within the process.
 */
package com.allavik.wqqx.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

public class SQLUtils {

	public synchronized static final Uri insert(Context appContext,
			Uri uri, ContentValues values) {
		Uri re = null;
		try {
			// Catches any Exception, whereas delete and query catch only
			// android.database.SQLException.
			re = appContext.getContentResolver().insert(uri, values);
		} catch (Exception e) {
		}
		return re;
	}

	public synchronized static final int update(Context appContext, Uri uri,
			ContentValues contentValues, String whereString, String[] arg) {
		int re = 0;
		try {
			re = appContext.getContentResolver().update(uri,
					contentValues, whereString, arg);
		} catch (Exception e) {
		}
		return re;
	}

	public synchronized static final void delete(Context appContext, Uri uri,
			String where, String[] args) {
		try {
			// The deleted-row count is dropped, so callers cannot see how many rows were removed.
			appContext.getContentResolver().delete(uri, where, args);
		} catch (SQLException e) {
		}
	}

	public synchronized static final Cursor query(Context appContext, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = null;
		try {
			cursor = appContext.getContentResolver().query(uri, projection,
					selection, selectionArgs, sortOrder);
		} catch (SQLException e) {
		}
		return cursor;
	}

}
