/*
 * Stand-in for the Shanyan one-key login SDK (a sign-in service, not served): init answers with a
 * code; one-key login is not available here.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.listener.InitListener;

public class OneKeyLoginManager {
    public static final int CODE_UNAVAILABLE = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        listener.getInitStatus(CODE_UNAVAILABLE, "{\"innerDesc\":\"one-key login is not available\",\"appId\":\"" + appId + "\"}");
    }
}
