package com.quavitix.jubajia.bean;

/**
 * A chat user as the server sends it.
 */
public class RongUserInfo {
    private String ry_id;
    private String nickname;
    private String head_image;

    public String getRy_id() {
        return ry_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_image() {
        return head_image;
    }
}
