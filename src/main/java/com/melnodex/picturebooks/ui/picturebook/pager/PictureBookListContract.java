/*
 * Links one paged picture-book list to its presenter: a more value of 0 tells the view that no
 * further page exists, and showError carries the index of the page that failed.
 */
package com.melnodex.picturebooks.ui.picturebook.pager;

import com.melnodex.picturebooks.model.PictureBook;

import java.util.List;

public class PictureBookListContract {

    public interface ListView {
        void showPictureBooks(List<PictureBook> books, int more);

        void showError(int page, Throwable throwable);
    }

    public interface ListPresenter {
        void loadPage(int pid);

        void toggleFollow(PictureBook book, boolean follow);

        void cancel();
    }
}
