// Plain stand-in for the update service SDK the app imports (no registry serves it): there is no
// update service, so a check finds no new version and says so in a short toast. Nothing is
// fetched or downloaded.
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {

    public static void update(Context context) {
        Toast.makeText(context, "未发现新版本", Toast.LENGTH_SHORT).show();
    }
}
