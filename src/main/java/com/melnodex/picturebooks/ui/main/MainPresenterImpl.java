/*
 * Connects the main view to stored preferences. checkBabyInfo asks the view to show the setting
 * form when PrefUtil returns no BabySetting, and saveBabyInfo writes the given setting through
 * PrefUtil.
 */
package com.melnodex.picturebooks.ui.main;

import com.melnodex.picturebooks.model.BabySetting;
import com.melnodex.picturebooks.util.PrefUtil;

public class MainPresenterImpl implements MainContract.Presenter {

    private MainContract.MainView view;

    public MainPresenterImpl(MainContract.MainView view) {
        this.view = view;
    }

    @Override
    public void checkBabyInfo() {
        BabySetting babySetting = PrefUtil.getBabySetting();
        // null means nothing has been stored yet; an existing setting leaves the view alone.
        if (babySetting == null) {
            view.showSettingDialog();
        }
    }

    @Override
    public void saveBabyInfo(BabySetting babySetting) {
        PrefUtil.saveBabySetting(babySetting);
    }
}
