/*
 * Drives the splash screen under Robolectric through its first-run consent dialog and through its
 * later start, which shows no dialog. Each dialog test builds the activity and lets the main
 * looper run so the dialog is showing. It then acts on the dialog. Agreeing stores consent and
 * starts MainActivity. Cancelling finishes the splash without starting anything. Each highlighted
 * link opens its page in a way that depends on the App instance's channel field. Consent is kept
 * in PrefUtil, so the last test stores it before building the activity to take the timed path
 * instead.
 */
package com.melnodex.picturebooks.ui.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.util.PrefUtil;
import com.melnodex.picturebooks.util.PrivacyUtil;
import com.melnodex.picturebooks.ui.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs queued main-looper work first, so anything the activity posted at start, such as
     * showing the dialog, has run before the latest dialog is fetched. It fails at once if that
     * dialog is not showing, so callers can click its buttons directly.
     */
    private AlertDialog consentDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeingStoresConsentAndOpensMainWithTwoTabs() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        consentDialog().findViewById(R.id.btn_ok).performClick();

        // After agreeing, consent must be stored and the splash must finish. The intent it started
        // must name MainActivity.
        assertTrue(PrefUtil.isPrivacyAdmitted());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is replayed into a real MainActivity so that its setup runs as on a
        // launch. The pager's adapter count of 2 stands for the two tabs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter().getCount());
    }

    @Test
    public void cancellingFinishesWithoutConsent() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        consentDialog().findViewById(R.id.btn_cancel).performClick();

        // Cancelling must finish the splash and store no consent. A null next intent shows that no
        // screen was started.
        assertTrue(activity.isFinishing());
        assertFalse(PrefUtil.isPrivacyAdmitted());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachDialogLinkOpensItsPolicyPage() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        TextView text = (TextView) consentDialog().findViewById(R.id.tv_privacy_policy);
        Spanned spanned = (Spanned) text.getText();
        // Each row holds the highlighted text to find in the dialog text, the URL the link must
        // carry, and the title expected on the in-app web page.
        String[][] pages = {
                {activity.getString(R.string.privacy_policy_highlight), PrivacyUtil.getPrivacyPolicyUrl(activity), "隐私政策"},
                {activity.getString(R.string.user_policy_highlight), PrivacyUtil.getUserPolicyUrl(activity), "用户协议"},
                {activity.getString(R.string.child_protect), PrivacyUtil.getPrivacyGuideUrl(activity), "儿童个人信息保护指引"}};
        // There must be exactly three clickable spans in the whole text, one per row.
        assertEquals(3, spanned.getSpans(0, spanned.length(), ClickableSpan.class).length);
        for (String channel : new String[]{"official", "bbk"}) {
            // The channel is set by reflection before each round, so the same spans are clicked
            // under both channels. The round passes only if the span reads the channel when it is
            // clicked.
            ReflectionHelpers.setField(App.getInstance(), "channel", channel);
            for (String[] page : pages) {
                // The span is located by the position of its highlighted text. For example, text
                // found at index 12 with length 4 must yield one span whose start is exactly 12.
                int start = spanned.toString().indexOf(page[0]);
                ClickableSpan[] spans = spanned.getSpans(start, start + page[0].length(), ClickableSpan.class);
                assertEquals(1, spans.length);
                assertEquals(start, spanned.getSpanStart(spans[0]));
                spans[0].onClick(text);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Under "bbk" the link must send a plain ACTION_VIEW for the URL. Under "official"
                // it must open WebViewActivity with the URL and title as extras.
                if (channel.equals("bbk")) {
                    assertEquals(Intent.ACTION_VIEW, next.getAction());
                    assertEquals(Uri.parse(page[1]), next.getData());
                } else {
                    assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
                    assertEquals(page[1], next.getStringExtra("url"));
                    assertEquals(page[2], next.getStringExtra("title"));
                }
            }
        }
    }

    @Test
    public void laterStartOpensMainAfterTwoSecondsWithoutDialog() {
        // Consent is stored before the activity exists, so no dialog appears and the splash waits
        // on a timer instead.
        PrefUtil.setPrivacyAdmitted();
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        // 1990 ms is 10 ms short of the 2000 ms delay, so nothing is shown or started yet. The
        // next 10 ms reach exactly 2000 ms, and MainActivity must then be started and the splash
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
