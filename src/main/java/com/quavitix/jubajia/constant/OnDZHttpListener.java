package com.quavitix.jubajia.constant;

import com.google.gson.JsonObject;

/**
 * The parsed answer of a request made through BaseActivity or BaseFragment.
 */
public interface OnDZHttpListener {
    void onSucceed(JsonObject jsonObject);

    void onFailed(JsonObject jsonObject);
}
