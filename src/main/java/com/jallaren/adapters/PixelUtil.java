/*
 * Converts dp to pixels and rounds half up, e.g. 10 dp at density 2.75 gives 27.5 + 0.5, which is
 * 28.
 */
package com.jallaren.adapters;

import android.content.Context;

public class PixelUtil {
    public static int dipToPx(int dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
