/*
 * Declares the load and save operations for the picture book screen, together with the callbacks
 * that load results are reported through: a baby setting, a list of follows and a list of records.
 * saveBabySetting has no matching callback.
 */
package com.melnodex.picturebooks.ui.picturebook;

import com.melnodex.picturebooks.model.BabySetting;
import com.melnodex.picturebooks.model.PictureBookFollow;
import com.melnodex.picturebooks.model.PictureBookRecord;

import java.util.List;

public class PictureBookContract {

    public interface LoadCallback {

        void onBabySettingLoaded(BabySetting babySetting);

        void onFollowsLoaded(List<PictureBookFollow> pictureBookFollows);

        void onRecordsLoaded(List<PictureBookRecord> pictureBookRecords);

    }

    public interface Presenter {

        void loadBabySetting();

        void loadFollows();

        void saveBabySetting(BabySetting babySetting);

        void loadRecords();
    }

}
