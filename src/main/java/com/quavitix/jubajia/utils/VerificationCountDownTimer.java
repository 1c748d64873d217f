package com.quavitix.jubajia.utils;

import android.os.CountDownTimer;

/**
 * A count-down whose first start is recorded: curMillis holds when it was, and FLAG_FIRST_IN is
 * cleared from then on.
 */
public class VerificationCountDownTimer extends CountDownTimer {
    public static boolean FLAG_FIRST_IN = true;
    public static long curMillis = 0;

    public VerificationCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void timerStart(boolean first) {
        if (first) {
            curMillis = System.currentTimeMillis();
            FLAG_FIRST_IN = false;
        }
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
    }
}
