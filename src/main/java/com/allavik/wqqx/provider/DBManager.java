/*
 * Keeps a copy of the city database from the app's raw resource in the app's databases directory,
 * and opens it. openDatabase compares the installed version code with the one stored in the
 * "version" preferences to decide whether to copy, copies through copyDBFile, then opens the file
 * and keeps the handle in database. openDatabase must run before getDatabase, which reopens the
 * handle if it was closed.
 */
package com.allavik.wqqx.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.allavik.wqqx.R;
import com.allavik.wqqx.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {

	/**
	 * Package-visible so SQLHelper can delete the same file by name.
	 */
	static final String DB_NAME = "city.db";
	/**
	 * Bytes copied per read; a new buffer of this size is allocated on every copy.
	 */
	private final int BUFFER_SIZE = 400000;
	/**
	 * With a data directory of "/data" and the package "com.allavik.wqqx", this formats to
	 * "/data/data/com.allavik.wqqx/databases".
	 */
	private static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/%s/databases";
    private static final String VERSION_PREFERENCE_FILE = "version";
    private static final String VERSION_CODE_KEY = "version_code_key";

	/**
	 * Null until openDatabase runs, so calling getDatabase earlier would fail on isOpen.
	 */
	private SQLiteDatabase database;
	private Context mContext;

	public DBManager(Context context) {
		mContext = context;
	}

	public void openDatabase() {
		this.database = this.openDatabase(String.format(DB_PATH,mContext.getPackageName()));
	}

	public SQLiteDatabase getDatabase() {
		if (!database.isOpen()) {
			openDatabase();
		}
		return this.database;
	}

	private SQLiteDatabase openDatabase(String dbDir) {
		File dir = new File(dbDir);
		if (!dir.exists()) {
			// mkdir makes only the last directory level, so the parent directory has to exist
			// already.
			dir.mkdir();
		}

		String filePath = dbDir + "/" + DB_NAME;

		File file = new File(filePath);
		// The version code is saved after each copy, so a later open can tell whether the copied
		// file is older than the installed app. A failed copy saves 0, so the next open copies again.
		if(!file.exists()){
			boolean copied = copyDBFile(file,filePath);

			SharedPreferences preference = mContext.getSharedPreferences(VERSION_PREFERENCE_FILE,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			int currentVersionCode = AppUtils.getPackageVersionCode(mContext);
			editor.putInt(VERSION_CODE_KEY, copied ? currentVersionCode : 0);
			editor.commit();
		}else{
			int currentVersionCode = AppUtils.getPackageVersionCode(mContext);

			SharedPreferences preference = mContext.getSharedPreferences(VERSION_PREFERENCE_FILE,
					Context.MODE_PRIVATE);
			int savedVersionCode = preference.getInt(VERSION_CODE_KEY, 0);

			// Recopy the bundled database after an app update
			if (currentVersionCode > savedVersionCode || savedVersionCode==0) {
				file.delete();
				boolean copied = copyDBFile(file,filePath);

				SharedPreferences.Editor editor = preference.edit();
				editor.putInt(VERSION_CODE_KEY, copied ? currentVersionCode : 0);
				editor.commit();
			}
		}

		// Runs whether or not the copy succeeded; if no file exists, openOrCreateDatabase creates
		// an empty database.
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	/**
	 * Returns false when the copy failed, whole or in part.
	 */
	private boolean copyDBFile(File file,String filePath){
		InputStream stream = null;
		FileOutputStream output = null;
		try {
			file.createNewFile();
			stream = mContext.getResources().openRawResource(R.raw.city);
			output = new FileOutputStream(filePath);
			byte buffer[] = new byte[BUFFER_SIZE];
			int count = 0;
			// read returns -1 at the end of the stream, which ends the loop; each pass writes only
			// the count bytes just read.
			while ((count = stream.read(buffer)) > 0) {
				output.write(buffer, 0, count);
			}
			// The streams are closed here before reporting success, and again in finally for the
			// failure paths.
			output.close();
			stream.close();
			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void closeDatabase() {
		this.database.close();
	}
}
