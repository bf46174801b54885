package com.melnodex.picturebooks.ui.picturebook;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.model.BabySetting;
import com.melnodex.picturebooks.model.PictureBookFollow;
import com.melnodex.picturebooks.model.PictureBookRecord;
import com.melnodex.picturebooks.util.PrefUtil;
import com.melnodex.picturebooks.greendao.PictureBookFollowDao;
import com.melnodex.picturebooks.greendao.PictureBookRecordDao;

import java.util.List;

/**
 * Loads and saves what the profile tab shows, and hands it to the LoadCallback.
 */
public class ProfilePresenter implements PictureBookContract.Presenter {

    private PictureBookContract.LoadCallback view;

    public ProfilePresenter(PictureBookContract.LoadCallback view) {
        this.view = view;
    }

    // loads the saved baby setting
    @Override
    public void loadBabySetting() {
        BabySetting saved = PrefUtil.getBabySetting();
        view.onBabySettingLoaded(saved);
    }

    // saves the baby setting and shows it
    @Override
    public void saveBabySetting(BabySetting setting) {
        PrefUtil.saveBabySetting(setting);
        view.onBabySettingLoaded(setting);
    }

    // loads the followed picture books
    @Override
    public void loadFollows() {
        // Follows are listed newest first by timestamp.
        List<PictureBookFollow> follows = App.getDaoSession().queryBuilder(PictureBookFollow.class).orderDesc(PictureBookFollowDao.Properties.timestamp).list();
        view.onFollowsLoaded(follows);
    }

    // loads the play records
    @Override
    public void loadRecords() {
        // Records are listed newest first by timestamp.
        List<PictureBookRecord> records = App.getDaoSession().queryBuilder(PictureBookRecord.class).orderDesc(PictureBookRecordDao.Properties.timestamp).list();
        view.onRecordsLoaded(records);
    }
}
