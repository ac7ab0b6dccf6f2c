/*
 * Has no fields of its own, so an instance carries nothing beyond its type.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * The answer of the pin code requests; nothing reads its fields.
 */
public class PinCode implements Serializable {

    private static final long serialVersionUID = 1L;
}
