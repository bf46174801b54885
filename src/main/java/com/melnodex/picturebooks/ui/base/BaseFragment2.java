/*
 * Wraps a subclass's content view in a FrameLayout that is built once and returned again by later
 * onCreateView calls. Progress and load-error overlays are added into that frame on first show,
 * and only their visibility changes afterwards. The context field is set only in
 * onActivityCreated, so show calls made earlier do nothing. Both error methods share one
 * errorView: whichever runs first fixes its size and margins, and taps on it call the onRetry
 * hook.
 */
package com.melnodex.picturebooks.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.util.DensityUtil;

public class BaseFragment2 extends BaseFragment {
    protected Context context;
    private View progressView;
    private View errorView;
    /**
     * Root view handed out by onCreateView; holds the content view first, with overlays added on
     * top of it.
     */
    private FrameLayout fl_baseView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
    }

    protected void showProgress() {
        // Until onActivityCreated has run, context is null and this call neither inflates nor
        // shows anything.
        if (progressView == null && context != null) {
            progressView = LayoutInflater.from(context).inflate(R.layout.view_progress, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtil.getStatusBarHeight(context);
            params.gravity = Gravity.CENTER;
            // addView without params uses these, so the indicator is centered in the frame and
            // pushed down by the status bar height.
            progressView.setLayoutParams(params);
            fl_baseView.addView(progressView);
        } else if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the whole frame, covering the content.
     */
    protected void showLoadError() {
        if (errorView == null && context != null) {
            errorView = LayoutInflater.from(context).inflate(R.layout.view_load_error, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fl_baseView.addView(errorView, params);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        } else if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void showLoadErrorBetween(View top, View bottom) {
        if (errorView == null && context != null) {
            errorView = LayoutInflater.from(context).inflate(R.layout.view_load_error, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Margins are in the frame's own coordinates with no status bar offset, so top and
            // bottom should be laid-out direct children of the frame. Example: frame height 1000
            // and bottom top 900 give bottomMargin 100.
            if (top != null) {
                params.topMargin = top.getBottom();
            }
            if (bottom != null) {
                params.bottomMargin = fl_baseView.getHeight() - bottom.getTop();
            }
            {
                fl_baseView.addView(errorView, params);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetry();
                    }
                });
            }
        } else if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    protected void onRetry() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view made again (a pager page that comes back) is the same frame, so its content and
        // overlays stay as they were.
        if (fl_baseView == null) {
            fl_baseView = (FrameLayout) inflater.inflate(R.layout.fragment_base_view, null);
            // Subclasses must override createContentView to return a view, because a null child
            // cannot be added to a ViewGroup.
            fl_baseView.addView(createContentView(inflater, savedInstanceState));
        }
        return fl_baseView;
    }

    /**
     * 子类使用这个函数实现显示自己的view
     */
    public View createContentView(LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        // Default supplies no content.
        return null;
    }

}
