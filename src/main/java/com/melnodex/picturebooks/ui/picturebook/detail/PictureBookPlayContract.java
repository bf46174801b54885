/*
 * Declares the callbacks that the play presenter uses to drive its screen: showing pages or
 * errors, moving pages, reporting play state, offering a saved record, listing recommendations and
 * closing.
 */
package com.melnodex.picturebooks.ui.picturebook.detail;

import com.melnodex.picturebooks.model.AudioItem;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.model.PictureBookRecord;

import java.util.List;

public class PictureBookPlayContract {

    /**
     * Implemented by `PictureBookPlayActivity`, which passes itself to
     * `PictureBookDetailPresenter`.
     */
    interface View2{
        void onPlayError();
        void showPages(List<AudioItem> pictureBook);
        void showError(Throwable e);
        void showPage(int page);
        void loadAlbumBooks();
        void setPlaying(boolean isPlaying);
        void showRecord(PictureBookRecord record);
        void showRecommends(List<PictureBook> books);
        void close();
    }
}
