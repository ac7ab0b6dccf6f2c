// Plain stand-in for the share SDK the app imports (no registry serves it): the screen the WeChat
// app would return to after a share. There is no WeChat SDK here, so it has nothing to hand on
// and closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
