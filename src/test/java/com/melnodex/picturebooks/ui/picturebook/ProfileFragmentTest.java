/*
 * Exercises the profile page of MainActivity: the baby-setting header and its edit popup, the
 * favourites and play-record lists with their counts, and the reporting of a book replayed from a
 * record. Each test seeds state first, a BabySetting through PrefUtil and rows through the DAO
 * session from App, then opens MainActivity on the profile tab so the page is built from that
 * data. After data changes, tests drive the ActivityController through pause, stop, restart, start
 * and resume, as on returning from another screen, and idle the main looper before reading views.
 * Tests that use the stub BookServer stop it in tearDown.
 */
package com.melnodex.picturebooks.ui.picturebook;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.TestSupport;
import com.melnodex.picturebooks.model.BabySetting;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.model.PictureBookFollow;
import com.melnodex.picturebooks.model.PictureBookRecord;
import com.melnodex.picturebooks.util.PrefUtil;
import com.melnodex.picturebooks.ui.follow.PictureBookFollowActivity;
import com.melnodex.picturebooks.ui.follow.PictureBookRecordActivity;
import com.melnodex.picturebooks.ui.main.MainActivity;
import com.melnodex.picturebooks.ui.picturebook.detail.PictureBookPlayActivity;
import com.melnodex.picturebooks.widget.SimpleCalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, so a server started by one test does not carry into the next.
        TestSupport.stopServer();
    }

    private static void idle() {
        // Runs all due main-looper tasks, so work posted by clicks or lifecycle calls has taken
        // effect before assertions read views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity with a stored baby setting, on its profile page. */
    private static ActivityController<MainActivity> openProfile(int sex, long birthday) {
        // The setting is saved before the activity is built, so the header is filled from it. The
        // click on rl_me switches to the profile page, and idling lets that switch finish.
        BabySetting setting = new BabySetting();
        setting.sex = sex;
        setting.timestamp = birthday;
        PrefUtil.saveBabySetting(setting);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rl_me).performClick();
        idle();
        return controller;
    }

    private static String text(MainActivity activity, int id) {
        // Assumes the id names a TextView in the activity's current layout; the cast fails
        // otherwise.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawable(View view, int id) {
        // Returns the resource id the ImageView's drawable was created from, as recorded by
        // Robolectric's shadow, so icons are compared by id rather than by pixels.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void headerShowsSettingAndAvatarEditsIt() {
        // GregorianCalendar months are zero-based, so month 4 is May and the header must read
        // 2022年5月6日.
        long birthday = new GregorianCalendar(2022, 4, 6).getTimeInMillis();
        // Sex 0 is shown with the boy label; sex 1, chosen below, is shown with the girl label.
        MainActivity activity = openProfile(0, birthday).get();
        assertEquals("男孩", text(activity, R.id.tv_sex));
        assertEquals("2022年5月6日", text(activity, R.id.tv_age));

        activity.findViewById(R.id.iv_sex).performClick();
        // The popup is fetched from the application shadow rather than the activity's views. For
        // sex 0 its boy icon is selected, and its calendar starts at the stored birthday.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        assertEquals(R.drawable.ic_boy_selected, drawable(view, R.id.iv_boy));
        assertEquals(R.drawable.ic_girl_normal, drawable(view, R.id.iv_girl));
        SimpleCalendarView calendar = (SimpleCalendarView) view.findViewById(R.id.scv_birtyday);
        assertEquals(birthday, calendar.getSelectedDate().getTime());

        // Picking girl and then saving must update the header text and avatar and write sex 1,
        // while keeping the stored birthday unchanged.
        view.findViewById(R.id.ll_girl).performClick();
        view.findViewById(R.id.tv_save_setting).performClick();
        assertEquals("女孩", text(activity, R.id.tv_sex));
        // The avatar is looked up from the decor view because the drawable helper takes a View,
        // not an activity.
        assertEquals(R.drawable.ic_girl_avatar, drawable(activity.getWindow().getDecorView(), R.id.iv_sex));
        assertEquals(1, PrefUtil.getBabySetting().sex);
        assertEquals(birthday, PrefUtil.getBabySetting().timestamp);

        // a pick closed without saving is dropped
        activity.findViewById(R.id.iv_sex).performClick();
        // Each step fetches the newest popup: pick boy, close without saving, reopen and save at
        // once. Sex stays 1, so the closed popup's pick is not carried into the reopened one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_boy).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_dialog_close).performClick();
        activity.findViewById(R.id.iv_sex).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_save_setting).performClick();
        assertEquals(1, PrefUtil.getBabySetting().sex);
    }

    private static PictureBook book(String id, String name) {
        // Builds a minimal book with a fixed album; only the id and name vary between uses.
        PictureBook book = new PictureBook();
        book.id = id;
        book.name = name;
        book.album = "Animals";
        return book;
    }

    @Test
    public void listsShowNewestFirstWithCountsAndOpenScreens() {
        ActivityController<MainActivity> controller = openProfile(0, 0);
        MainActivity activity = controller.get();
        // With no rows, the titles carry no count and both empty images are visible.
        assertEquals("我的收藏", text(activity, R.id.tv_my_follow));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_follow_empty).getVisibility());
        assertEquals("播放记录", text(activity, R.id.tv_record));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_record_empty).getVisibility());

        for (int i = 1; i <= 2; i++) {
            PictureBookFollow follow = new PictureBookFollow();
            follow.setPictureBook(book(String.valueOf(i), "follow " + i));
            // Timestamps 1 and 2 make book 2 the newer favourite, so it must be the first row.
            follow.setTimestamp(i);
            App.getDaoSession().getPictureBookFollowDao().insert(follow);
        }
        PictureBookRecord record = new PictureBookRecord();
        record.setPictureBook(book("7", "record 7"));
        // The record has no timestamp set and is the only record row.
        App.getDaoSession().getPictureBookRecordDao().insert(record);
        // back from another screen
        controller.pause().stop().restart().start().resume();
        // Idling after the resume lets any reload posted by the page finish before the counts are
        // read.
        idle();

        // Once rows exist, the count appears in brackets; two favourites give 我的收藏(2). The empty
        // images are then gone.
        assertEquals("我的收藏(2)", text(activity, R.id.tv_my_follow));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_follow_empty).getVisibility());
        assertEquals("播放记录(1)", text(activity, R.id.tv_record));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_record_empty).getVisibility());
        RecyclerView follows = (RecyclerView) activity.findViewById(R.id.rv_my_follow);
        // Child 0 is the newest favourite (timestamp 2) and child 1 the older one.
        assertEquals("follow 2", ((TextView) follows.getChildAt(0).findViewById(R.id.tv_follow)).getText().toString());
        assertEquals("follow 1", ((TextView) follows.getChildAt(1).findViewById(R.id.tv_follow)).getText().toString());

        // Tapping a favourite opens the play screen with the book serialised under pictureBook and
        // from set to favor.
        follows.getChildAt(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureBookPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", ((PictureBook) play.getSerializableExtra("pictureBook")).id);
        assertEquals("favor", play.getStringExtra("from"));
        ((RecyclerView) activity.findViewById(R.id.rv_record)).getChildAt(0).performClick();
        // The single record row opens book 7.
        assertEquals("7", ((PictureBook) shadowOf(activity).getNextStartedActivity().getSerializableExtra("pictureBook")).id);

        // The more buttons open the full lists and pass every row in the list extra: two
        // favourites, then one record.
        activity.findViewById(R.id.iv_follow_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureBookFollowActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(2, ((List<?>) more.getSerializableExtra("list")).size());
        activity.findViewById(R.id.iv_record_more).performClick();
        more = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureBookRecordActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1, ((List<?>) more.getSerializableExtra("list")).size());
    }

    @Test
    public void bookPlayedFromARecordIsReportedAndListedFirstOnReturn() throws Exception {
        final BookServer server = TestSupport.startServer();
        // Every media source reports a 5000 ms duration, so playback can start on Robolectric's
        // player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        for (String id : new String[]{"1001", "1002"}) {
            PictureBook book = book(id, "record " + id);
            book.pid = 101;
            PictureBookRecord record = new PictureBookRecord();
            record.setPictureBook(book);
            // Timestamps equal to the ids make 1002 the newer record, shown first. Clicking child
            // 1 therefore opens 1001.
            record.setTimestamp(Long.parseLong(id));
            App.getDaoSession().getPictureBookRecordDao().insert(record);
        }
        ActivityController<MainActivity> main = openProfile(0, 0);
        RecyclerView records = (RecyclerView) main.get().findViewById(R.id.rv_record);
        assertEquals("record 1002", ((TextView) records.getChildAt(0).findViewById(R.id.tv_follow)).getText().toString());
        records.getChildAt(1).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped as if covered by the play screen it just started.
        main.pause().stop();

        // The play screen finishes; the screen below resumes before it is destroyed.
        ActivityController<PictureBookPlayActivity> play = Robolectric.buildActivity(PictureBookPlayActivity.class, intent).setup();
        final ViewPager pager = play.get().findViewById(R.id.vp_play);
        // Waits until the book has loaded and the pager has an adapter, so there is a playing
        // session to leave.
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        // The order follows Android's: the back tap, the play screen's pause, then main resuming
        // before play is stopped and destroyed. Main must already list 1001 first at this point,
        // so the record update must be stored before the play screen is destroyed.
        play.get().findViewById(R.id.iv_back).performClick();
        play.pause();
        main.restart().start().resume();
        idle();
        assertEquals("record 1001", ((TextView) records.getChildAt(0).findViewById(R.id.tv_follow)).getText().toString());
        play.stop().destroy();

        // The report arrives asynchronously. Exactly one must come, naming book 1001 with the
        // record source.
        TestSupport.waitFor(() -> server.reports().size() == 1);
        Map<String, String> report = server.reports().get(0);
        assertEquals("1001", report.get("rid"));
        assertEquals("record", report.get("frm"));
    }
}
