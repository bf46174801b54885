/*
 * Checks that the album list screen, started with a pid and an album name in its intent, shows the
 * name in its title bar and loads the album's books from the stub server into its list.
 */
package com.melnodex.picturebooks.ui.picturebook.album;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlbumPictureBookListTest {

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void listsTheAlbumsBooks() throws Exception {
        // The server is running before the activity is built, so the first load can succeed.
        TestSupport.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumPictureBookListActivity.class)
                .putExtra("pid", 103).putExtra("album", "动物朋友");
        AlbumPictureBookListActivity activity = Robolectric.buildActivity(AlbumPictureBookListActivity.class, intent).setup().get();
        assertEquals("动物朋友", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // rv_picture_book is a container whose first child is the RecyclerView that holds the
        // rows.
        final RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.rv_picture_book)).getChildAt(0);
        // the header, the album's three books and the no-more footer
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // Child 0 is the header, so child 2 is the second book. On this screen book rows hide
        // their album label.
        TextView second = list.getChildAt(2).findViewById(R.id.tv_name);
        assertEquals("小猴子摘桃子", second.getText().toString());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tv_album).getVisibility());
    }
}
