package com.melnodex.picturebooks.ui.picturebook;

import com.melnodex.picturebooks.model.BabySetting;
import com.melnodex.picturebooks.model.PictureBookFollow;
import com.melnodex.picturebooks.model.PictureBookRecord;

import java.util.List;

public class PictureBookContract {

    /**
     * Receives loaded results, with a separate method for settings, follows and records.
     */
    public interface LoadCallback {

        void onPictureBookLoaded(BabySetting babySetting);

        void onFollowsLoaded(List<PictureBookFollow> pictureBookFollows);

        void onRecordsLoaded(List<PictureBookRecord> pictureBookRecords);

    }

    public interface View {

        void showLoading();

        void hideLoading();

        void showPictureBook(BabySetting babySetting);

        /**
         * Called when there is nothing to display.
         */
        void showEmpty();
    }

}
