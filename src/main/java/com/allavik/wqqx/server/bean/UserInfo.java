/*
 * Read-only nickname and avatar, the same two display fields LoginInfo has setters for.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * The user as the update answer gives it.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nickname;
    private String avatar;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
