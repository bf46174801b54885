/*
 * One Robolectric test of WebViewActivity. The activity loads the "url" extra, and the back key
 * steps back through web history while there is any, then closes. With no url the activity
 * finishes as soon as it is set up.
 */
package com.melnodex.picturebooks.ui.web;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.melnodex.picturebooks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Down and up are both sent, as a real key press does, so the test passes whichever event the
     * activity handles.
     */
    private static void pressBack(WebViewActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsTheGivenUrlBackWalksHistoryAndNoUrlCloses() {
        String url = "http://127.0.0.1/policy.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertEquals(url, web.getLastLoadedUrl());

        // the page, then a link followed in it
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(url + "#next");
        // With two history entries the first back calls goBack once and the activity stays open.
        pressBack(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The shadow's goBack dropped the last entry, so only one is left and no back step
        // remains. The count stays at 1 and the activity finishes instead.
        pressBack(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());

        // Set up with no intent extras, so there is no url.
        assertTrue(Robolectric.setupActivity(WebViewActivity.class).isFinishing());
    }
}
