/*
 * Builds a horizontal row of category tabs and keeps exactly one highlighted. setItems inflates
 * one tab per Category, gives every tab the same width and highlights the first. The tabViews list
 * and selectedPosition hold the current state. A tab click restyles the tabs and moves an attached
 * ViewPager, and setViewPager makes page swipes call setSelectedPosition, so both paths update the
 * same state. Each restyle resets every tab to the normal look before highlighting one.
 */
package com.melnodex.picturebooks.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.Category;
import com.melnodex.picturebooks.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HeadTabLayout extends LinearLayout {
    /**
     * Text views of the tabs in the order setItems added them, so a list index equals the tab's
     * position and the pager page it maps to.
     */
    private List<TextView> tabViews;
    /**
     * Index of the highlighted tab; it starts at 0, matching the first tab that setItems
     * highlights.
     */
    private int selectedPosition;
    private ViewPager viewPager;

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Page swipes route into setSelectedPosition; when the change came from a tab click,
        // selectedPosition already equals the page, so the call returns without restyling again.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectedPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public HeadTabLayout(Context context) {
        super(context);
        initTabList();
    }

    public HeadTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTabList();
    }

    public HeadTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabList();
    }

    private void initTabList() {
        tabViews = new ArrayList<>();
    }

    public void setItems(List<Category> categories) {
        int size = categories.size();
        // The padding on each side is half of one of the size + 1 gaps left after reserving 80dp
        // per tab. For example, with a 1080px screen, 80dp = 240px and three tabs, (1080 - 720) /
        // 4 / 2 = 45. With an empty list the padding becomes half the screen width and no tabs are
        // added.
        int marginH = (App.getScreenWidth() - DensityUtil.dipToPx(getContext(), 80.0F) * size) / (size + 1) / 2;
        setPadding(marginH, getPaddingTop(), marginH, getPaddingBottom());
        for (int index = 0; index < size; index++) {
            Category category = categories.get(index);
            // Inflated without a parent, so layout params are set explicitly below before the view
            // is added.
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, null);
            TextView tvName = (TextView) tabView.findViewById(R.id.tv_name);
            tvName.setText(category.name);

            tabView.setOnClickListener(new TabClickListener(index));
            tabViews.add(tvName);

            // Tabs split the width left after padding evenly; continuing the example, (1080 - 90)
            // / 3 = 330px per tab.
            int w = (App.getScreenWidth() - marginH * 2) / size;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
            tabView.setLayoutParams(params);
            addView(tabView);

            // Only the first tab gets the selected background and white text here; the others keep
            // the styling from the item layout.
            if (index == 0) {
                tvName.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_age_selected));
                selectedPosition = 0;
                tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        }

    }

    /**
     * Moves the highlight to currentItem, which must be a valid index into tabViews; an unchanged
     * position returns early. It never moves the ViewPager, so the page listener calling it causes
     * no feedback loop.
     */
    public void setSelectedPosition(int currentItem) {
        if (currentItem != selectedPosition) {
            for (TextView textView : tabViews) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_years_normal));
                } else {
                    textView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_years_normal));
                }
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.c_727881));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tabViews.get(currentItem).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_age_selected));
            } else {
                tabViews.get(currentItem).setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_age_selected));
            }
            tabViews.get(currentItem).setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            selectedPosition = currentItem;
        }
    }

    /**
     * Per-tab click handler that repeats the restyling done in setSelectedPosition and then drives
     * the pager.
     */
    private class TabClickListener implements OnClickListener {
        private int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (position != selectedPosition) {
                for (TextView textView : tabViews) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_years_normal));
                    } else {
                        textView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_years_normal));
                    }
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.c_727881));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tabViews.get(position).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_age_selected));
                } else {
                    tabViews.get(position).setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_age_selected));
                }
                tabViews.get(position).setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                selectedPosition = position;

                // The pager is optional; without one a click only changes the highlight. The
                // page-selected callback that follows sees the position already recorded and does
                // nothing.
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        }
    }
}
