/*
 * Wraps the JzvdStd player so every URL given to setUp is swapped for the local caching proxy's
 * URL before playback, letting the proxy serve and store the video.
 */
package com.quavitix.jubajia.ui.video;

import android.content.Context;
import android.util.AttributeSet;

import com.quavitix.jubajia.application.BaseApplication;

import cn.jzvd.JzvdStd;

/**
 * The app's player: every address is played through the cache proxy.
 */
public class MyVideoPlayer extends JzvdStd {

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUp(String url, String title, int screen) {
        // The proxy comes from BaseApplication for this view's context; title and screen pass
        // through unchanged.
        super.setUp(BaseApplication.getProxy(getContext()).getProxyUrl(url), title, screen);
    }
}
