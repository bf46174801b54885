/*
 * Shows short toasts through one shared Toast, so a new message replaces the one on screen instead
 * of queuing behind it.
 */
package com.melnodex.picturebooks.util;

import android.widget.Toast;

import com.melnodex.picturebooks.App;

public class ToastUtil {
    /**
     * Created lazily with the application context and kept for the life of the process.
     */
    private static Toast toast;

    public static void showText(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT);
        } else {
            // Reusing the existing Toast updates its text in place.
            toast.setText(text);
        }
        toast.show();
    }

    public static void showResId(int resId) {
        if (toast == null) {
            toast = Toast.makeText(App.getContext(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }
}
