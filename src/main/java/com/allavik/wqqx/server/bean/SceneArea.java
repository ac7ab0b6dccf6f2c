/*
 * Read-only id and label pair; the id stays text, so it is handed back exactly as received rather
 * than as a number.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * An area the scene list can be filtered by.
 */
public class SceneArea implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
