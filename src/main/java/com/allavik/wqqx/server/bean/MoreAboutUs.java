/*
 * Read-only pair of texts; with private fields, no setters and no constructor, only reflection or
 * deserialization can fill them, and both are null otherwise.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * The about page.
 */
public class MoreAboutUs implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String body;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
