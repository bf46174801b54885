/*
 * Gives activities a shared context field, a window-alpha setter and two overlays, a progress
 * indicator and a load-error panel. Each overlay is inflated on its first show, added straight
 * onto the window's decor view, and afterwards only switched between VISIBLE and GONE. The error
 * panel's margins are computed once, when it is created, so later calls reuse that first
 * placement. Tapping the panel calls the onRetry hook that subclasses override.
 */
package com.melnodex.picturebooks.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.util.DensityUtil;

public class BaseActivity extends AppCompatActivity {

    protected Context context;
    private View progressView;
    private View errorView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned here, so subclasses must call super.onCreate before using context.
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 设置activity透明度
     */
    protected void setWindowAlpha(float alpha) {
        // Changes to these attributes take effect only once they are handed back through
        // setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    protected void showProgress() {
        if (progressView == null) {
            progressView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The decor view also spans the status bar, so this margin pushes the centered
            // indicator down by the status bar height.
            params.topMargin = DensityUtil.getStatusBarHeight(this);
            params.gravity = Gravity.CENTER;
            ((ViewGroup) getWindow().getDecorView()).addView(progressView, params);
        } else {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Both views must already be laid out, since getBottom and getTop are relative to each view's
     * parent. Status bar height is added to move into decor-view space. Example: top bottom 120
     * and status bar 60 give topMargin 180; screen 1920 and bottom top 1700 give bottomMargin 1920
     * - 1700 - 60 = 160.
     */
    protected void showLoadErrorBetween(View top, View bottom) {
        if (errorView == null) {
            errorView = LayoutInflater.from(this).inflate(R.layout.view_load_error, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (top != null) {
                params.topMargin = top.getBottom() + App.getStatusBarHeight();
            } else {
                params.topMargin = App.getStatusBarHeight();
            }
            if (bottom != null) {
                params.bottomMargin = App.getScreenHeight() - bottom.getTop() - App.getStatusBarHeight();
            }
            {
                ViewGroup content = (ViewGroup) getWindow().getDecorView();
                content.addView(errorView, params);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetry();
                    }
                });
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void showLoadErrorBelow(int topViewId) {
        // If the id is not in the layout, findViewById returns null and the panel starts just
        // below the status bar.
        showLoadErrorBetween(findViewById(topViewId), null);
    }

    protected void hideLoadError() {
        // Hidden panels stay attached, so the next show reuses the margins from their creation.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    protected void onRetry() {
    }

}
