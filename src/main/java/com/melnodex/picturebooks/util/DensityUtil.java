/*
 * Converts density-independent sizes to pixels and reads the system status bar height.
 */
package com.melnodex.picturebooks.util;

import android.content.Context;

public class DensityUtil {

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds positive sizes to the nearest pixel: 18 dip at
        // density 1.33 gives 23.94, then 24.44, then 24.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * 0 when the system defines no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
