/*
 * Tests PictureBookDetailPresenter on its own, against the stub book server, with a dynamic proxy
 * in place of its view. The proxy logs each view call by name in calls, appending a record's
 * currentPage or a Boolean argument. Sequences can therefore be checked as strings such as
 * showRecord2 or setPlayingfalse. When showPages arrives, the proxy starts playback on the
 * presenter. open loads book 1001 and waits for that point. leave releases the presenter and
 * returns the one report that release causes.
 */
package com.melnodex.picturebooks.ui.picturebook.detail;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.TestSupport;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.model.PictureBookRecord;
import com.melnodex.picturebooks.greendao.PictureBookRecordDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PictureBookPlayRulesTest {

    /** The view calls, a record shown as "showRecord" + its page, setPlaying with its flag. */
    private final List<String> calls = new ArrayList<>();
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        // Every source plays for 5000 ms, so Robolectric's player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Kept in a field so leave can read the reports the server has received.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** A presenter (its view calls in calls) that has loaded book 1001 and started playing it. */
    private PictureBookDetailPresenter open(String source, int gid) throws Exception {
        // Cleared on every open, so checks only see the current session's calls.
        calls.clear();
        // The one-element array lets the handler, created before the presenter exists, reach it
        // once it is assigned.
        final PictureBookDetailPresenter[] presenter = new PictureBookDetailPresenter[1];
        PictureBookPlayContract.View2 view = (PictureBookPlayContract.View2) Proxy.newProxyInstance(
                PictureBookPlayContract.View2.class.getClassLoader(), new Class[]{PictureBookPlayContract.View2.class},
                (proxy, method, args) -> {
                    // Only args[0] is inspected. A showRecord call with a record on page 2 logs
                    // showRecord2, setPlaying(false) logs setPlayingfalse, and any other call logs
                    // its bare name.
                    calls.add(method.getName() + (args != null && args[0] instanceof PictureBookRecord
                            ? ((PictureBookRecord) args[0]).currentPage : args != null && args[0] instanceof Boolean ? args[0] : ""));
                    if (method.getName().equals("showPages")) {
                        presenter[0].startPlayback();
                    }
                    return null;
                });
        presenter[0] = new PictureBookDetailPresenter(view);
        presenter[0].setSource(source);
        presenter[0].setGroupId(gid);
        PictureBook book = new PictureBook();
        book.id = "1001";
        presenter[0].loadDetail(book);
        TestSupport.waitFor(() -> calls.contains("showPages"));
        return presenter[0];
    }

    private Map<String, String> leave(PictureBookDetailPresenter presenter) throws Exception {
        // Counts reports before release, so it waits for exactly one new report and returns that
        // one.
        final int before = server.reports().size();
        presenter.release();
        TestSupport.waitFor(() -> server.reports().size() == before + 1);
        return server.reports().get(before);
    }

    @Test
    public void playLogCarriesTheGroupIdOnlyForListSources() throws Exception {
        // A list source with group 7 must send frm list and gid 7. An album source with the same
        // group must leave gid out entirely.
        Map<String, String> list = leave(open("list", 7));
        assertEquals("list", list.get("frm"));
        assertEquals("7", list.get("gid"));
        Map<String, String> album = leave(open("album", 7));
        assertEquals("album", album.get("frm"));
        assertFalse(album.containsKey("gid"));
    }

    @Test
    public void recordIsKeptUnderTheBookId() throws Exception {
        // The first session leaves the book on page 2.
        PictureBookDetailPresenter first = open("list", 1);
        first.jumpToPage(2);
        leave(first);
        PictureBookRecordDao dao = App.getDaoSession().getPictureBookRecordDao();
        assertEquals(2, dao.load(1001L).currentPage);

        // The second session on the same book must see showRecord2 on load and move to page 1. The
        // table must still hold one row, keyed 1001, now at page 1.
        PictureBookDetailPresenter second = open("list", 1);
        assertTrue(calls.contains("showRecord2"));
        second.jumpToPage(1);
        leave(second);
        assertEquals(1, dao.count());
        assertEquals(1, dao.load(1001L).currentPage);
    }

    @Test
    public void pagePreparedWhilePausedWaitsForPlay() throws Exception {
        // The jump happens, then the pause. Once setPlayingfalse has arrived, a single toggle must
        // resume, with setPlayingtrue as the very last view call.
        PictureBookDetailPresenter presenter = open("list", 1);
        presenter.jumpToPage(2);
        presenter.pause();
        TestSupport.waitFor(() -> calls.contains("setPlayingfalse"));
        presenter.togglePlay();
        assertEquals("setPlayingtrue", calls.get(calls.size() - 1));
    }
}
