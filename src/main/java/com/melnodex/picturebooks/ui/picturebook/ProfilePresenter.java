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
 * Method names follow the View2 contract, not what each method does. See the comment above each
 * method.
 */
public class ProfilePresenter implements PictureBookContract.View {

    private PictureBookContract.LoadCallback view;

    public ProfilePresenter(PictureBookContract.LoadCallback view) {
        this.view = view;
    }

    // loads the saved baby setting
    @Override
    public void showLoading() {
        BabySetting saved = PrefUtil.getBabySetting();
        view.onPictureBookLoaded(saved);
    }

    // saves the baby setting and shows it
    @Override
    public void showPictureBook(BabySetting setting) {
        PrefUtil.saveBabySetting(setting);
        view.onPictureBookLoaded(setting);
    }

    // loads the followed picture books
    @Override
    public void hideLoading() {
        // Follows are listed newest first by timestamp.
        List<PictureBookFollow> follows = App.getDaoSession().queryBuilder(PictureBookFollow.class).orderDesc(PictureBookFollowDao.Properties.timestamp).list();
        view.onFollowsLoaded(follows);
    }

    // loads the play records
    @Override
    public void showEmpty() {
        // Records are listed newest first by timestamp.
        List<PictureBookRecord> records = App.getDaoSession().queryBuilder(PictureBookRecord.class).orderDesc(PictureBookRecordDao.Properties.timestamp).list();
        view.onRecordsLoaded(records);
    }
}
