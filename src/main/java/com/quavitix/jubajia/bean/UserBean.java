/*
 * A process-wide user session: one shared instance whose public fields are read and written
 * directly. It is loaded from and saved to the private "user" preferences file. readLocal and
 * saveToLocal use the same six keys. clear resets only memory, so a log-out must also call
 * saveToLocal to drop the stored session.
 */
package com.quavitix.jubajia.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in memory and in SharedPreferences.
 */
public class UserBean {
    private static final String PREFS = "user";
    private static final UserBean INSTANCE = new UserBean();
    public boolean loginOk;
    public String token = "";
    public String ry_token = "";
    public String nickname = "";
    public String head_image = "";
    public String wx_openid = "";

    public static UserBean getInstance() {
        return INSTANCE;
    }

    /**
     * Any missing key falls back to false or an empty string, matching the field defaults.
     */
    public void readLocal(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        loginOk = sp.getBoolean("loginOk", false);
        token = sp.getString("token", "");
        ry_token = sp.getString("ry_token", "");
        nickname = sp.getString("nickname", "");
        head_image = sp.getString("head_image", "");
        wx_openid = sp.getString("wx_openid", "");
    }

    public void saveToLocal(Context context) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("loginOk", loginOk)
                .putString("token", token)
                .putString("ry_token", ry_token)
                .putString("nickname", nickname)
                .putString("head_image", head_image)
                .putString("wx_openid", wx_openid)
                .apply();
    }

    public void clear() {
        loginOk = false;
        token = "";
        ry_token = "";
        nickname = "";
        head_image = "";
        wx_openid = "";
    }
}
