/*
 * Hosts the age-group tabs and the pages beneath them. Once the activity is created it builds a
 * NavigationPresenter, shows progress and loads the groups. On success the same group list becomes
 * both the pager's pages and the tab items. On failure a load-error view is shown, and retry
 * reloads the same way. The pending request is cancelled in onDestroy.
 */
package com.melnodex.picturebooks.ui.picturebook.pager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.Category;
import com.melnodex.picturebooks.ui.base.BaseFragment2;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookContract.Presenter;
import com.melnodex.picturebooks.widget.HeadTabLayout;

import java.util.List;

/**
 * Description : 绘本页面主Fragment
 */
public class PictureBookFragment extends BaseFragment2 implements PictureBookContract.View2 {

    private ViewPager viewPager;
    private HeadTabLayout tabLayout;
    private Presenter presenter;

    public static PictureBookFragment newInstance() {
        return new PictureBookFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = (ViewPager) getView().findViewById(R.id.vp_picture_book);
        tabLayout = (HeadTabLayout) getView().findViewById(R.id.htl_age);
        // Keeps two pages on each side of the current one alive, so nearby swipes keep their
        // fragments and already loaded lists.
        viewPager.setOffscreenPageLimit(2);
        presenter = new NavigationPresenter(this);
        showProgress();
        presenter.loadData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picture_book, null);
    }

    @Override
    public void showAgeGroups(List<Category> ageGroups) {
        hideProgress();
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        viewPager.setAdapter(new PictureBookPagerAdapter(getChildFragmentManager(), ageGroups));
        tabLayout.setItems(ageGroups);
        // The tabs are bound after the adapter is set, so they match the pager's pages.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void showError(Throwable throwable) {
        hideProgress();
        showLoadErrorBetween(tabLayout, null);
    }

    @Override
    protected void onRetry() {
        hideLoadError();
        showProgress();
        presenter.loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cancel();
    }
}
