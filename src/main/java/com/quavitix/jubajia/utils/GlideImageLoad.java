package com.quavitix.jubajia.utils;

import android.content.Context;

/**
 * Picture loading for one context.
 */
public class GlideImageLoad {
    private final Context context;

    public GlideImageLoad(Context context) {
        this.context = context;
    }
}
