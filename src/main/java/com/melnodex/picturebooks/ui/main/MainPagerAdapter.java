/*
 * Supplies the main ViewPager's two pages, creating the picture-book fragment for position 0 and
 * the profile fragment for position 1.
 */
package com.melnodex.picturebooks.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melnodex.picturebooks.ui.picturebook.ProfileFragment;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {


    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
        // that position yet, so each call builds a fresh instance. Positions other than 0 and 1
        // return null, and getCount keeps the pager within that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = PictureBookFragment.newInstance();
                break;
            case 1:
                fragment = ProfileFragment.newInstance();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
