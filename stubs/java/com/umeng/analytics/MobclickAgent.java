/*
 * Stand-in for the analytics service's SDK (com.umeng.analytics), which is not rebuilt here: the
 * page-session calls that the app makes record nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
