/*
 * Drives the main screen under Robolectric: switching tabs by tap and by swipe, the
 * press-back-twice exit, and the first-run popup that takes the child's sex and birthday. The
 * helpers synthesise touch drags, read the newest popup window and read which drawable resource
 * each tab icon was made from. Starting with a saved setting keeps the first-run popup out of the
 * tab and back tests.
 */
package com.melnodex.picturebooks.ui.main;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.BabySetting;
import com.melnodex.picturebooks.util.DensityUtil;
import com.melnodex.picturebooks.util.PrefUtil;
import com.melnodex.picturebooks.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Down, ten evenly spaced moves 100 ms apart, then up; a 400 px drag moves 40 px per step.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The drawable's source resource id, which tells the selected icon from the normal one.
     */
    private static int icon(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertPage(MainActivity activity, int page) {
        assertEquals(page, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(page == 0 ? R.drawable.ic_picture_book_selected : R.drawable.ic_picture_book_normal,
                icon(activity, R.id.iv_picture_book));
        assertEquals(page == 1 ? R.drawable.ic_me_selected : R.drawable.ic_me_normal, icon(activity, R.id.iv_me));
    }

    /**
     * A saved setting is the state in which the last test sees no new popup on start.
     */
    private static MainActivity startWithSetting() {
        PrefUtil.saveBabySetting(new BabySetting());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tabTapsAndSwipesSwitchPagesAndIcons() {
        MainActivity activity = startWithSetting();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main);

        activity.findViewById(R.id.rl_me).performClick();
        assertPage(activity, 1);
        activity.findViewById(R.id.ll_picture_book).performClick();
        assertPage(activity, 0);

        int w = pager.getWidth();
        // A swipe from 90% to 10% of the width moves to the next page; idling for a second lets
        // the page settle before the check.
        drag(pager, w * 0.9f, 100, w * 0.1f, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPage(activity, 1);
        drag(pager, w * 0.1f, 100, w * 0.9f, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPage(activity, 0);
    }

    @Test
    public void backOnceToastsTwiceWithinTwoSecondsQuits() {
        MainActivity activity = startWithSetting();

        // The first press only shows a toast; a second press soon after finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunPopupTakesSexAndBirthdayOnce() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The popup is shown from posted work, so the looper is run briefly before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        WheelView years = (WheelView) view.findViewById(R.id.year);
        WheelView months = (WheelView) view.findViewById(R.id.month);
        WheelView days = (WheelView) view.findViewById(R.id.day);
        Calendar then = Calendar.getInstance();
        then.add(Calendar.YEAR, -3);
        int year = then.get(Calendar.YEAR);
        // years from 20 back to this one, 3 back selected
        assertEquals(21, years.getListSize());
        // The list runs upward from twenty years back, so three years back sits at index 20 - 3 =
        // 17.
        assertEquals(17, years.getSelected());
        assertEquals(String.valueOf(year), years.getSelectedText());
        assertEquals(then.get(Calendar.MONTH), months.getSelected());

        // drag the month wheel to a month of another length: each item dragged down goes back one
        int month = months.getSelected() == Calendar.FEBRUARY ? Calendar.APRIL : Calendar.FEBRUARY;
        // A positive distance drags down and moves to earlier months; from index 5 to February (1)
        // the drag is four item heights.
        drag(months, 10, 100, 10, 100 + (months.getSelected() - month) * DensityUtil.dipToPx(activity, 36));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(month, months.getSelected());
        // The day wheel follows the chosen year and month.
        int length = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(length, days.getListSize());
        // The day index is clamped as in WheelView.refreshData, so day 31 becomes the last day of
        // the new month.
        int day = Math.min(then.get(Calendar.DAY_OF_MONTH), length);
        assertEquals(String.valueOf(day), days.getSelectedText());

        view.findViewById(R.id.tv_save_setting).performClick();
        // Saving without a sex shows a prompt and leaves the popup open.
        assertEquals(activity.getString(R.string.please_select_baby_sex), ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        view.findViewById(R.id.ll_girl).performClick();
        view.findViewById(R.id.tv_save_setting).performClick();
        assertFalse(popup.isShowing());
        assertEquals(activity.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        BabySetting saved = PrefUtil.getBabySetting();
        // A girl is saved as 1.
        assertEquals(1, saved.sex);
        // Local midnight of the chosen year, month and day.
        assertEquals(new GregorianCalendar(year, month, day).getTimeInMillis(), saved.timestamp);

        Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second start leaves the same latest popup, so no new popup was made once a setting
        // existed.
        assertEquals(popup, latestPopup());
    }
}
