package com.melnodex.picturebooks.ui.picturebook.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melnodex.picturebooks.model.BookSource;
import com.melnodex.picturebooks.model.Category;

import java.util.List;

/**
 * Builds one PictureBookPagerFragment per age group, in list order. Each page gets the group's id
 * as "pid", its index as "position" and the list source as "from". The page fragment loads
 * position 0 at once and the other positions the first time they are shown.
 */
public class PictureBookPagerAdapter extends FragmentPagerAdapter {

    private List<Category> ageGroups;

    public PictureBookPagerAdapter(FragmentManager fm, List<Category> ageGroups) {
        super(fm);
        this.ageGroups = ageGroups;
    }

    @Override
    public Fragment getItem(int position) {
        PictureBookPagerFragment fragment = PictureBookPagerFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("pid", ageGroups.get(position).id);
        args.putInt("position", position);
        args.putString("from", BookSource.LIST.from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return ageGroups.size();
    }
}
