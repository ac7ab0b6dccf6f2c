/*
 * Mutable holder of one weather warning, filled by setters and read by getters with no checks;
 * being Serializable, a list of warnings can be stored and restored whole.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A weather warning as queryWeather stores it under "warning" plus the area id.
 */
public class WarnItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String title;
    /**
     * Text as received, never parsed into a date here.
     */
    private String publicTime;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublicTime() {
        return publicTime;
    }

    public void setPublicTime(String publicTime) {
        this.publicTime = publicTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
