package com.melnodex.picturebooks.ui.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.c.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private AlertDialog startFresh(SplashActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeingStoresConsentAndOpensMainWithTwoTabs() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        startFresh(activity).findViewById(R.id.btn_ok).performClick();

        assertTrue(PrefUtil.isPrivacyAdmitted());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter().getCount());
    }

    @Test
    public void cancellingFinishesWithoutConsent() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        startFresh(activity).findViewById(R.id.btn_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(PrefUtil.isPrivacyAdmitted());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
