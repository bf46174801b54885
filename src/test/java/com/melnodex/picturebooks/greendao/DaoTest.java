/*
 * Checks that both tables write and read back every stored column. Objects are inserted through
 * the shared session, the DAOs' cached instances are dropped, and then each row is loaded by key
 * and compared field by field.
 */
package com.melnodex.picturebooks.greendao;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.model.PictureBookFollow;
import com.melnodex.picturebooks.model.PictureBookRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void followAndRecordRowsKeepEveryColumn() {
        PictureBookDaoSession session = App.getDaoSession();
        // Key 12 and book id "12" match, as setPictureBook would produce.
        PictureBookFollow follow = new PictureBookFollow(12, "12", "p.png", 345, "Moon", "Night", 1700000000001L, 6);
        session.getPictureBookFollowDao().insert(follow);
        PictureBookRecord record = new PictureBookRecord(13, "13", 4, true, "q.png", 567, "Sun", "Day", 1700000000002L, 7);
        session.getPictureBookRecordDao().insert(record);
        // Without detaching, load could return the cached inserted objects; assertNotSame confirms
        // the values came from the database.
        session.getPictureBookFollowDao().detachAll();
        session.getPictureBookRecordDao().detachAll();

        PictureBookFollow f = session.getPictureBookFollowDao().load(12L);
        assertNotSame(follow, f);
        assertEquals(12, f.getId());
        assertEquals("12", f.pictureBookId);
        assertEquals("p.png", f.pic);
        assertEquals(345, f.playcnt);
        assertEquals("Moon", f.name);
        assertEquals("Night", f.album);
        // The timestamp is only reachable through its getter, and its value checks that this
        // private column is stored too.
        assertEquals(1700000000001L, f.getTimestamp());
        assertEquals(6, f.pid);

        PictureBookRecord r = session.getPictureBookRecordDao().load(13L);
        assertNotSame(record, r);
        assertEquals(13, r.getId());
        assertEquals("13", r.pictureBookId);
        assertEquals(4, r.currentPage);
        // A boolean column, set to true so a default false cannot pass.
        assertTrue(r.isCompleted);
        assertEquals("q.png", r.pic);
        assertEquals(567, r.playcnt);
        assertEquals("Sun", r.name);
        assertEquals("Day", r.album);
        assertEquals(1700000000002L, r.getTimestamp());
        assertEquals(7, r.pid);
    }
}
