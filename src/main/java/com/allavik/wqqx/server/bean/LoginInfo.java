/*
 * Mutable holder of the signed-in user's id, type and display data, filled through setters and
 * Serializable so it can be saved and restored as one object.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * The signed-in user, as the login answers give it and the app start restores it.
 */
public class LoginInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The numeric fields start at 0 until set, so 0 is what a never-filled instance reports for id
     * and type.
     */
    private int userid;
    private int type;
    private String username;
    private String nickname;
    private String avatar;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
