/*
 * Read-only holder of one push message; every field, the date included, stays text exactly as it
 * arrives, so any formatting is left to the screen that shows it.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A push message page.
 */
public class PushDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String date;
    private String from;
    private String filepath;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getFrom() {
        return from;
    }

    public String getFilepath() {
        return filepath;
    }
}
