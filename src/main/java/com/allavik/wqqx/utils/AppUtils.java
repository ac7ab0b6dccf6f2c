/*
 * Stateless static helpers shared by the screens; nothing is kept between calls. The two
 * scaleBitmap methods chain: the path version decodes at a coarse power-of-two sample size and
 * hands the result to the Bitmap version for the exact fit. getCacheDir depends on
 * AppSetting.context being set, and clearCache reaches into ImageUtils and DataUtils as well as
 * the cache folders.
 */
package com.allavik.wqqx.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers the screens share: the cache folder, logging, pictures, version and locale.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * The app's cache folder (the external one when there is one, so the camera can write to it),
     * ending in "/".
     */
    public static String getCacheDir() {
        // getExternalCacheDir gives null when no external storage is available, so internal
        // storage is used instead.
        File dir = AppSetting.context.getExternalCacheDir();
        if (dir == null) {
            dir = AppSetting.context.getCacheDir();
        }
        dir.mkdirs();
        // The trailing slash lets callers append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so Log never receives null.
        Log.v(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Scales down to fit maxWidth x maxHeight (the limits turn with a portrait picture), keeping the
     * ratio. A picture that fits already is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, float maxWidth, float maxHeight) {
        if (bmp == null) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // A portrait picture swaps the limits, so a 480 x 320 box becomes 320 x 480.
        if (h > w) {
            float t = maxWidth;
            maxWidth = maxHeight;
            maxHeight = t;
        }
        // Example: 600 x 800 into 480 x 320 swaps to 320 x 480; scale = min(320/600, 480/800) =
        // 0.533, giving 320 x 427. The outer min caps scale at 1, so a picture is never enlarged.
        float scale = Math.min(1f, Math.min(maxWidth / w, maxHeight / h));
        if (scale >= 1f) {
            // The same instance comes back, so a caller must not recycle the input while it may
            // also be the result.
            return bmp;
        }
        // Each side is kept at least 1 because a bitmap can't have a zero side; true turns on
        // filtering for a smoother result.
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    /**
     * Decodes the file at a reduced sample size and scales it to fit; null when it can't be read.
     */
    public static Bitmap scaleBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the size, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // An unreadable file leaves the size at 0 or below, so the loop doesn't run and the null
        // decode below ends in null.
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        int limit = Math.max(maxWidth, maxHeight);
        // Doubles the sample while halving once more still leaves the long side at or above the
        // larger limit. Example: 4000 x 3000 into 800 x 600 stops at 4 (4000 / 8 = 500 < 800),
        // decoding about 1000 x 750, which the call below scales to 800 x 600. The limit must be
        // above 0 for the loop to end.
        while (longSide / (sample * 2) >= limit) {
            sample *= 2;
        }
        // A fresh Options is needed because the old one still has inJustDecodeBounds set and would
        // decode no pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return scaleBitmap(BitmapFactory.decodeFile(path, opts), maxWidth, maxHeight);
    }

    /**
     * Writes the bitmap as JPEG to path, replacing the file.
     */
    public static void saveBitmap(Bitmap bmp, String path) {
        if (bmp == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            // Failures to open or write are only logged; the caller gets no sign that nothing was
            // saved.
            Log.e(TAG, "saveBitmap " + path, e);
        } finally {
            // Closing in finally releases the file even when compression throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "saveBitmap " + path, e);
                }
            }
        }
    }

    /**
     * Puts the drawable in the view in place of the picture it showed.
     */
    public static void setImageBitmap(ImageView view, Drawable drawable) {
        // Takes a Drawable despite its name; a null drawable clears the view.
        view.setImageDrawable(drawable);
    }

    public static int getPackageVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands for a failed lookup, as "" does for the name below.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details; only the basic version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo", e);
            return null;
        }
    }

    /**
     * Whether the UI language is Chinese.
     */
    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language code is compared, so every Chinese locale counts, whatever its
        // country.
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * The file path behind a picked picture's URI, or null when the provider gives none.
     */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver cr) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Asks the provider for the DATA column only; a null cursor or an empty result both leave
        // path null, and the cursor is closed either way.
        Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Formats a time given in seconds since 1970 (as the server sends "ctime") with pattern; a text
     * that is no number is returned as it is.
     */
    public static String formatToString(String seconds, String pattern) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            // Seconds become milliseconds for Date. Example: "60" with "HH:mm" gives 00:01 when
            // the default time zone is UTC; the zone is the device default, while Locale.CHINA
            // only sets names such as months. A new formatter per call avoids sharing
            // SimpleDateFormat, which keeps state, across threads.
            long time = Long.parseLong(seconds.trim()) * 1000L;
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    /**
     * Empties the picture caches, the cache folders and the cached detail pages.
     */
    public static void clearCache(Context context) {
        // Both cache folders are kept; only their contents go.
        ImageUtils.getInstance(context).clearCache();
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
        DataUtils.removeDetailData(context);
    }

    private static void deleteChildren(File dir) {
        // A null folder, such as a missing external cache, or a plain file, for which listFiles
        // gives null, ends the recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children go first because File.delete fails on a folder that isn't empty; a failed
            // delete is passed over.
            deleteChildren(f);
            f.delete();
        }
    }
}
