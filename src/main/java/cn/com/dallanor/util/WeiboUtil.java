/*
 * Persists sign-in details in a private preferences file; each save writes one key and commits it
 * at once.
 */
package cn.com.dallanor.util;

import android.content.Context;

/**
 * Keeps what the social sign-in learnt about the user.
 */
public class WeiboUtil {

    private static final String PREFS = "weibo_util";

    /** Stores the QQ user's nickname. */
    public static void saveQzoneUserName(Context context, String name) {
        // commit writes synchronously, so the disk write happens on the calling thread.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("qzone_user_name", name).commit();
    }
}
