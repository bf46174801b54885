/*
 * Runs PictureBookPlayActivity end to end under Robolectric, with native graphics, a stub book
 * server and Robolectric's media player. One book is followed through a failed load, a retry,
 * playback, its saved record, the audio cache, completion and a recommended book. Each created
 * player's shadow is collected in players, and player() takes the newest as the one in use. All
 * audio reports 5 s, so page turns are driven by advancing the main looper's clock. The main test
 * is one scenario in which later steps depend on the saved record, the cache file and the report
 * count left by earlier ones.
 */
package com.melnodex.picturebooks.ui.picturebook.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.TestSupport;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.model.PictureBookRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureBookPlayTest {

    /**
     * Filled in creation order by the create listener set in the main test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms, running every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ShadowMediaPlayer player() {
        // Fails with an index error if no player has been created yet.
        return players.get(players.size() - 1);
    }

    private static boolean shown(PictureBookPlayActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The colour in the middle of the page the pager shows. */
    private static int shownColour(ViewPager pager) {
        // Draws the pager into an off-screen bitmap, shifted back by its scroll so the current
        // page fills the frame, and samples the centre pixel.
        Bitmap screen = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.translate(-pager.getScrollX(), 0);
        pager.draw(canvas);
        return screen.getPixel(pager.getWidth() / 2, pager.getHeight() / 2);
    }

    /** The colour in the middle of a picture that the book server serves, in Glide's RGB_565. */
    private static int mediaColour(String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The path is relative, so it resolves against the working directory of the test run.
        Bitmap picture = BitmapFactory.decodeFile("stubs/server/media/" + name, options);
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** The view lies whole inside its parent's padding. */
    private static void assertInsidePadding(View view) {
        View parent = (View) view.getParent();
        // Only the vertical edges are checked, against the parent's top and bottom padding.
        assertTrue(view.getTop() >= parent.getPaddingTop());
        assertTrue(view.getBottom() <= parent.getHeight() - parent.getPaddingBottom());
    }

    @Test
    public void playsPageByPageResumesRecordsAndRecommends() throws Exception {
        // Consent is marked as agreed up front, because the screen is opened directly and not
        // through the splash.
        App.getInstance().onPrivacyAgreed();
        // This is the server's media URL, used to check that the first player reads page audio
        // from the network.
        String media = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "media/";
        // Every page's audio lasts 5 s, whether it plays from the server or from the cache.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(5000, 0));
        // Records every player's shadow as it is created, so later steps can count new players and
        // read their sources.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PictureBook book = new PictureBook();
        book.id = "1001";
        book.name = "小熊刷牙";
        book.album = "小熊宝宝";
        book.pid = 101;
        // from list and gid 1 come back later in the report as frm and gid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureBookPlayActivity.class)
                .putExtra("pictureBook", book).putExtra("from", "list").putExtra("gid", 1);

        // A failed load shows the error view; a tap on it loads again.
        ActivityController<PictureBookPlayActivity> first = Robolectric.buildActivity(PictureBookPlayActivity.class, intent).setup();
        final PictureBookPlayActivity activity = first.get();
        final ViewPager pager = activity.findViewById(R.id.vp_play);
        // The server is not started yet, so the first load fails. Waiting for the error text
        // before starting it ensures the retry is the load that succeeds.
        TestSupport.waitFor(() -> TestSupport.shown(activity.getWindow().getDecorView(), "加载失败") != null);
        final BookServer server = TestSupport.startServer();
        ((View) TestSupport.shown(activity.getWindow().getDecorView(), "加载失败").getParent()).performClick();
        // The tap on the error text's parent loads again. This book has three pages.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // There is no saved record yet, so the resume banner stays hidden.
        assertFalse(shown(activity, R.id.view_record));
        assertInsidePadding(activity.findViewById(R.id.iv_back));
        assertInsidePadding(activity.findViewById(R.id.tv_name));
        // The first page's audio must come from the server URL and already be playing.
        assertEquals(toDataSource(media + "tone_a.wav"), player().getDataSource());
        assertEquals(State.STARTED, player().getState());

        // After 2 s of playback the toolbar and controller hide.
        idleFor(2000);
        assertFalse(shown(activity, R.id.rl_toolbar));
        assertFalse(shown(activity, R.id.view_controller));
        // The play button pauses and brings the controller back. A tap on the page then resumes
        // playback.
        activity.findViewById(R.id.iv_play).performClick();
        assertEquals(State.PAUSED, player().getState());
        assertTrue(shown(activity, R.id.view_controller));
        pager.getChildAt(0).performClick(); // a tap on the page
        assertEquals(State.STARTED, player().getState());

        // 2 s played before the pause plus 3 s after it reach the 5 s end of the audio, so the
        // pager turns to item 1, shown as page 2.
        idleFor(3000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_current_page)).getText().toString());
        // Leaving saves the record before the screen below resumes, and reports once.
        activity.findViewById(R.id.iv_back).performClick();
        // Only pause has run when the record is read. It already holds currentPage 1 (item 1) and
        // is not completed.
        first.pause();
        PictureBookRecord record = App.getDaoSession().getPictureBookRecordDao().load(1001L);
        assertEquals(1, record.currentPage);
        assertFalse(record.isCompleted);
        first.stop().destroy();
        // The report comes only after destroy and exactly once: playlog for 1001, with 2 pages,
        // frm list and gid 1.
        TestSupport.waitFor(() -> server.reports().size() == 1);
        Map<String, String> report = server.reports().get(0);
        assertEquals("playlog", report.get("act"));
        assertEquals("1001", report.get("rid"));
        assertEquals("2", report.get("pages"));
        assertEquals("list", report.get("frm"));
        assertEquals("1", report.get("gid"));

        // The cached audio plays from the cache.
        final File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio-cache");
        // Waits for exactly one file whose name does not end in .part, then takes its absolute
        // path as the cached source.
        TestSupport.waitFor(() -> cache.list().length == 1 && !cache.list()[0].endsWith(".part"));
        String cached = new File(cache, cache.list()[0]).getAbsolutePath();

        // Again: the banner jumps to the saved page; a silent page turns after 3 s.
        ActivityController<PictureBookPlayActivity> second = Robolectric.buildActivity(PictureBookPlayActivity.class, intent).setup();
        final PictureBookPlayActivity again = second.get();
        final ViewPager pager2 = again.findViewById(R.id.vp_play);
        TestSupport.waitFor(() -> pager2.getAdapter() != null && pager2.getAdapter().getCount() == 3);
        // The banner names page 2 for the saved item 1. Its click moves the pager straight to item
        // 1.
        assertEquals("上次看到第2页，点击继续", ((TextView) again.findViewById(R.id.tv_record)).getText().toString());
        again.findViewById(R.id.view_record).performClick();
        assertEquals(1, pager2.getCurrentItem());
        // Players are counted before the turn, so exactly one new player must be created for item
        // 2, and it must read the cached file rather than the server URL.
        int created = players.size();
        idleFor(3000);
        assertEquals(2, pager2.getCurrentItem());
        assertEquals(created + 1, players.size());
        assertEquals(toDataSource(cached), player().getDataSource());
        // The last and next buttons each move the pager by one item.
        again.findViewById(R.id.iv_last).performClick();
        assertEquals(1, pager2.getCurrentItem());
        again.findViewById(R.id.iv_next).performClick();
        assertEquals(2, pager2.getCurrentItem());

        // The last page done: a completed record and the album's books; repeat plays the book again.
        idleFor(5000);
        // After item 2's 5 s of audio, the stored record is marked completed.
        assertTrue(App.getDaoSession().getPictureBookRecordDao().load(1001L).isCompleted);
        // The recommendation view is looked up by waiting, because it does not exist right after
        // completion.
        TestSupport.waitFor(() -> again.findViewById(R.id.rv_recommand) != null);
        assertTrue(shown(again, R.id.rl_play_completed));
        again.findViewById(R.id.iv_repeat).performClick();
        // idleFor(0) runs only tasks already due, which lets the repeat take effect.
        idleFor(0);
        assertFalse(shown(again, R.id.rl_play_completed));
        assertEquals(0, pager2.getCurrentItem());
        assertEquals(State.STARTED, player().getState());
        // 5 s for item 0's audio and 3 s for item 1 reach item 2, and another 5 s finish it. The
        // completion view then shows again.
        idleFor(5000);
        idleFor(3000);
        assertEquals(2, pager2.getCurrentItem());
        idleFor(5000);
        TestSupport.waitFor(() -> shown(again, R.id.rl_play_completed));
        // rv_recommand is a container whose first child is the list. That list's adapter holds 6
        // items.
        RecyclerView recommends = (RecyclerView) ((ViewGroup) again.findViewById(R.id.rv_recommand)).getChildAt(0);
        assertEquals(6, recommends.getAdapter().getItemCount());

        // Clicking child 1 loads a four-page book, shows its name and plays it. The colour check
        // waits until the page picture has actually been drawn.
        recommends.getChildAt(1).performClick();
        TestSupport.waitFor(() -> pager2.getAdapter().getCount() == 4);
        assertEquals("小熊洗澡", ((TextView) again.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(State.STARTED, player().getState());
        TestSupport.waitFor(() -> shownColour(pager2) == mediaColour("blue.png"));

        // Destroyed without finishing, the screen still saves and reports the new book.
        second.pause().stop().destroy();
        // Destroyed without finishing, the screen has still stored book 1002 at page 0 and sent a
        // second report with frm recommand.
        assertEquals(0, App.getDaoSession().getPictureBookRecordDao().load(1002L).currentPage);
        TestSupport.waitFor(() -> server.reports().size() == 2);
        assertEquals("recommand", server.reports().get(1).get("frm"));
    }

    @Test
    public void unknownBookShowsTheError() throws Exception {
        // The server is running, but it knows no book with this id.
        TestSupport.startServer();
        PictureBook book = new PictureBook();
        book.id = "999999";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureBookPlayActivity.class).putExtra("pictureBook", book);
        final PictureBookPlayActivity activity = Robolectric.buildActivity(PictureBookPlayActivity.class, intent).setup().get();
        // The test passes once the error text appears; the wait is its only check.
        TestSupport.waitFor(() -> TestSupport.shown(activity.getWindow().getDecorView(), "加载失败") != null);
    }
}
