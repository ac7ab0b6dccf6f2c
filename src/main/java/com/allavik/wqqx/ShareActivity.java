/*
 * Declares an Activity subclass with no members of its own, so it behaves as a plain Activity.
 */
package com.allavik.wqqx;

import android.app.Activity;

public class ShareActivity extends Activity {
}
