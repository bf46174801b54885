/*
 * Drives the follow and record list screens under Robolectric. It fills a table through the DAO
 * session, starts the screen with the rows in its "list" extra, then clicks rows, checkboxes and
 * the edit, select-all and delete controls. It checks which screens open, the delete label's
 * count, what is left in the table, whether a follow-change broadcast is sent and when the empty
 * image shows. The helpers idle the main looper before reading views, so work the screen posts has
 * run.
 */
package com.melnodex.picturebooks.ui.follow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.model.PictureBookFollow;
import com.melnodex.picturebooks.model.PictureBookRecord;
import com.melnodex.picturebooks.greendao.PictureBookFollowDao;
import com.melnodex.picturebooks.ui.picturebook.album.AlbumPictureBookListActivity;
import com.melnodex.picturebooks.ui.picturebook.detail.PictureBookPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowRecordActivityTest {

    /**
     * pid is 40 plus the id, so book 1 has pid 41, which assertOpens expects.
     */
    private static PictureBook book(int id) {
        PictureBook book = new PictureBook();
        book.id = String.valueOf(id);
        book.name = "book " + id;
        book.album = "Animals";
        book.pid = 40 + id;
        return book;
    }

    /** Starts the screen as the profile does: the "list" extra holds the table's rows. */
    private static <T extends Activity> T start(Class<T> screen, List<?> rows) {
        // The cast succeeds only if the list given is Serializable at run time.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("list", (Serializable) rows);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The row of the n-th book (row 0 is the header). */
    private static View row(Activity activity, int n) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only children that the RecyclerView has laid out are found, so n must be a visible row.
        return ((RecyclerView) activity.findViewById(R.id.rv_follow)).getChildAt(n + 1);
    }

    private static String text(View view, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Outside edit mode, tapping the first row opens the play screen for book "1", tagged with the
     * given origin, and tapping its album opens the album list for pid 41. getNextStartedActivity
     * removes each intent it returns, so the two checks do not see each other's intents.
     */
    private static void assertOpens(Activity activity, String from) {
        row(activity, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureBookPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", ((PictureBook) play.getSerializableExtra("pictureBook")).id);
        assertEquals(from, play.getStringExtra("from"));
        row(activity, 0).findViewById(R.id.tv_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumPictureBookListActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(41, album.getIntExtra("pid", 0));
        assertEquals("Animals", album.getStringExtra("album"));
    }

    @Test
    public void followScreenEditsSelectsAndDeletes() {
        // Three rows with keys 1 to 3.
        for (int i = 1; i <= 3; i++) {
            PictureBookFollow follow = new PictureBookFollow();
            follow.setPictureBook(book(i));
            App.getDaoSession().getPictureBookFollowDao().insert(follow);
        }
        PictureBookFollowActivity activity = start(PictureBookFollowActivity.class,
                App.getDaoSession().getPictureBookFollowDao().queryBuilder().orderAsc(PictureBookFollowDao.Properties.id).list());
        View screen = activity.getWindow().getDecorView();
        assertOpens(activity, "favor");
        // Checkboxes stay hidden until edit mode.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.cb_select).getVisibility());

        activity.findViewById(R.id.tv_edit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_edit_bottom).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.cb_select).getVisibility());
        row(activity, 0).findViewById(R.id.cb_select).performClick();
        assertEquals("删除(1)", text(screen, R.id.tv_delete));
        // The first select-all picks all three rows and changes the button label; the second
        // clears the selection, and the count leaves the delete label.
        activity.findViewById(R.id.ll_select).performClick();
        assertEquals("删除(3)", text(screen, R.id.tv_delete));
        assertEquals("取消全选", text(screen, R.id.tv_select));
        activity.findViewById(R.id.ll_select).performClick();
        assertEquals("删除", text(screen, R.id.tv_delete));

        // In edit mode a row tap toggles its selection instead of opening the book, so books 1 and
        // 3 are selected here.
        row(activity, 0).performClick();
        row(activity, 2).findViewById(R.id.cb_select).performClick();
        activity.findViewById(R.id.rl_delete).performClick();
        // Only book 2 survives, showing that the deletion went to the table as well as the list.
        List<PictureBookFollow> left = App.getDaoSession().getPictureBookFollowDao().loadAll();
        assertEquals(1, left.size());
        assertEquals("2", left.get(0).pictureBookId);
        assertEquals("com.melnodex.picturebooks.FOLLOW_STATUS_CHANGED",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // The list is rebuilt after the deletion, so book 2 moves up to row 0.
        assertEquals("book 2", text(row(activity, 0), R.id.tv_name));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_follow_empty).getVisibility());

        // Deleting the last row empties the table and shows the empty image.
        row(activity, 0).performClick();
        activity.findViewById(R.id.rl_delete).performClick();
        assertEquals(0, App.getDaoSession().getPictureBookFollowDao().count());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_follow_empty).getVisibility());
    }

    @Test
    public void recordScreenEditsSelectsAndDeletes() {
        for (int i = 1; i <= 2; i++) {
            PictureBookRecord record = new PictureBookRecord();
            record.setPictureBook(book(i));
            App.getDaoSession().getPictureBookRecordDao().insert(record);
        }
        PictureBookRecordActivity activity = start(PictureBookRecordActivity.class,
                App.getDaoSession().getPictureBookRecordDao().loadAll());
        View screen = activity.getWindow().getDecorView();
        assertOpens(activity, "record");

        activity.findViewById(R.id.tv_edit).performClick();
        // Selects the second row; select-all then takes both.
        row(activity, 1).findViewById(R.id.cb_select).performClick();
        assertEquals("删除(1)", text(screen, R.id.tv_delete));
        activity.findViewById(R.id.ll_select).performClick();
        assertEquals("删除(2)", text(screen, R.id.tv_delete));
        activity.findViewById(R.id.rl_delete).performClick();
        assertEquals(0, App.getDaoSession().getPictureBookRecordDao().count());
        // Deleting records sends no broadcast, unlike deleting follows.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_follow_empty).getVisibility());
    }

    @Test
    public void screensWithoutAListSelectNothing() {
        for (Class<? extends Activity> screen : List.of(PictureBookFollowActivity.class, PictureBookRecordActivity.class)) {
            // Started without a "list" extra, so there is nothing to select.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.tv_edit).performClick();
            activity.findViewById(R.id.ll_select).performClick();
            assertEquals("删除", text(activity.getWindow().getDecorView(), R.id.tv_delete));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_follow_empty).getVisibility());
        }
    }
}
