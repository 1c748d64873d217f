package com.quavitix.jubajia.bean;

/**
 * One cell of the release grid: a picked video (type 1) or picture (type 2); no path is the add
 * cell.
 */
public class ReleaseBean {
    private int type;
    private String path;

    public ReleaseBean() {
    }

    public ReleaseBean(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
