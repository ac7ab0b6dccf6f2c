// Plain stand-in for the share SDK the app imports (no registry serves it): the screen the Weibo
// app would return to after a share. There is no Weibo SDK here, so it has nothing to hand on
// and closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
