package com.quavitix.jubajia.ui.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonParser;
import com.just.agentweb.AgentWeb;
import com.quavitix.jubajia.application.BaseApplication;

/**
 * The bridge that H5 pages reach as "android": a page pays with WeChat through it.
 */
public class MJavascriptInterface {
    private final AgentWeb agentWeb;
    private final Activity activity;

    public MJavascriptInterface(AgentWeb agentWeb, Activity activity) {
        this.agentWeb = agentWeb;
        this.activity = activity;
    }

    @JavascriptInterface
    public void wecatPay(String json) {
        BaseApplication.getInstance().wecatPay(JsonParser.parseString(json).getAsJsonObject());
    }
}
