/*
 * Holder of one scene list row: an id, a subject, a full picture, a thumbnail and a size. Most
 * fields have setters, so rows can also be built or adjusted in code, while image has only a
 * getter.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A row of the scene lists.
 */
public class SceneItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String scene_id;
    private String subject;
    private String image;
    private String image_thumb;
    /**
     * Both size values start at 0 when never set, so a ratio such as height / width needs a check
     * before use.
     */
    private int width;
    private int height;

    public String getScene_id() {
        return scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getImage() {
        return image;
    }

    public String getImage_thumb() {
        return image_thumb;
    }

    public void setImage_thumb(String image_thumb) {
        this.image_thumb = image_thumb;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
