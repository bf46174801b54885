/*
 * Plays a short follow animation: an icon drawn from the source view's window position rises and
 * fades, then vanishes. playFollowAnimation reads the position and builds the icon, animateFollow
 * adds a new full-screen overlay on the decor view, places the icon with positionView and runs a
 * translate-plus-alpha set. Once the animation ends, the icon is hidden and its overlay is removed
 * in a posted step. Each call owns its own overlay, so several animations can run at once.
 */
package com.melnodex.picturebooks.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnodex.picturebooks.R;

public class FollowAnimUtil {

    public static void playFollowAnimation(Activity activity, View sourceView) {
        int[] location = new int[2];
        // Window coordinates are used because the overlay fills the decor view, whose top-left is
        // the window's origin, so they serve as margins directly.
        sourceView.getLocationInWindow(location);
        ImageView animView = new ImageView(activity);
        animView.setImageResource(R.drawable.ic_follow);
        animateFollow(activity, animView, location);
    }

    // Adds a full-screen layer on top of the window's decor view
    public static ViewGroup addOverlayLayer(Activity activity) {
        // The decor view is the window's root, so the overlay drawn in it covers the activity's
        // whole content.
        final ViewGroup windowLayer = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout overlayLayer = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        overlayLayer.setLayoutParams(lp);
        // Every overlay gets this same fixed id.
        overlayLayer.setId(Integer.MAX_VALUE);
        windowLayer.addView(overlayLayer);
        return overlayLayer;
    }

    public static View positionView(Activity activity, View view, int[] pos) {
        int x = pos[0];
        int y = pos[1];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8dp shift is converted to pixels and added to each coordinate; for example, a source
        // at (120, 400) with 8dp equal to 24px places the icon at margins (144, 424).
        lp.leftMargin = x + DensityUtil.dipToPx(activity, 8.0F);
        lp.topMargin = y + DensityUtil.dipToPx(activity, 8.0F);
        view.setLayoutParams(lp);
        return view;
    }

    public static void animateFollow(Activity activity, final View view, int[] pos) {
        final ViewGroup overlayLayer = addOverlayLayer(activity);
        // A fresh overlay is added on every call, so each animated icon sits alone in its own
        // layer, which is removed when the animation ends.
        overlayLayer.addView(view);
        positionView(activity, view, pos);

        long duration = 500;
        // Moves the icon up by 100dp converted to pixels, speeding up over the course of the
        // animation.
        TranslateAnimation animTranslate = new TranslateAnimation(0, 0, 0, -DensityUtil.dipToPx(activity, 100.0F));
        animTranslate.setInterpolator(new AccelerateInterpolator());
        animTranslate.setRepeatCount(0);

        // Fades from fully opaque to fully transparent over the same span as the rise.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setRepeatCount(0);

        // Passing false lets each child keep its own interpolator, so only the translation
        // accelerates.
        AnimationSet animationSet = new AnimationSet(false);
        // The view is not kept at its faded, raised end state, so it would reappear at its start
        // position without the GONE set in onAnimationEnd.
        animationSet.setFillAfter(false);
        animationSet.addAnimation(animTranslate);
        animationSet.addAnimation(alphaAnimation);
        // The set's duration is pushed to both children, so the rise and fade each take 500 ms.
        animationSet.setDuration(duration);

        view.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Keeps the icon visible while it moves.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                // Posted, as the decor view may still be drawing its children.
                overlayLayer.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) overlayLayer.getParent()).removeView(overlayLayer);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
