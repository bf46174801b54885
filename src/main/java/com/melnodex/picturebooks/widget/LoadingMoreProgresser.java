/*
 * Shows the looping loading_more_anim drawable, already running, as soon as the view is
 * constructed by any of its constructors.
 */
package com.melnodex.picturebooks.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnodex.picturebooks.R;

public class LoadingMoreProgresser extends AppCompatImageView {
    public LoadingMoreProgresser(Context context) {
        super(context);
        startLoadingAnimation();
    }

    public LoadingMoreProgresser(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        startLoadingAnimation();
    }

    public LoadingMoreProgresser(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startLoadingAnimation();
    }

    /**
     * Sets the image, then casts the resulting drawable to Animatable and starts it, so the
     * resource must produce an Animatable drawable or the cast throws. CENTER_INSIDE keeps the
     * whole image visible, scaling it down but never up.
     */
    private void startLoadingAnimation() {
        setImageResource(R.drawable.loading_more_anim);
        ((Animatable) getDrawable()).start();
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
