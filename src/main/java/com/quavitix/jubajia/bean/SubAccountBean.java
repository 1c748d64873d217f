package com.quavitix.jubajia.bean;

/**
 * A sub-account a post can be published under.
 */
public class SubAccountBean {
    private int id;
    private String name;
    private String img;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
