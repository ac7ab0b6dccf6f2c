/*
 * A serializable bean for one advert's title, image path and link, each a plain string with a
 * getter and a setter.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * An advert of the news slider.
 */
public class IndexAdItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values are stored exactly as given; nothing checks that filepath or link_url is a valid path
     * or URL.
     */
    private String advert_title;
    private String filepath;
    private String link_url;

    public String getAdvert_title() {
        return advert_title;
    }

    public void setAdvert_title(String advert_title) {
        this.advert_title = advert_title;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
