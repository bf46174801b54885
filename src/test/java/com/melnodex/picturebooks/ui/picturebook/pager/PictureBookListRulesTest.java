/*
 * Robolectric tests of three book-list rules, each run against the test server from TestSupport or
 * against the database. The first checks that the presenter pages through the list in batches and
 * moves on only after a load succeeds. The second checks that follows are written to the database
 * and deleted again by book id. The third checks which extras a book row's click puts in the
 * intent, depending on where the list came from.
 */
package com.melnodex.picturebooks.ui.picturebook.pager;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.TestSupport;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.greendao.PictureBookFollowDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureBookListRulesTest {

    @After
    public void tearDown() {
        // Stopping the server after every test means the next test starts with no server,
        // whichever way this one ended.
        TestSupport.stopServer();
    }

    /**
     * Only id and name are set, and the name is derived as "book " + id, so the follow test can
     * check that "book 1001" was stored.
     */
    private static PictureBook book(String id) {
        PictureBook book = new PictureBook();
        book.id = id;
        book.name = "book " + id;
        return book;
    }

    @Test
    public void pagesOfThirtyAdvanceOnlyAfterASuccess() throws Exception {
        // each batch as "first id+count/more", each failure as the failed page
        final List<Object> shown = new ArrayList<>();
        // The view records each callback in `shown`, so one list check at the end covers the whole
        // success, failure and success sequence.
        PictureBookListPresenter presenter = new PictureBookListPresenter(new PictureBookListContract.ListView() {
            @Override
            public void showPictureBooks(List<PictureBook> books, int more) {
                shown.add(books.get(0).id + "+" + books.size() + "/" + more);
            }

            @Override
            public void showError(int page, Throwable throwable) {
                shown.add(page);
            }
        });
        TestSupport.startServer();
        presenter.loadPage(1);
        // Loads finish asynchronously, so each step waits for its callback before changing the
        // server.
        TestSupport.waitFor(() -> shown.size() == 1);
        TestSupport.stopServer();
        // With the server stopped this load fails, and showError reports 1.
        presenter.loadPage(1);
        TestSupport.waitFor(() -> shown.size() == 2);
        TestSupport.startServer();
        presenter.loadPage(1);
        TestSupport.waitFor(() -> shown.size() == 3);
        // Every call passes 1, yet the third batch starts at id 1031. The first success moved the
        // presenter past books 1001 to 1030, and the failure left it there. The last batch has 4
        // books and more 0, so this list holds 34 books in all.
        assertEquals(Arrays.asList("1001+30/1", 1, "1031+4/0"), shown);
    }

    @Test
    public void followIsWrittenAndDeletedByTheBookKey() {
        // A null view is passed because toggleFollow is expected never to call the view.
        PictureBookListPresenter presenter = new PictureBookListPresenter(null);
        presenter.toggleFollow(book("1001"), true);
        presenter.toggleFollow(book("1002"), true);
        presenter.toggleFollow(book("1001"), true);
        PictureBookFollowDao dao = App.getDaoSession().getPictureBookFollowDao();
        // Three follows but only two rows: the second follow of 1001 replaces its row rather than
        // adding one.
        assertEquals(2, dao.count());
        // The string id "1001" is stored under the numeric key 1001L.
        assertEquals("book 1001", dao.load(1001L).name);
        presenter.toggleFollow(book("1001"), false);
        assertNull(dao.load(1001L));
        assertNotNull(dao.load(1002L));
    }

    @Test
    public void onlyListRowsSendTheGroupId() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        for (String from : new String[]{"list", "album"}) {
            PictureBookAdapter adapter = new PictureBookAdapter(activity, Collections.singletonList(book("1001")));
            adapter.setGid(2);
            adapter.setFrom(from);
            // View type 0 is the data row type in RecyclerArrayAdapter, so this builds a real book
            // row through the adapter's OnCreateViewHolder.
            BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, 0);
            holder.itemView.performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals("1001", ((PictureBook) sent.getSerializableExtra("pictureBook")).id);
            assertEquals("list", sent.getStringExtra("from"));
            // For "album" no gid extra is sent, so getIntExtra falls back to -1; "from" is "list"
            // in both cases.
            assertEquals("list".equals(from) ? 2 : -1, sent.getIntExtra("gid", -1));
        }
    }
}
