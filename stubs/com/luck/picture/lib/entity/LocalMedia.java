/*
 * Stand-in for PictureSelector (the device's gallery; no usable build is served): a picked file.
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final int width;
    private final int height;
    private String compressPath;
    /**
     * Never set in this stub, so it stays false and compressPath stays null.
     */
    private boolean compressed;

    public LocalMedia(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
