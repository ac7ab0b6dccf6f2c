/*
 * Constants only: each nested class holds one content URI, built once from the shared authority,
 * and DISPLAYLIST fixes which platforms are offered for sharing.
 */
package com.allavik.wqqx.utils;

import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The content URIs of MyContentProvider's cache tables, and the platforms the share board lists.
 */
public class AppConstants {

    /**
     * Must equal the authority the provider is registered under in the manifest, or these URIs
     * reach no provider.
     */
    public static final String AUTHORITY = "com.allavik.wqqx";

    public static final SHARE_MEDIA[] DISPLAYLIST = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    public static final class ARTICLE_LIST {
        public static final Uri ARTICLE_LIST_URI = Uri.parse("content://" + AUTHORITY + "/article_list");
    }

    public static final class SCENE_LIST {
        public static final Uri SCENE_LIST_URI = Uri.parse("content://" + AUTHORITY + "/scene_list");
    }

    public static final class ADVERT_CONTENT {
        public static final Uri ADVERT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/advert_content");
    }

    public static final class ARTICLE_CATEGORY {
        public static final Uri ARTICLE_CATEGORY_URI = Uri.parse("content://" + AUTHORITY + "/article_category");
    }
}
