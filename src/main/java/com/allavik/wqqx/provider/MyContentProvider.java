/*
 * Serves the app's content URIs under the authority com.allavik.wqqx by mapping each path to a
 * table. Five tables (article_list, scene_list, article_body, advert_content, article_category)
 * live in SQLHelper's database and can be read, inserted, updated and deleted. The city table
 * lives in DBManager's copied database and can only be read. onCreate builds both helpers and
 * opens the city database before any call. query, insert, update and delete catch SQLite errors
 * and return a neutral value: a null cursor, 0 rows, or the given URI.
 */
package com.allavik.wqqx.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class MyContentProvider extends ContentProvider {
	private DBManager mDBManager;
	private SQLHelper mSqlHelper;
	/**
	 * Static, so it holds the context of the provider that was created last in this process.
	 */
	private static Context mContext;

	/**
	 * Match codes come in pairs: the odd one stands for a table path, and the next even one for
	 * that path followed by a numeric id.
	 */
	private static final int ARTICLE_LIST = 1;
	private static final int ARTICLE_LIST_ID = 2;
	private static final int SCENE_LIST = 3;
	private static final int SCENE_LIST_ID = 4;
	private static final int ARTICLE_BODY = 5;
	private static final int ARTICLE_BODY_ID = 6;
	private static final int ADVERT_CONTENT = 7;
	private static final int ADVERT_CONTENT_ID = 8;
	private static final int ARTICLE_CATEGORY = 9;
	private static final int ARTICLE_CATEGORY_ID = 10;
	private static final int CITY = 11;
	private static final int CITY_ID = 12;

	/**
	 * URIs outside the registered paths match NO_MATCH (-1) and fall to each switch's default.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI("com.allavik.wqqx", "article_list",
				ARTICLE_LIST);
		// The # wildcard matches only a numeric segment, so article_list/abc does not match.
		sUriMatcher.addURI("com.allavik.wqqx",
				"article_list/#", ARTICLE_LIST_ID);
		sUriMatcher.addURI("com.allavik.wqqx", "scene_list",
				SCENE_LIST);
		sUriMatcher.addURI("com.allavik.wqqx", "scene_list/#",
				SCENE_LIST_ID);
		sUriMatcher.addURI("com.allavik.wqqx", "article_body",
				ARTICLE_BODY);
		sUriMatcher.addURI("com.allavik.wqqx", "article_body/#",
				ARTICLE_BODY_ID);
		sUriMatcher.addURI("com.allavik.wqqx", "advert_content",
				ADVERT_CONTENT);
		sUriMatcher.addURI("com.allavik.wqqx",
				"advert_content/#", ADVERT_CONTENT_ID);

		sUriMatcher.addURI("com.allavik.wqqx", "article_category",
				ARTICLE_CATEGORY);
		sUriMatcher.addURI("com.allavik.wqqx",
				"article_category/#", ARTICLE_CATEGORY_ID);

		sUriMatcher.addURI("com.allavik.wqqx",
				"city", CITY);
		sUriMatcher.addURI("com.allavik.wqqx",
				"city/#", CITY_ID);
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// dir types describe a set of rows and item types a single row, following Android's MIME
		// convention for cursors.
		switch (sUriMatcher.match(uri)) {
		case ARTICLE_LIST:
			type = "vnd.android.cursor.dir/vnd.wqqx.article_list_table";
			break;
		case ARTICLE_LIST_ID:
			type = "vnd.android.cursor.item/vnd.wqqx.article_list_table";
			break;
		case SCENE_LIST:
			type = "vnd.android.cursor.dir/vnd.wqqx.scene_list_table";
			break;
		case SCENE_LIST_ID:
			type = "vnd.android.cursor.item/vnd.wqqx.scene_list_table";
			break;
		case ARTICLE_BODY:
			type = "vnd.android.cursor.dir/vnd.wqqx.article_body_table";
			break;
		case ARTICLE_BODY_ID:
			type = "vnd.android.cursor.item/vnd.wqqx.article_body_table";
			break;
		case ADVERT_CONTENT:
			type = "vnd.android.cursor.dir/vnd.wqqx.advert_content_table";
			break;
		case ADVERT_CONTENT_ID:
			type = "vnd.android.cursor.item/vnd.wqqx.advert_content_table";
			break;
		case ARTICLE_CATEGORY:
			type = "vnd.android.cursor.dir/vnd.wqqx.article_category_table";
			break;
		case ARTICLE_CATEGORY_ID:
			type = "vnd.android.cursor.item/vnd.wqqx.article_category_table";
			break;
		case CITY:
			type = "vnd.android.cursor.dir/vnd.hf.city";
			break;
		case CITY_ID:
			type = "vnd.android.cursor.item/vnd.hf.city";
			break;
		default:
			// Unlike the other methods, an unmatched URI here raises an exception instead of
			// returning a neutral value.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}
	@Override
	public boolean onCreate() {
		// The city database is opened here, so on first launch it is copied from the raw resource
		// while the provider is being created.
		mContext = this.getContext();
		mDBManager = new DBManager(mContext);
		mDBManager.openDatabase();
		// SQLHelper opens news_list.db lazily, on the first getReadableDatabase or
		// getWritableDatabase call.
		mSqlHelper = new SQLHelper(mContext);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			// The id segment of a /# URI is not added to the selection, so both codes of a pair
			// run the same query and the caller's selection decides which rows come back.
			switch (sUriMatcher.match(uri)) {
			case ARTICLE_LIST:
			case ARTICLE_LIST_ID:
				cursor = mSqlHelper
						.getReadableDatabase()
						.query("article_list", projection, selection,
								selectionArgs, null, null, sortOrder);
				break;
			case SCENE_LIST:
			case SCENE_LIST_ID:
				cursor = mSqlHelper
						.getReadableDatabase()
						.query("scene_list", projection, selection,
								selectionArgs, null, null, sortOrder);
				break;
			case ARTICLE_BODY:
			case ARTICLE_BODY_ID:
				cursor = mSqlHelper
						.getReadableDatabase()
						.query("article_body", projection, selection,
								selectionArgs, null, null, sortOrder);
				break;
			case ADVERT_CONTENT:
			case ADVERT_CONTENT_ID:
				cursor = mSqlHelper
						.getReadableDatabase()
						.query("advert_content", projection,
								selection, selectionArgs, null, null, sortOrder);
				break;
			case ARTICLE_CATEGORY:
			case ARTICLE_CATEGORY_ID:
				cursor = mSqlHelper
						.getReadableDatabase()
						.query("article_category", projection,
								selection, selectionArgs, null, null, sortOrder);
				break;
			case CITY:
			case CITY_ID:
				// getDatabase reopens the city database if it was closed after onCreate.
				SQLiteDatabase db = mDBManager.getDatabase();
				cursor = db
						.query("city", projection,
								selection, selectionArgs, "id", null, sortOrder);
				break;
			default:
				// Unmatched URIs leave cursor null.
				break;
			}
		} catch (SQLiteException e) {
		} catch (NullPointerException e) {
		} catch (IllegalArgumentException e) {
		}
		// Null also comes back when the query threw one of the caught exceptions, so callers have
		// to check for it.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int number = 0;
		try {
			switch (sUriMatcher.match(uri)) {
			case ARTICLE_LIST:
			case ARTICLE_LIST_ID:
				SQLiteDatabase db = mSqlHelper.getWritableDatabase();
				// With CONFLICT_REPLACE, an update that would break a unique or primary-key
				// constraint removes the conflicting rows first instead of failing.
				number = db.updateWithOnConflict("article_list",
						values, selection, selectionArgs,
						SQLiteDatabase.CONFLICT_REPLACE);
				break;
			case SCENE_LIST:
			case SCENE_LIST_ID:
				SQLiteDatabase db_scene = mSqlHelper.getWritableDatabase();
				number = db_scene.updateWithOnConflict("scene_list",
						values, selection, selectionArgs,
						SQLiteDatabase.CONFLICT_REPLACE);
				break;
			case ARTICLE_BODY:
			case ARTICLE_BODY_ID:
				SQLiteDatabase db_articlebody = mSqlHelper.getWritableDatabase();
				number = db_articlebody.updateWithOnConflict("article_body",
						values, selection, selectionArgs,
						SQLiteDatabase.CONFLICT_REPLACE);
				break;
			case ADVERT_CONTENT:
			case ADVERT_CONTENT_ID:
				SQLiteDatabase db_advert = mSqlHelper.getWritableDatabase();
				number = db_advert.updateWithOnConflict("advert_content",
						values, selection, selectionArgs,
						SQLiteDatabase.CONFLICT_REPLACE);
				break;
			case ARTICLE_CATEGORY:
			case ARTICLE_CATEGORY_ID:
				SQLiteDatabase db_category = mSqlHelper.getWritableDatabase();
				number = db_category.updateWithOnConflict("article_category",
						values, selection, selectionArgs,
						SQLiteDatabase.CONFLICT_REPLACE);
				break;
			// city and unmatched URIs update nothing and report 0.
			default:
				break;
			}
		} catch (SQLiteDiskIOException e) {
		} catch (SQLiteException e) {
		}
		return number;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		try {
			// The /# id is not put into values; the row's key comes from values alone.
			switch (sUriMatcher.match(uri)) {
			case ARTICLE_LIST:
			case ARTICLE_LIST_ID:
				// CONFLICT_REPLACE turns an insert with an existing primary key into a replacement
				// of that row, so inserting the same item twice keeps one copy.
				mSqlHelper.getWritableDatabase().insertWithOnConflict(
						"article_list", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
				break;
			case SCENE_LIST:
			case SCENE_LIST_ID:
				mSqlHelper.getWritableDatabase().insertWithOnConflict(
						"scene_list", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
				break;
			case ARTICLE_BODY:
			case ARTICLE_BODY_ID:
				mSqlHelper.getWritableDatabase().insertWithOnConflict(
						"article_body", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
				break;
			case ADVERT_CONTENT:
			case ADVERT_CONTENT_ID:
				mSqlHelper.getWritableDatabase().insertWithOnConflict(
						"advert_content", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
				break;
			case ARTICLE_CATEGORY:
			case ARTICLE_CATEGORY_ID:
				mSqlHelper.getWritableDatabase().insertWithOnConflict(
						"article_category", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
				break;
			default:
				break;
			}
		} catch (SQLiteException e) {
		}
		// The URI passed in comes back unchanged, not one carrying the new row id, and it also
		// comes back after a caught failure, so the return value does not show whether a row was
		// written.
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int number = 0;
		try {
			switch (sUriMatcher.match(uri)) {
			case ARTICLE_LIST:
			case ARTICLE_LIST_ID:
				// A null selection deletes every row of the table.
				number = mSqlHelper.getWritableDatabase().delete(
						"article_list", selection, selectionArgs);
				break;
			case SCENE_LIST:
			case SCENE_LIST_ID:
				number = mSqlHelper.getWritableDatabase().delete(
						"scene_list", selection, selectionArgs);
				break;
			case ARTICLE_BODY:
			case ARTICLE_BODY_ID:
				number = mSqlHelper.getWritableDatabase().delete(
						"article_body", selection, selectionArgs);
				break;
			case ADVERT_CONTENT:
			case ADVERT_CONTENT_ID:
				number = mSqlHelper.getWritableDatabase().delete(
						"advert_content", selection, selectionArgs);
				break;
			case ARTICLE_CATEGORY:
			case ARTICLE_CATEGORY_ID:
				number = mSqlHelper.getWritableDatabase().delete(
						"article_category", selection,
						selectionArgs);
				break;
			default:
				break;
			}
		} catch (SQLiteException e) {
		}
		return number;
	}

}
