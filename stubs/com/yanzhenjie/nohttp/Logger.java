/*
 * Replacement for NoHttp (not served): switches the request log on or off.
 */
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    static void d(String message) {
        if (debug) {
            Log.d("NoHttp", message);
        }
    }
}
