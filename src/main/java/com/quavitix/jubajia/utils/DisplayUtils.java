/*
 * Converts dp to whole pixels using the display density, rounding half up: 10 dp at density 1.5
 * gives 15.
 */
package com.quavitix.jubajia.utils;

import android.content.Context;

/**
 * Unit conversions.
 */
public class DisplayUtils {

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
