/*
 * Pairs the main screen's view, which can show the baby-setting form, with a presenter that checks
 * for that setting and saves it.
 */
package com.melnodex.picturebooks.ui.main;

import com.melnodex.picturebooks.model.BabySetting;

public class MainContract {


    public interface MainView {
        void showSettingDialog();
    }


    public interface Presenter {
        void checkBabyInfo();

        void saveBabyInfo(BabySetting babySetting);
    }

}
