// Plain stand-in for the analytics SDK the app imports (no registry serves it): the page-timing
// calls the app makes do nothing; nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
