/*
 * Mutable news category with a text id and a title; the id is the kind of value
 * AppSetting.mCategoryList joins with commas to record the chosen categories.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A news category.
 */
public class ZixunCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String category_id;
    private String title;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
