package com.quavitix.jubajia.utils;

/**
 * The WeChat result event: type 2 is a share that went through.
 */
public class WeiXin {
    private int type;

    public WeiXin(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
