package com.quavitix.jubajia.ui.video;

import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

/**
 * Names a video's cache file by its address without the query, so a changing token does not
 * cache the same video twice.
 */
public class MyFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getHost() + uri.getPath();
        return Integer.toHexString(path.hashCode()) + "_" + uri.getLastPathSegment();
    }
}
