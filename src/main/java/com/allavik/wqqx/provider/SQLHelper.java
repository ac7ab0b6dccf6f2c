/*
 * Defines the schema of news_list.db, which caches five tables of article, scene, advert and
 * category data, and lets SQLiteOpenHelper create it on first open. Any version change, up or
 * down, drops all five tables and recreates them empty. Cached rows are lost on such a change, and
 * city.db is deleted as well.
 */
package com.allavik.wqqx.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

	/**
	 * Raising or lowering this triggers onUpgrade or onDowngrade on the next open, which wipes the
	 * cache.
	 */
	private static final int DB_VERSION = 17;
	private Context mContext;
	/**
	 * contentid is the key that insert's CONFLICT_REPLACE uses to replace an article that is
	 * already stored.
	 */
	private static final String ARTICLE_LIST_TABLE_CREATE = "create table article_list (contentid BIGINT PRIMARY KEY ,title TEXT ,author TEXT,image TEXT,image_thumb TEXT,ctime TEXT,linkurl TEXT,subtitle TEXT,collect INTEGER, favorite INTEGER,is_collect INTEGER,is_favorite INTEGER,category INTEGER,data1 TEXT,data2 TEXT,data3 TEXT);";

	private static final String SCENE_LIST_TABLE_CREATE = "create table scene_list (scene_id INTEGER PRIMARY KEY ,subject TEXT,image TEXT,width INTEGER,height INTEGER,userid INTEGER,data1 TEXT,data2 TEXT,data3 TEXT);";

	private static final String ARTICLE_BODY_TABLE_CREATE = "create table article_body (contentid BIGINT PRIMARY KEY ,body TEXT, data1 TEXT,data2 TEXT);";

	private static final String ADVERT_CONTENT_TABLE_CREATE = "create table advert_content (contentid INTEGER PRIMARY KEY ,advert_title TEXT,imagpath TEXT,linkurl TEXT,data1 TEXT,data2 TEXT);";

	private static final String ARTICLE_CATEGORY_TABLE_CREATE = "create table article_category (category_id BIGINT PRIMARY KEY ,title TEXT,data1 TEXT,data2 TEXT);";

	public SQLHelper(Context context) {
		// The file name differs from DBManager's city.db, so the two databases never share a file.
		super(context, "news_list.db", null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ARTICLE_LIST_TABLE_CREATE);
		db.execSQL(SCENE_LIST_TABLE_CREATE);
		db.execSQL(ARTICLE_BODY_TABLE_CREATE);
		db.execSQL(ADVERT_CONTENT_TABLE_CREATE);
		db.execSQL(ARTICLE_CATEGORY_TABLE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		deleteDatabase(db);
		// Recreating the tables right after the drops leaves the schema at the current version
		// with empty tables.
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		deleteDatabase(db);
		onCreate(db);
	}

	/**
	 * Drops the cached tables through the open connection; the news_list.db file stays. Also
	 * deletes city.db, so the next DBManager.openDatabase copies it again from the raw resource.
	 */
	public void deleteDatabase(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS article_list");
		db.execSQL("DROP TABLE IF EXISTS scene_list");
		db.execSQL("DROP TABLE IF EXISTS article_body");
		db.execSQL("DROP TABLE IF EXISTS advert_content");
		db.execSQL("DROP TABLE IF EXISTS article_category");
		mContext.deleteDatabase(DBManager.DB_NAME);
	}
}
