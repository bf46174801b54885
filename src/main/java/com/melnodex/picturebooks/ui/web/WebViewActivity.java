/*
 * Shows one web page, taken from the "url" intent extra, in a WebView with JavaScript on and file
 * access off. The Back key steps back through the page history before it leaves the screen, and
 * the WebView is destroyed with the activity.
 */
package com.melnodex.picturebooks.ui.web;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.ui.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private String url;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
		webView=(WebView) findViewById(R.id.webView);

		url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url))
			finish();

		// File access is turned off; on API 16 and above, file URLs are also blocked from reaching
		// other files or other origins.
		webView.getSettings().setAllowFileAccess(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		// 不保存密码
		webView.getSettings().setSavePassword(false);
		// JS支持
		webView.getSettings().setJavaScriptEnabled(true);
		// Interface setting
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is history; only on the first page does the
		// default handling run.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the WebView's resources, then drops the reference.
		webView.destroy();
		webView=null;
	}

}
