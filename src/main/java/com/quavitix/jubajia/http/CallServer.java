/*
 * A lazily built singleton wrapping one NoHttp request queue that runs three requests at a time.
 * add queues a request under the caller's what code, and cancelBySign cancels the requests tagged
 * with the given sign.
 */
package com.quavitix.jubajia.http;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * The app's one request queue.
 */
public class CallServer {
    private static CallServer sInstance;
    private final RequestQueue mRequestQueue;

    private CallServer() {
        mRequestQueue = NoHttp.newRequestQueue(3);
    }

    /**
     * Synchronized so that two threads calling first at the same moment cannot build two queues.
     */
    public static synchronized CallServer getInstance() {
        if (sInstance == null) {
            sInstance = new CallServer();
        }
        return sInstance;
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        mRequestQueue.add(what, request, listener);
    }

    public void cancelBySign(Object sign) {
        mRequestQueue.cancelBySign(sign);
    }
}
