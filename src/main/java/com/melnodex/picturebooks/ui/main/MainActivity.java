/*
 * Hosts the app's two-page main screen and a first-run form for the child's sex and birth date. A
 * ViewPager filled by MainPagerAdapter is switched by two tab views, and page changes swap the tab
 * icons between selected and normal. MainPresenterImpl is created with this activity as its view.
 * A posted checkBabyInfo call makes it call back showSettingDialog when no setting is stored, and
 * the form's save button hands a BabySetting back to the presenter. The fields selectedSex and
 * settingPopup are shared by the popup's listeners.
 */
package com.melnodex.picturebooks.ui.main;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.BabySetting;
import com.melnodex.picturebooks.util.DateHelper;
import com.melnodex.picturebooks.util.DensityUtil;
import com.melnodex.picturebooks.util.ToastUtil;
import com.melnodex.picturebooks.ui.base.BaseActivity;
import com.melnodex.picturebooks.widget.SimpleCalendarView;

import java.util.Date;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, MainContract.MainView {


    private ViewPager viewPager;
    private LinearLayout pictureBookTab;
    private RelativeLayout meTab;
    private ImageView pictureBookIcon;
    private ImageView meIcon;
    private MainContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        pictureBookTab = (LinearLayout) findViewById(R.id.ll_picture_book);
        meTab = (RelativeLayout) findViewById(R.id.rl_me);
        meIcon = (ImageView) findViewById(R.id.iv_me);
        pictureBookIcon = (ImageView) findViewById(R.id.iv_picture_book);
        // The adapter supplies page 0 (picture books) and page 1 (profile). Registering this
        // activity as listener drives the icon swaps in onPageSelected.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        //设置tab的点击事件
        pictureBookTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips setCurrentItem when the tab's page is already shown; the profile
                // tab below uses the same pattern with index 1.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        meTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        // The presenter keeps this activity as its view so checkBabyInfo can call
        // showSettingDialog back.
        presenter = new MainPresenterImpl(MainActivity.this);
        // The check is posted to the decor view with a 2 ms delay, so it runs after onCreate has
        // returned rather than inside it.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.checkBabyInfo();
            }
        },2);
    }




    @Override
    public void onPageSelected(int position) {
        // Position 0 marks the picture-book icon selected and the me icon normal; position 1 does
        // the reverse. Other positions are ignored, and the adapter's count of 2 keeps the pager
        // from producing them.
        switch (position) {
            case 0:
                meIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_me_normal));
                pictureBookIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_picture_book_selected));
                break;
            case 1:
                meIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_me_selected));
                pictureBookIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_picture_book_normal));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private PopupWindow settingPopup;

    @Override
    public void showSettingDialog() {
        // Building and showing the popup is posted to the decor view, so it happens after the
        // presenter's call has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_msg, null);
                // The width is fixed at 320 dp converted to pixels; the height follows the
                // inflated content.
                settingPopup = new PopupWindow(dialogView, DensityUtil.dipToPx(context, 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                // A background drawable together with outside-touchable and focusable lets a touch
                // outside the popup or the back key dismiss it.
                settingPopup.setBackgroundDrawable(new BitmapDrawable());
                settingPopup.setOutsideTouchable(true);
                settingPopup.setFocusable(true);
                // The window is dimmed to half alpha while the popup is up. The dismiss listener
                // below is the one place that restores alpha 1 and clears settingPopup, so the
                // close icon, save and outside touches all pass through it.
                setWindowAlpha(0.5f);
                settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        settingPopup = null;
                        setWindowAlpha(1f);
                    }
                });
                settingPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.iv_dialog_close);
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingPopup.dismiss();
                    }
                });

                // Tapping either option swaps both icons so that only one shows as selected, and
                // stores that option's code in selectedSex, which starts at -1.
                final LinearLayout boyLayout = (LinearLayout) dialogView.findViewById(R.id.ll_boy);
                final ImageView boyIcon = (ImageView) dialogView.findViewById(R.id.iv_boy);
                final LinearLayout girlLayout = (LinearLayout) dialogView.findViewById(R.id.ll_girl);
                final ImageView girlIcon = (ImageView) dialogView.findViewById(R.id.iv_girl);

                // 0 = boy, 1 = girl
                boyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boyIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_boy_selected));
                        girlIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_girl_normal));
                        selectedSex = 0;
                    }
                });

                girlLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        girlIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_girl_selected));
                        boyIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_boy_normal));
                        selectedSex = 1;
                    }
                });

                final SimpleCalendarView calendarView = (SimpleCalendarView) dialogView.findViewById(R.id.scv_birtyday);

                // The saved timestamp is whatever date is selected when save is tapped. Leaving
                // the picker untouched therefore saves the preselected DateHelper.dateBefore(3).
                calendarView.setStartDate(DateHelper.dateBefore(20));
                calendarView.setEndDate(new Date());
                calendarView.setSelectedDate(DateHelper.dateBefore(3));

                TextView saveTv = (TextView) dialogView.findViewById(R.id.tv_save_setting);
                saveTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While selectedSex is still -1, save shows a toast and stores nothing, so
                        // this form never stores -1.
                        if (selectedSex == -1) {
                            ToastUtil.showResId(R.string.please_select_baby_sex);
                        } else {
                            BabySetting babySetting = new BabySetting();
                            babySetting.sex = selectedSex;
                            // The birth date is stored as epoch milliseconds taken from the
                            // calendar's selected Date.
                            babySetting.timestamp = calendarView.getSelectedDate().getTime();
                            // Saving comes before dismissing, so the next checkBabyInfo finds a
                            // setting and does not reopen the form. Dismiss then runs the listener
                            // that nulls settingPopup and restores alpha.
                            presenter.saveBabyInfo(babySetting);
                            settingPopup.dismiss();
                            ToastUtil.showResId(R.string.setting_success);
                        }
                    }
                });
            }
        });
    }

    private long lastBackPressed;

    // quit only when back is pressed twice within 2 seconds
    @Override
    public void onBackPressed() {
        // lastBackPressed starts at 0, so the first press falls to the else branch. Example:
        // presses at t and t+1500 ms give 1500 <= 2000, and the activity closes. A second press at
        // t+2500 ms instead restarts the window and shows the toast again.
        long now = System.currentTimeMillis();
        if (now - lastBackPressed <= 2000) {
            super.onBackPressed();
        } else {
            lastBackPressed = now;
            ToastUtil.showResId(R.string.press_again_quit);
        }
    }

    /**
     * The sex picked in the setting popup: -1 means none picked yet, and 0 or 1 is set by the
     * option listeners.
     */
    private int selectedSex = -1;
}
