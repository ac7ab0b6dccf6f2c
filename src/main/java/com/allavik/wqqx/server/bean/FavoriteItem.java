/*
 * A read-only serializable row: every field is private with only a getter, so values can only come
 * in without setters, e.g. by deserialization.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A row of the personal lists (collections, likes, contributions) and the service lists.
 */
public class FavoriteItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long contentid;
    private String title;
    private String body;
    private String image;
    /**
     * collect and favorite are plain ints; no range is enforced.
     */
    private int collect;
    private int favorite;

    public long getContentid() {
        return contentid;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImage() {
        return image;
    }

    public int getCollect() {
        return collect;
    }

    public int getFavorite() {
        return favorite;
    }
}
