/*
 * Read-only category with a numeric id, a title and an icon address; unlike ZixunCategory its id
 * is an int, so an absent id reads as 0.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A public-service category.
 */
public class ServiceCategoryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int category_id;
    private String title;
    private String icon_url;

    public int getCategory_id() {
        return category_id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
