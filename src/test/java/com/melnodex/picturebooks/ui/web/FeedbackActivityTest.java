/*
 * One Robolectric test of the feedback screen's submit button. With no active network it shows the
 * network toast, and with network but empty text it asks for content. With text it shows "反馈成功"
 * and finishes only after a short delay.
 */
package com.melnodex.picturebooks.ui.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.melnodex.picturebooks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void submitNeedsNetworkAndTextThenThanksAndCloses() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be put back at the second step.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals("当前网络不可用，请稍后重试。", ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(network);
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.feedback_suggestion_edit)).setText("more books");
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Right after the success toast the activity is still open; finishing is posted for later.
        assertFalse(activity.isFinishing());
        // Advancing the main looper 100 ms runs the posted finish, so the delay is at most 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
