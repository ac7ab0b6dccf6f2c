/*
 * Has no fields, so an instance holds nothing but its type.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * The version answer; nothing reads its fields.
 */
public class Version implements Serializable {

    private static final long serialVersionUID = 1L;
}
