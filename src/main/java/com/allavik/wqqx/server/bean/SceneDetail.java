/*
 * Read-only holder of one scene page's texts and links; every field is a string left exactly as
 * received.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A scene page.
 */
public class SceneDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String scene_id;
    private String subject;
    private String content;
    /**
     * Text, not a date; AppUtils.formatToString can turn a seconds-since-1970 value like this into
     * a readable time, and gives back a non-number unchanged.
     */
    private String ctime;
    private String image;
    private String author;
    private String avatar;
    private String linkurl;

    public String getScene_id() {
        return scene_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public String getImage() {
        return image;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLinkurl() {
        return linkurl;
    }
}
