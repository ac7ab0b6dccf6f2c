/*
 * Read-only list row that points at a push message by id, with its title and file path.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A row of the push message list.
 */
public class PushItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A long, so ids past the int range fit; 0 when absent.
     */
    private long push_content_id;
    private String title;
    private String filepath;

    public long getPush_content_id() {
        return push_content_id;
    }

    public String getTitle() {
        return title;
    }

    public String getFilepath() {
        return filepath;
    }
}
