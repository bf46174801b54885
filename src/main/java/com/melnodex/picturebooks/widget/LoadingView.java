/*
 * Works like the more-loading indicator above, but on the platform ImageView and with the
 * loading_anim drawable, started from every constructor.
 */
package com.melnodex.picturebooks.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnodex.picturebooks.R;

public class LoadingView extends ImageView {
    public LoadingView(Context context) {
        super(context);
        startLoadingAnimation();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        startLoadingAnimation();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startLoadingAnimation();
    }

    /**
     * The drawable from loading_anim must be Animatable for the cast and start to succeed;
     * CENTER_INSIDE scales it down to fit and never enlarges it.
     */
    private void startLoadingAnimation() {
        setImageResource(R.drawable.loading_anim);
        ((Animatable) getDrawable()).start();
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
