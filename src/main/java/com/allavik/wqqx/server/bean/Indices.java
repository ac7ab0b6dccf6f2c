/*
 * Plain holder for one life index: five text fields filled one by one through setters and read
 * through getters with no checks, so any field left unset stays null. Being Serializable, it can
 * be written out and read back whole.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A life index as queryWeather stores it under "indices" plus the area id.
 */
public class Indices implements Serializable {

    /**
     * Kept at 1 so stored copies stay readable; changing it makes earlier stored copies fail to
     * load.
     */
    private static final long serialVersionUID = 1L;

    private String key;
    private String name;
    private String brief;
    private String level;
    private String content;

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
