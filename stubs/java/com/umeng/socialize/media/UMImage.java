// Plain stand-in for the share SDK the app imports (no registry serves it): the image attached
// to a share, kept by its address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
