/*
 * Pairs the age-group presenter with its view: loadData answers through showAgeGroups or
 * showError, and cancel stops a pending load.
 */
package com.melnodex.picturebooks.ui.picturebook.pager;

import com.melnodex.picturebooks.model.Category;

import java.util.List;

public class PictureBookContract {
    public interface Presenter {
        void loadData();

        void cancel();
    }

    public interface View2 {
        void showAgeGroups(List<Category> ageGroups);

        void showError(Throwable throwable);
    }
}
