/*
 * Shows the picture books of one album. The album name and its `pid` arrive as intent extras. The
 * name fills the header, and the `pid` is handed to an embedded `PictureBookPagerFragment`, which
 * does the listing.
 */
package com.melnodex.picturebooks.ui.picturebook.album;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.BookSource;
import com.melnodex.picturebooks.ui.base.BaseActivity;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookPagerFragment;

public class AlbumPictureBookListActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        TextView nameView = (TextView) findViewById(R.id.tv_name);
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String name = getIntent().getStringExtra("album");
        int pid = getIntent().getIntExtra("pid", 0);
        nameView.setText(name);

        // The fragment gets the album `pid` (0 when the extra is absent) and the album `from` tag.
        // `replace` puts it in the container, so a recreated activity doesn't stack a second copy.
        PictureBookPagerFragment fragment = PictureBookPagerFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("pid", pid);
        bundle.putString("from", BookSource.ALBUM.from);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_picture_book_album, fragment).commit();
    }
}
