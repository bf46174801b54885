/*
 * Shows the profile tab: a header with the baby's sex and a date line, two horizontal lists of
 * followed books and play records, and links to policy pages and feedback. onActivityCreated binds
 * the views, builds a ProfilePresenter and wires the click handlers. Each presenter load answers
 * through onBabySettingLoaded, onFollowsLoaded or onRecordsLoaded, which fill the header and the
 * lists. The last loaded setting and lists are kept in fields, so the sex dialog can start from
 * the saved setting and the "more" buttons can pass a whole list to the next screen. Loading
 * starts when the page becomes visible, and after that each onResume reloads the two lists.
 */
package com.melnodex.picturebooks.ui.picturebook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.BabySetting;
import com.melnodex.picturebooks.model.BookSource;
import com.melnodex.picturebooks.model.PictureBookFollow;
import com.melnodex.picturebooks.model.PictureBookRecord;
import com.melnodex.picturebooks.util.DateHelper;
import com.melnodex.picturebooks.util.DensityUtil;
import com.melnodex.picturebooks.util.PrivacyUtil;
import com.melnodex.picturebooks.util.ToastUtil;
import com.melnodex.picturebooks.ui.base.BaseFragment;
import com.melnodex.picturebooks.ui.follow.PictureBookFollowActivity;
import com.melnodex.picturebooks.ui.follow.PictureBookRecordActivity;
import com.melnodex.picturebooks.ui.picturebook.detail.PictureBookPlayActivity;
import com.melnodex.picturebooks.ui.web.FeedbackActivity;
import com.melnodex.picturebooks.ui.web.WebViewActivity;
import com.melnodex.picturebooks.widget.SimpleCalendarView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ProfileFragment extends BaseFragment implements PictureBookContract.LoadCallback {

    private TextView sexText;
    private ImageView avatarView;
    private TextView ageText;
    private RecyclerView followRecycler;
    private TextView myFollowText;
    private TextView recordText;
    private RecyclerView recordRecycler;
    private ImageView followMoreView;
    private ImageView recordMoreView;
    private ImageView recordEmptyView;
    private ImageView followEmptyView;
    private ImageView privacyPolicyView;
    private ImageView userPolicyView;


    /**
     * Created in onActivityCreated. ProfilePresenter answers each load or save call at once
     * through the matching on...Loaded method of this fragment.
     */
    private PictureBookContract.Presenter presenter;

    /**
     * Holds the baby-setting popup while it is open. Its dismiss listener sets the field back to
     * null.
     */
    private PopupWindow settingPopup;
    /**
     * 0 means boy, 1 means girl and -1 means nothing picked. The dialog and onBabySettingLoaded
     * both write it, and the save button refuses -1.
     */
    private int selectedSex = -1;
    /**
     * The last setting passed to onBabySettingLoaded, or null when none is saved.
     * showBabySettingDialog reads it to preselect sex and birthday.
     */
    private BabySetting babyInfo;
    private FollowItemAdapter followAdapter;
    private RecordItemAdapter recordAdapter;
    /**
     * The last lists handed to onFollowsLoaded and onRecordsLoaded, possibly null. The "more"
     * buttons pass them on as extras.
     */
    private List<PictureBookFollow> followList;
    private List<PictureBookRecord> recordList;
    /**
     * Stays false until the first visible load, so onResume does not query before the page has
     * been shown.
     */
    private boolean dataLoaded = false;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout that onCreateView inflated, which exists by the time
        // onActivityCreated runs.
        sexText = (TextView) getView().findViewById(R.id.tv_sex);
        avatarView = (ImageView) getView().findViewById(R.id.iv_sex);
        ageText = (TextView) getView().findViewById(R.id.tv_age);
        followRecycler = (RecyclerView) getView().findViewById(R.id.rv_my_follow);
        myFollowText = (TextView) getView().findViewById(R.id.tv_my_follow);
        recordText = (TextView) getView().findViewById(R.id.tv_record);
        recordRecycler = (RecyclerView) getView().findViewById(R.id.rv_record);
        followMoreView = (ImageView) getView().findViewById(R.id.iv_follow_more);
        recordMoreView = (ImageView) getView().findViewById(R.id.iv_record_more);
        followEmptyView = (ImageView) getView().findViewById(R.id.iv_follow_empty);
        recordEmptyView = (ImageView) getView().findViewById(R.id.iv_record_empty);
        privacyPolicyView = (ImageView) getView().findViewById(R.id.iv_private_policy);
        userPolicyView = (ImageView) getView().findViewById(R.id.iv_user_policy);

        // The presenter is built after every view is bound, because its callbacks write straight
        // into those views.
        presenter = new ProfilePresenter(this);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBabySettingDialog();
            }
        });

        followMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureBookFollowActivity.class);
                // Sends the list last stored by onFollowsLoaded under the key "list", with the
                // favor source tag under "from". The list is null if no load has finished yet.
                intent.putExtra("list", (Serializable) followList);
                intent.putExtra("from", BookSource.FAVOR.from);
                startActivity(intent);
            }
        });

        recordMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureBookRecordActivity.class);
                // Same as the follow button, but with the record list and the record source tag.
                intent.putExtra("list", (Serializable) recordList);
                intent.putExtra("from", BookSource.RECORD.from);
                startActivity(intent);
            }
        });

        // The privacy, user-agreement, child-protection and feedback entries each have an icon and
        // a text label. Both views get a listener that does the same thing.
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });
        getView().findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

        userPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserAgreement();
            }
        });
        getView().findViewById(R.id.tv_user_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserAgreement();
            }
        });


        getView().findViewById(R.id.tv_child_protect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChildProtectionPolicy();
            }
        });
        getView().findViewById(R.id.iv_children_protect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChildProtectionPolicy();
            }
        });

        getView().findViewById(R.id.iv_user_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        getView().findViewById(R.id.tv_user_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the URL from PrivacyUtil. When the app channel equals "bbk", the URL goes to an
     * external ACTION_VIEW handler; for any other channel it opens in WebViewActivity with a fixed
     * title extra.
     */
    private void showPrivacyPolicy() {
        String url = PrivacyUtil.getPrivacyPolicyUrl(context);
        if ("bbk".equals(App.getInstance().getChannel())) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TASK starts the viewer in a
            // task that is cleared of any activities it already held.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        }
    }

    /**
     * Follows the same channel branch as showPrivacyPolicy, using the user-policy URL and its own
     * title.
     */
    private void showUserAgreement() {
        String url = PrivacyUtil.getUserPolicyUrl(context);
        if ("bbk".equals(App.getInstance().getChannel())) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        }
    }

    /**
     * Follows the same channel branch again, using the privacy-guide URL and the child-protection
     * title.
     */
    private void showChildProtectionPolicy() {
        String url = PrivacyUtil.getPrivacyGuideUrl(context);
        if ("bbk".equals(App.getInstance().getChannel())) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "儿童个人信息保护指引");
            startActivity(intent);
        }
    }

    /**
     * Builds a new popup on every open. The picked sex goes into the field selectedSex, which
     * starts from the saved setting, so a pick that was not saved is dropped.
     */
    private void showBabySettingDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_setting_msg, null);
        // The width is 320dp converted to pixels for the device density, and the height wraps the
        // content.
        settingPopup = new PopupWindow(view, DensityUtil.dipToPx(context, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that the outside-touch and focus settings below can
        // dismiss the popup. Older platform versions ignore outside touches on a PopupWindow that
        // has no background.
        settingPopup.setBackgroundDrawable(new BitmapDrawable());
        settingPopup.setOutsideTouchable(true);
        settingPopup.setFocusable(true);
        // Dims the host window to half opacity while the popup is open. The dismiss listener puts
        // it back to 1.0 however the popup closes.
        setWindowAlpha(0.5f);
        settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field records that no popup is open, and the next open builds a new
                // one.
                settingPopup = null;
                setWindowAlpha(1.0f);
            }
        });
        // The popup is centered over the fragment's root view, with no offset.
        settingPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);

        view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingPopup.dismiss();
            }
        });

        LinearLayout boyLayout = (LinearLayout) view.findViewById(R.id.ll_boy);
        final ImageView boyImage = (ImageView) view.findViewById(R.id.iv_boy);
        LinearLayout girlLayout = (LinearLayout) view.findViewById(R.id.ll_girl);
        final ImageView girlImage = (ImageView) view.findViewById(R.id.iv_girl);

        // Tapping either layout swaps both images, so exactly one looks selected, and stores 0 or
        // 1 in selectedSex. Nothing is saved until the save button is pressed.
        boyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boyImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_boy_selected));
                girlImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_girl_normal));
                selectedSex = 0;
            }
        });
        girlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                girlImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_girl_selected));
                boyImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_boy_normal));
                selectedSex = 1;
            }
        });

        final SimpleCalendarView calendarView = (SimpleCalendarView) view.findViewById(R.id.scv_birtyday);
        // Selectable birthdays run from DateHelper.dateBefore(20) up to the current moment.
        Date startDate = DateHelper.dateBefore(20);
        Date endDate = new Date();
        calendarView.setStartDate(startDate);
        calendarView.setEndDate(endDate);

        if (babyInfo != null) {
            // Any sex value other than 0 is shown as girl, which matches the header in
            // onBabySettingLoaded.
            selectedSex = babyInfo.sex;
            if (babyInfo.sex == 0) {
                boyImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_boy_selected));
                girlImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_girl_normal));
            } else {
                girlImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_girl_selected));
                boyImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_boy_normal));
            }
            // The saved birthday is stored as epoch milliseconds and is turned back into a Date
            // for the calendar.
            calendarView.setSelectedDate(new Date(babyInfo.timestamp));
        } else {
            // With no saved setting, nothing is picked and the calendar starts at
            // DateHelper.dateBefore(3).
            selectedSex = -1;
            calendarView.setSelectedDate(DateHelper.dateBefore(3));
        }

        view.findViewById(R.id.tv_save_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedSex is -1 here only when no setting was saved and neither layout has
                // been tapped since the popup opened.
                if (selectedSex == -1) {
                    ToastUtil.showResId(R.string.please_select_baby_sex);
                } else {
                    BabySetting setting = new BabySetting();
                    setting.sex = selectedSex;
                    // The birthday is stored as the epoch milliseconds of the calendar's selected
                    // date.
                    setting.timestamp = calendarView.getSelectedDate().getTime();
                    // This persists the setting and refreshes the header through
                    // onBabySettingLoaded. The dismiss that follows then restores the window
                    // alpha.
                    presenter.saveBabySetting(setting);
                    // The save runs first, so the header already shows the new values when the
                    // popup closes.
                    settingPopup.dismiss();
                    ToastUtil.showResId(R.string.setting_success);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This runs on every switch to this page, so all three sections reload each time.
        if (isVisibleToUser) {
            // load baby setting, follows and records
            presenter.loadBabySetting();
            presenter.loadFollows();
            presenter.loadRecords();
            // From here on, onResume also reloads follows and records, for example when the user
            // comes back from a play or list activity that this page started.
            dataLoaded = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The baby setting is not reloaded here. A save from the dialog already updates the header
        // through saveBabySetting.
        if (dataLoaded) {
            presenter.loadFollows();
            presenter.loadRecords();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container's layout params are not applied
        // to its root.
        return inflater.inflate(R.layout.fragment_me, null);
    }

    @Override
    public void onBabySettingLoaded(BabySetting setting) {
        babyInfo = setting;
        if (setting == null) {
            sexText.setText(R.string.my);
            ageText.setText(R.string.please_setting_baby);
        } else {
            // Keeps selectedSex in step with the loaded setting, so the dialog's later state
            // agrees with the header.
            selectedSex = babyInfo.sex;
            if (setting.sex == 0) {
                sexText.setText(R.string.boy);
                avatarView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_boy_avatar));
            } else {
                sexText.setText(R.string.girl);
                avatarView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_girl_avatar));
            }
            ageText.setText(DateHelper.formatDate(setting.timestamp));
        }
    }

    @Override
    public void onFollowsLoaded(List<PictureBookFollow> followList) {
        this.followList = followList;
        if (followList == null || followList.size() == 0) {
            myFollowText.setText(R.string.my_follow);
            followEmptyView.setVisibility(View.VISIBLE);
            followRecycler.setVisibility(View.GONE);
        } else {
            followEmptyView.setVisibility(View.GONE);
            followRecycler.setVisibility(View.VISIBLE);
            myFollowText.setText(String.format(getString(R.string.my_follow_number), followList.size()));
        }

        // The first call sets up the layout manager, the spacing decoration and the adapter. Later
        // calls only swap the adapter's contents with clear then addAll, because adding the
        // decoration again would stack a further 10dp gap for each reload.
        if (followAdapter == null) {
            followRecycler.setHorizontalScrollBarEnabled(false);
            followRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            followRecycler.addItemDecoration(new SpaceItemDecoration());
            followAdapter = new FollowItemAdapter(context, followList);
            followRecycler.setAdapter(followAdapter);
        } else {
            followAdapter.clear();
            followAdapter.addAll(followList);
        }
    }

    @Override
    public void onRecordsLoaded(List<PictureBookRecord> recordList) {
        this.recordList = recordList;
        if (recordList == null || recordList.size() == 0) {
            recordText.setText(R.string.my_record);
            recordEmptyView.setVisibility(View.VISIBLE);
            recordRecycler.setVisibility(View.GONE);
        } else {
            recordEmptyView.setVisibility(View.GONE);
            recordRecycler.setVisibility(View.VISIBLE);
            recordText.setText(String.format(getString(R.string.my_record_number), recordList.size()));
        }

        if (recordAdapter == null) {
            recordRecycler.setHorizontalScrollBarEnabled(false);
            recordRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recordRecycler.addItemDecoration(new SpaceItemDecoration());
            recordAdapter = new RecordItemAdapter(context, recordList);
            recordRecycler.setAdapter(recordAdapter);
        } else {
            recordAdapter.clear();
            recordAdapter.addAll(recordList);
        }
    }

    /**
     * Inflates one item_follow row per follow, and FollowItemHolder binds the data to it.
     */
    public class FollowItemAdapter extends RecyclerArrayAdapter<PictureBookFollow> {

        public FollowItemAdapter(Context context, List<PictureBookFollow> dataList) {
            super(context, dataList);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, like the fragment's own layout.
            View view = LayoutInflater.from(ProfileFragment.this.context).inflate(R.layout.item_follow, null);
            return new FollowItemHolder(view);
        }
    }

    public class FollowItemHolder extends BaseViewHolder<PictureBookFollow> {
        ImageView cover;
        TextView nameText;

        public FollowItemHolder(View itemView) {
            super(itemView);
            cover = (ImageView) $(R.id.iv_follow);
            nameText = (TextView) $(R.id.tv_follow);
        }

        @Override
        public void setData(final PictureBookFollow item) {
            super.setData(item);
            Glide.with(ProfileFragment.this.context).load(item.pic).placeholder(R.drawable.ic_default).into(cover);
            nameText.setText(item.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the player with the book from item.getPictureBook() and the favor
                    // source tag.
                    Intent intent = new Intent(getContext(), PictureBookPlayActivity.class);
                    intent.putExtra("pictureBook", item.getPictureBook());
                    intent.putExtra("from", BookSource.FAVOR.from);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Reuses the item_follow layout and its view ids for record rows, so both lists look the same.
     */
    public class RecordItemAdapter extends RecyclerArrayAdapter<PictureBookRecord> {

        public RecordItemAdapter(Context context, List<PictureBookRecord> dataList) {
            super(context, dataList);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ProfileFragment.this.context).inflate(R.layout.item_follow, null);
            return new RecordItemHolder(view);
        }
    }

    public class RecordItemHolder extends BaseViewHolder<PictureBookRecord> {
        ImageView cover;
        TextView nameText;

        public RecordItemHolder(View itemView) {
            super(itemView);
            cover = (ImageView) $(R.id.iv_follow);
            nameText = (TextView) $(R.id.tv_follow);
        }

        @Override
        public void setData(final PictureBookRecord item) {
            super.setData(item);
            Glide.with(ProfileFragment.this.context).load(item.pic).placeholder(R.drawable.ic_default).into(cover);
            nameText.setText(item.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PictureBookPlayActivity.class);
                    intent.putExtra("pictureBook", item.getPictureBook());
                    // The record source tag lets the player tell that it was opened from a play
                    // record and not from a follow.
                    intent.putExtra("from", BookSource.RECORD.from);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Adds a 10dp gap, converted to pixels, on the right of every item in the row, including the
     * last one.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = DensityUtil.dipToPx(context, 10f);
        }
    }
}
