/*
 * A Scroller for a ViewPager whose page turns always take the same time.
 */
package com.melnodex.picturebooks.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Gives the ViewPager's page turns a fixed duration, whatever the distance.
 */
public class PagerScroller extends Scroller {

    /**
     * Milliseconds.
     */
    private static final int DURATION = 600;

    public PagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored, so short and long turns both last 600 ms.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
