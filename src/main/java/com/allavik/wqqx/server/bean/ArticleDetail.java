/*
 * A serializable bean with an article's text, images, counts and the current user's flags; since
 * the field names are the JSON keys, renaming one changes which key it holds.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * An article of the news list or its detail page (also a service detail); fields are the JSON keys.
 */
public class ArticleDetail implements Serializable {

    /**
     * Fixed at 1 so saved instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private long contentid;
    private String title;
    private String subtitle;
    private String author;
    private String image;
    private String image_thumb;
    /**
     * ctime is kept as the answer's text; nothing here parses it into a date.
     */
    private String ctime;
    /**
     * linkurl and body have getters but no setters, so they are filled only without setters, e.g.
     * by deserialization.
     */
    private String linkurl;
    private String body;
    private int category;
    private int collect;
    private int favorite;
    /**
     * The user's flags are ints, not booleans; is_favorite has no setter.
     */
    private int is_collect;
    private int is_favorite;

    public long getContentid() {
        return contentid;
    }

    public void setContentid(long contentid) {
        this.contentid = contentid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_thumb() {
        return image_thumb;
    }

    public void setImage_thumb(String image_thumb) {
        this.image_thumb = image_thumb;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public String getBody() {
        return body;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getIs_favorite() {
        return is_favorite;
    }
}
