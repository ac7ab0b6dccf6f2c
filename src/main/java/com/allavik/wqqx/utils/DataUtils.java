/*
 * Persists objects as Java-serialized files in the app's private storage, keyed by a file name
 * such as one of the constants below. saveData writes, readData reads back and turns every failure
 * into null, hasData checks presence by exact name, and the remove methods delete one name or
 * every file matching a set of name prefixes.
 */
package com.allavik.wqqx.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class DataUtils {

	public static final String CF_WEATHER_FILE_NAME = "cf";
	public static final String FACT_FILE_NAME = "fact";
	public static final String INDICES_FILE_NAME = "indices";
	public static final String WARNING_FILE_NAME = "warning";
	public static final String SERVICE_CATEGORY_FILE_NAME = "service_category";
	public static final String SERVICE_DETAIL_FILENAME = "service_detail";
	public static final String ZIXUN_DETAIL_FILE_NAME = "zixun_detail";
	public static final String SHIJING_DETAIL_FILE_NAME = "shijing_detail";

	/**
	 * The object graph must be Serializable; otherwise writeObject throws
	 * NotSerializableException, an IOException, to the caller.
	 */
	public static final void saveData(Context context, String name, Object obj)
			throws FileNotFoundException, IOException {
		// Clears any earlier file under this name before the new stream is opened, so only the
		// latest object is kept.
		context.deleteFile(name);
		ObjectOutputStream ous = new ObjectOutputStream(
				context.openFileOutput(name, Context.MODE_PRIVATE));
		try {
			ous.writeObject(obj);
			ous.flush();
		} finally {
			// Closing the ObjectOutputStream also closes the underlying file stream, even when
			// writeObject throws.
			ous.close();
		}
	}

	public static final void removeData(Context context, String name) {
		context.deleteFile(name);
	}

	/**
	 * Returns null for a missing file, a corrupt stream, a class that can't be found or whose
	 * serialized form no longer matches, so callers can't tell a failure from a stored null and
	 * must cast the result themselves.
	 */
	public static final Object readData(Context context, String name) {
		Object obj = null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(context.openFileInput(name));
			obj = ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

	/**
	 * Matches on prefixes, not whole names, so every file whose name begins with one of the three
	 * detail names is deleted too.
	 */
	public static void removeDetailData(Context context) {
		String[] files = context.fileList();
		for (String file : files) {
			if (file.startsWith(ZIXUN_DETAIL_FILE_NAME)
					|| file.startsWith(SERVICE_DETAIL_FILENAME)
					|| file.startsWith(SHIJING_DETAIL_FILE_NAME)) {
				context.deleteFile(file);
			}
		}
	}
	/**
	 * Deletes each private file whose name starts with "cas", "contribute" or "favorite"; prefix
	 * matching also catches any longer name beginning with them.
	 */
	public static void removePersonalData(Context context) {
		
		String[] files = context.fileList();
		for (String file : files) {
			if (file.startsWith("cas")
					|| file.startsWith("contribute")
					|| file.startsWith("favorite")) {
				context.deleteFile(file);
			}
		}
	}
	/**
	 * Scans the whole private file list and needs an exact, case-sensitive match; a null filename
	 * never matches, so the result is false.
	 */
	public static boolean hasData(Context context, String filename) {
		boolean hasData = false;
		
		for (String str : context.fileList()) {
			if (TextUtils.equals(str, filename)) {
				hasData = true;
				break;
			} 
		}
		
		return hasData;
	}
}
