package com.quavitix.jubajia.constant;

import com.google.gson.JsonObject;

/**
 * The parsed answer of an upload; what tells several uploads apart.
 */
public interface OnDZHttpImgListener {
    void onSucceed(int what, JsonObject jsonObject);

    void onFailed(JsonObject jsonObject);
}
