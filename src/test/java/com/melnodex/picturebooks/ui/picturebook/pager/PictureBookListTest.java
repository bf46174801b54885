/*
 * Robolectric tests of the main screen's age tabs and their per-age book lists. They run against
 * the TestSupport server, or in one test against a hand-made HttpServer that fails on purpose. The
 * helpers page, list and count find an age page's fragment inside PictureBookFragment, then its
 * RecyclerView, then its item count. Each test waits with TestSupport.waitFor for the asynchronous
 * loads. It then clicks retry or book views found by their shown text and checks the resulting
 * tabs, intents, server reports, follow rows, list refreshes and registered receivers.
 */
package com.melnodex.picturebooks.ui.picturebook.pager;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.TestSupport;
import com.melnodex.picturebooks.ui.main.MainActivity;
import com.melnodex.picturebooks.ui.picturebook.album.AlbumPictureBookListActivity;
import com.melnodex.picturebooks.widget.HeadTabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureBookListTest {

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The age page at this position, while it has a view. */
    static Fragment page(MainActivity main, int position) {
        // Only pages that still have a view match, so a page whose view was destroyed out of the
        // pager's reach gives null, as the last test relies on.
        for (Fragment books : main.getSupportFragmentManager().getFragments()) {
            if (books instanceof PictureBookFragment) {
                for (Fragment f : books.getChildFragmentManager().getFragments()) {
                    if (f instanceof PictureBookPagerFragment && f.getArguments().getInt("position") == position
                            && f.getView() != null) {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    /** The book list of the age page at this position. */
    static RecyclerView list(MainActivity main, int position) {
        Fragment f = page(main, position);
        // EasyRecyclerView adds its RecyclerView as its first child and the progress view second,
        // hence getChildAt(0).
        return f == null ? null : (RecyclerView) ((ViewGroup) f.getView().findViewById(R.id.rv_picture_book)).getChildAt(0);
    }

    static int count(RecyclerView list) {
        // Returning 0 for a missing page or a missing adapter lets waitFor conditions poll before
        // the list exists, without throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void ageTabsShowErrorRetryAndSwitch() throws Exception {
        // No server is running yet, so the first age-tab load fails and "加载失败" appears; the parent
        // of that text is the view that retries.
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final View root = main.getWindow().getDecorView();
        TestSupport.waitFor(() -> TestSupport.shown(root, "加载失败") != null);
        TestSupport.startServer();
        ((View) TestSupport.shown(root, "加载失败").getParent()).performClick();
        final HeadTabLayout tabs = main.findViewById(R.id.htl_age);
        // After the retry, the server's age list yields three tabs, and the error view is gone.
        TestSupport.waitFor(() -> tabs.getChildCount() == 3);
        assertNull(TestSupport.shown(root, "加载失败"));
        assertEquals("3-4岁", ((TextView) tabs.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        ViewPager pager = main.findViewById(R.id.vp_picture_book);
        // A tab click moves the pager at once, and moving the pager turns that tab's name white,
        // so tabs and pager stay in step in both directions.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(main.getResources().getColor(R.color.white),
                ((TextView) tabs.getChildAt(1).findViewById(R.id.tv_name)).getCurrentTextColor());
        TestSupport.waitFor(() -> TestSupport.shown(root, "长颈鹿的围巾") != null);
    }

    @Test
    public void listPagesOnFooterWithErrorRetryAndNoMore() throws Exception {
        TestSupport.startServer();
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // the header, the first 30 books and the more footer
        TestSupport.waitFor(() -> count(list(main, 0)) == 32);
        final RecyclerView list = list(main, 0);
        TestSupport.stopServer();
        // Position 31 is the footer. Binding it starts the next page's load, which fails with the
        // server stopped and turns the footer into the retry row.
        list.scrollToPosition(31);
        TestSupport.waitFor(() -> TestSupport.shown(list, "加载失败，点击重试") != null);
        TestSupport.startServer();
        TestSupport.shown(list, "加载失败，点击重试").performClick();
        // 36 = 1 header + 34 books + 1 footer, the 4 new books having come in on the retry.
        TestSupport.waitFor(() -> count(list) == 36);
        list.scrollToPosition(35);
        // Binding the footer again finds no more books, so the footer is replaced by "没有更多了" and
        // the count stays 36.
        TestSupport.waitFor(() -> TestSupport.shown(list, "没有更多了") != null);
        assertEquals(36, count(list));

        list.scrollToPosition(0);
        // "小熊宝宝" is shown in the header at the top; clicking it opens the album list with pid 101
        // and the album's name.
        TestSupport.waitFor(() -> TestSupport.shown(list, "小熊宝宝") != null);
        TestSupport.shown(list, "小熊宝宝").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumPictureBookListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("pid", 0));
        assertEquals("小熊宝宝", next.getStringExtra("album"));
    }

    @Test
    public void heartStoresReportsRemovesAndRefreshesOtherPages() throws Exception {
        final BookServer server = TestSupport.startServer();
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.vp_picture_book);
        TestSupport.waitFor(() -> count(list(main, 0)) == 32);
        // Visiting page 1 makes its list exist, so both pages can be observed below.
        pager.setCurrentItem(1);
        TestSupport.waitFor(() -> count(list(main, 1)) > 0);
        pager.setCurrentItem(0);
        // refreshes of each page's list
        final int[] changed = new int[2];
        for (int i = 0; i < 2; i++) {
            final int page = i;
            list(main, i).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    changed[page]++;
                }
            });
        }
        // Child 1 is the first book row after the header, book 1001.
        View heart = list(main, 0).getChildAt(1).findViewById(R.id.iv_follow);
        heart.performClick();
        TestSupport.waitFor(() -> server.reports().size() == 1);
        Map<String, String> report = server.reports().get(0);
        assertEquals("favlog", report.get("act"));
        assertEquals("1001", report.get("pid"));
        assertNotNull(App.getDaoSession().getPictureBookFollowDao().load(1001L));
        // Following refreshes the other page's list once and sends no change to the list that was
        // clicked.
        assertEquals(1, changed[1]);
        assertEquals(0, changed[0]);

        // The second click unfollows: the row is deleted and page 1 refreshes again, but no second
        // report is sent, so only follows are reported.
        heart.performClick();
        // There is no report to wait for here, so the main looper is drained to run the work the
        // click queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(App.getDaoSession().getPictureBookFollowDao().load(1001L));
        assertEquals(2, changed[1]);
        assertEquals(1, server.reports().size());
    }

    @Test
    public void serverErrorsShowTheErrorViews() throws Exception {
        final boolean[] navigation = {false};
        // Binding TestSupport.port() puts this server where the app expects the test server.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", TestSupport.port()), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "[{\"id\":1,\"name\":\"0-2岁\"}]".getBytes(StandardCharsets.UTF_8);
            // Only requests with act=nav succeed, and only after the flag is set; all others get
            // 500 with no body, as a length of -1 sends none.
            boolean ok = navigation[0] && exchange.getRequestURI().getQuery().contains("act=nav");
            exchange.sendResponseHeaders(ok ? 200 : 500, ok ? body.length : -1);
            if (ok) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        failing.start();
        try {
            final MainActivity main = Robolectric.setupActivity(MainActivity.class);
            final View root = main.getWindow().getDecorView();
            TestSupport.waitFor(() -> TestSupport.shown(root, "加载失败") != null);
            navigation[0] = true;
            ((View) TestSupport.shown(root, "加载失败").getParent()).performClick();
            // After the retry the age tabs load with one age, but that page's own list request
            // still gets 500, so the page shows its own error view.
            TestSupport.waitFor(() -> page(main, 0) != null && TestSupport.shown(page(main, 0).getView(), "加载失败") != null);
        } finally {
            // Stopping in finally frees the port even when a wait fails.
            failing.stop(0);
        }
    }

    @Test
    public void agePagesMadeAgainKeepTheirListsAndErrors() throws Exception {
        final File data = Files.createTempDirectory("books").toFile();
        // The three extra "cat" rows add ages 4 to 6, giving the six tabs waited for below.
        Files.writeString(new File(data, "books.tsv").toPath(), Files.readString(Paths.get("stubs/server/books.tsv"))
                + "cat\t4\t7岁\ncat\t5\t8岁\ncat\t6\t9岁\n");
        TestSupport.startServer(data);
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final HeadTabLayout tabs = main.findViewById(R.id.htl_age);
        ViewPager pager = main.findViewById(R.id.vp_picture_book);
        TestSupport.waitFor(() -> tabs.getChildCount() == 6 && count(list(main, 0)) == 32);
        // a far tab, shown before its page exists: the page loads, here with an error
        TestSupport.stopServer();
        // Tab 5 is far from the current page, so its page is made by this click.
        tabs.getChildAt(5).performClick();
        TestSupport.waitFor(() -> TestSupport.shown(page(main, 5).getView(), "加载失败") != null);
        TestSupport.startServer(data);
        // pages out of reach lose their views; made again, they keep their lists and errors
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(5, false);
        // Jumping straight from 0 to 5 leaves page 0 out of the pager's reach, so its view is
        // destroyed.
        assertNull(page(main, 0));
        ((View) TestSupport.shown(page(main, 5).getView(), "加载失败").getParent()).performClick();
        TestSupport.waitFor(() -> TestSupport.shown(page(main, 5).getView(), "没有更多了") != null);
        pager.setCurrentItem(0, false);
        // Made again, page 0 shows 32 items at once, with no reload to wait for.
        assertEquals(32, count(list(main, 0)));
        // and each page loaded once: one follow receiver each for pages 0 and 5
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Each page registers one receiver for the follow-status action, so a second load of
            // the same page would make this count larger than 2.
            receivers += wrapper.intentFilter.hasAction("com.melnodex.picturebooks.FOLLOW_STATUS_CHANGED") ? 1 : 0;
        }
        assertEquals(2, receivers);
    }
}
