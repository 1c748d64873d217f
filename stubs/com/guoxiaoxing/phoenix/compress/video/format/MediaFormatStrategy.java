/*
 * Stand-in for the Phoenix video compressor (not served): the output size a transcode aims at.
 */
package com.guoxiaoxing.phoenix.compress.video.format;

public class MediaFormatStrategy {
    public final int width;
    public final int height;

    MediaFormatStrategy(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
