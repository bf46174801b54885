/*
 * Plays a picture book as a full-screen pager of page images, with audio and progress driven by
 * `PictureBookDetailPresenter` through the `View2` callbacks. `onCreate` reads the book from the
 * intent and asks the presenter to load it. `showPages` fills the pager and starts playback, and
 * every page change goes back to the presenter via `jumpToPage`. `showRecord` offers to resume a
 * saved page. `showRecommends` covers the pager with a completion screen, where picking a book
 * reloads this same activity with new pages. Alongside this, the activity routes sound to the
 * speaker or a wired headset and hides the toolbar and controls two seconds after they are shown.
 */
package com.melnodex.picturebooks.ui.picturebook.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import android.util.Log;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.AudioItem;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.model.PictureBookRecord;
import com.melnodex.picturebooks.model.BookSource;
import com.melnodex.picturebooks.util.DensityUtil;
import com.melnodex.picturebooks.ui.base.BaseActivity;
import com.melnodex.picturebooks.widget.PagerScroller;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view, the pager's page listener and the click handler for the four
 * control buttons.
 */
public class PictureBookPlayActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PictureBookPlayContract.View2 {

    private ViewPager viewPager;
    private PictureBook pictureBook;
    private TextView titleView;
    private RelativeLayout toolbar;
    public PictureBookDetailPresenter presenter;
    private ImageView backButton, playButton, lastButton, nextButton;
    private View controllerView;
    private TextView totalPageText, currentPageText;
    private PlayPagerAdapter pagerAdapter;
    private RelativeLayout completedView;
    private EasyRecyclerView recommendList;
    private RecommendAdapter recommendAdapter;
    private TextView recordText;
    private ImageView closeRecordButton;
    private View recordView;

    /**
     * Posts the delayed message that hides the toolbar and controls; `onDestroy` clears it.
     */
    private PlayHandler handler;
    private AudioManager audioManager;
    private HeadsetReceiver headsetReceiver;
    /**
     * Set once `release` has run in `onPause`, so `onDestroy` doesn't release the presenter a
     * second time.
     */
    private boolean released;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_book_play);
        // Lets page images draw under the status bar while keeping a stable layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        toolbar = (RelativeLayout) findViewById(R.id.rl_toolbar);
        viewPager = (ViewPager) findViewById(R.id.vp_play);
        titleView = (TextView) findViewById(R.id.tv_name);
        controllerView = findViewById(R.id.view_controller);
        backButton = (ImageView) findViewById(R.id.iv_back);
        playButton = (ImageView) findViewById(R.id.iv_play);
        lastButton = (ImageView) findViewById(R.id.iv_last);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        totalPageText = (TextView) findViewById(R.id.tv_total_page);
        currentPageText = (TextView) findViewById(R.id.tv_current_page);
        recordView = findViewById(R.id.view_record);
        recordText = (TextView) findViewById(R.id.tv_record);
        closeRecordButton = (ImageView) findViewById(R.id.iv_close_record);

        viewPager.addOnPageChangeListener(this);
        // Keeps two pages on each side alive, so up to five page `ImageView`s exist at once before
        // `destroyItem` pools them.
        viewPager.setOffscreenPageLimit(2);
        // Swap the ViewPager's private scroller to control the page-turn animation
        try {
            // If the field lookup or assignment throws, the exception is swallowed and the pager
            // keeps its stock scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(viewPager, new PagerScroller(PictureBookPlayActivity.this, new LinearInterpolator()));
        } catch (Exception e) {
        }

        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The intent must carry a `PictureBook` under "pictureBook"; its `name` is read straight
        // away.
        pictureBook = (PictureBook) getIntent().getSerializableExtra("pictureBook");

        titleView.setText(pictureBook.name);
        presenter = new PictureBookDetailPresenter(this);
        presenter.setSource(getIntent().getStringExtra("from"));
        // A missing "gid" extra gives the presenter group 0.
        presenter.setGroupId(getIntent().getIntExtra("gid", 0));
        // The spinner stays until `showPages` or `showError` hides it.
        showProgress();
        presenter.loadDetail(pictureBook);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sound starts on the speaker unless a wired headset is already plugged in. After that,
        // `HeadsetReceiver` switches it on each plug event.
        if (audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setSpeakerphoneOn(true);
        }

        handler = new PlayHandler(this);
        headsetReceiver = new HeadsetReceiver();
        headsetReceiver.activity = this;
        // Registered here and unregistered in `onDestroy`, so the receiver lives as long as the
        // activity.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public void onPlayError() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
        // Saves the record before the screen below resumes and reloads its lists.
        if (isFinishing()) {
            // `isFinishing` is true only when the activity is leaving for good, so a pause for
            // another screen keeps the presenter alive.
            released = true;
            presenter.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(headsetReceiver);
        if (!released) {
            presenter.release();
        }
        // Leaves the audio routed to the speaker once the player is gone.
        audioManager.setSpeakerphoneOn(true);
        // Drops any pending hide message so it can't run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("PictureBookPlayActivity", "onSaveInstanceState");
    }

    @Override
    public void showPages(List<AudioItem> pages) {
        // Keeps the screen awake while pages play; `showRecommends` clears the flag at the end of
        // the book.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        currentPageText.setVisibility(View.VISIBLE);
        totalPageText.setVisibility(View.VISIBLE);
        controllerView.setVisibility(View.VISIBLE);
        hideProgress();
        viewPager.setVisibility(View.VISIBLE);
        // The first load creates the adapter. Later loads, such as a recommended book picked from
        // the completion screen, swap the page list into the same adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new PlayPagerAdapter(this, pages);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setPages(pages);
        }
        presenter.startPlayback();
        viewPager.setCurrentItem(0, false);
        // For a 12-page book the counter reads "1" followed by "/12".
        totalPageText.setText("/" + pages.size());
        currentPageText.setText("1");

        scheduleHideControls();
    }

    /**
     * Cancels any earlier hide timer before showing the bars, so repeated calls restart the 2000
     * ms countdown rather than stacking several hides.
     */
    private void scheduleHideControls() {
        handler.removeCallbacksAndMessages(null);
        toolbar.setVisibility(View.VISIBLE);
        controllerView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(PlayHandler.HIDE_CONTROLLER, 2000);
    }

    @Override
    public void showError(Throwable e) {
        hideProgress();
        // The error view is placed below the toolbar, so the back button stays usable.
        showLoadErrorBelow(R.id.rl_toolbar);
    }

    @Override
    protected void onRetry() {
        hideLoadError();
        showProgress();
        presenter.loadDetail(pictureBook);
    }

    @Override
    public void showPage(int position) {
        // Scrolls with animation. The change reaches `onPageSelected`, which reports the position
        // back to `presenter.jumpToPage`.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions are zero-based, so position 0 shows as "1".
        currentPageText.setText((position + 1) + "");
        presenter.jumpToPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_play:
                presenter.togglePlay();
                break;
            case R.id.iv_last:
                // Ignored on the first page, so the index never goes below 0.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.iv_next:
                // With 5 pages, index 4 is the last and a further "next" is ignored.
                if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
        }
    }

    @Override
    public void loadAlbumBooks() {
        // Hides the playback controls while the presenter loads the other books of this book's
        // album.
        controllerView.setVisibility(View.GONE);
        presenter.loadBookList(pictureBook.album);
    }

    @Override
    public void setPlaying(boolean playing) {
        // When playing, the pause icon and a fresh hide timer apply only if the controls are on
        // screen. When paused, the pending hide is cancelled and both bars stay visible with the
        // play icon.
        if (playing) {
            if (controllerView.getVisibility() == View.VISIBLE) {
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
                scheduleHideControls();
            }
        } else {
            handler.removeCallbacksAndMessages(null);
            toolbar.setVisibility(View.VISIBLE);
            controllerView.setVisibility(View.VISIBLE);
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
        }
    }

    @Override
    public void showRecord(final PictureBookRecord record) {
        recordView.setVisibility(View.VISIBLE);
        // `currentPage` is zero-based, so a saved page 3 is offered as page 4.
        recordText.setText(String.format(getString(R.string.picture_book_record), record.currentPage + 1));
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordView.setVisibility(View.GONE);
                // Jumps to the saved page without animation and hides the banner.
                viewPager.setCurrentItem(record.currentPage, false);
            }
        });
        closeRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordView.setVisibility(View.GONE);
            }
        });
        // The banner hides itself after 5000 ms whether or not it was used.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recordView.setVisibility(View.GONE);
            }
        }, 5000);
    }

    @Override
    public void showRecommends(List<PictureBook> books) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        backButton.setVisibility(View.GONE);
        // `findViewById` finds the stub only before its first inflation, so this setup runs once.
        // Later end-of-book calls reuse the inflated views.
        ViewStub stub = (ViewStub) findViewById(R.id.vs_play_completed);
        if (stub != null) {
            stub.inflate();
            completedView = (RelativeLayout) findViewById(R.id.rl_play_completed);
            // Consumes every touch so the pager underneath can't be swiped or tapped while the
            // completion screen is up.
            completedView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            recommendList = (EasyRecyclerView) findViewById(R.id.rv_recommand);
            recommendList.setHorizontalScrollBarEnabled(false);
            recommendList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recommendList.addItemDecoration(new PageSpacingDecoration());
            findViewById(R.id.iv_completed_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            findViewById(R.id.iv_repeat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    replay();
                    // Repeat restores the player and rewinds to the first page without animation.
                    controllerView.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(0, false);
                }
            });
        }
        completedView.setVisibility(View.VISIBLE);
        // The first end of a book creates the adapter; later ones replace its contents with the
        // new list.
        if (recommendAdapter == null) {
            recommendAdapter = new RecommendAdapter(this, books);
            recommendList.setAdapter(recommendAdapter);
        } else {
            recommendAdapter.clear();
            recommendAdapter.addAll(books);
        }
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Shows one `ImageView` per audio item and loads its picture with Glide. Removed views are
     * pooled and reused to limit inflation.
     */
    public class PlayPagerAdapter extends PagerAdapter {

        private List<AudioItem> pages;
        private Context context;
        private List<ImageView> recycledViews;

        public PlayPagerAdapter(Context context, List<AudioItem> pages) {
            this.pages = pages;
            this.context = context;
            recycledViews = new ArrayList<>();
        }

        public void setPages(List<AudioItem> pages) {
            this.pages = pages;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is made again after setPages, so a new book shows its own pictures.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null page list is treated as an empty pager.
            if (pages == null) {
                return 0;
            } else {
                return pages.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removed views go into the pool that `instantiateItem` draws from.
            recycledViews.add((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            if (recycledViews.size() > 0) {
                Log.d("instantiateItem", "imageViewCache " + recycledViews.size());
                imageView = recycledViews.remove(0);
                // Clears the reused view first, so it doesn't show the previous page's picture
                // while the new one loads.
                imageView.setImageDrawable(null);
            } else {
                // A new view is inflated only when the pool is empty.
                imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_picture_book_play, null);
            }
            Glide.with(context).load(pages.get(position).pic).error(R.drawable.load_error).into(imageView);
            container.addView(imageView);
            // Tapping any page image toggles play and pause, just as the play button does.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.togglePlay();
                }
            });
            return imageView;
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message doesn't keep a finished
     * activity alive.
     */
    public static class PlayHandler extends Handler {
        WeakReference<PictureBookPlayActivity> activityRef;

        public PlayHandler(PictureBookPlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public static final int HIDE_CONTROLLER = 2000;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PictureBookPlayActivity activity = activityRef.get();
            // The activity has been collected, so there is nothing to hide.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HIDE_CONTROLLER:
                    activity.toolbar.setVisibility(View.GONE);
                    activity.controllerView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Hides the completion overlay and restores the playing state: screen kept awake, back button
     * shown and bars hidden after two seconds.
     */
    public void replay() {
        completedView.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        backButton.setVisibility(View.VISIBLE);
        scheduleHideControls();
    }

    /**
     * Lists recommended books in the completion screen; each item is bound by
     * `RecommendViewHolder`.
     */
    public class RecommendAdapter extends RecyclerArrayAdapter<PictureBook> {
        public RecommendAdapter(Context context, List<PictureBook> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PictureBookPlayActivity.this).inflate(R.layout.item_recommend, null);
            return new RecommendViewHolder(view);
        }
    }

    public class RecommendViewHolder extends BaseViewHolder<PictureBook> {

        ImageView coverView;
        TextView nameView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) $(R.id.iv_picture_book);
            nameView = (TextView) $(R.id.tv_name);
        }


        @Override
        public void setData(final PictureBook data) {
            super.setData(data);
            Glide.with(PictureBookPlayActivity.this).load(data.pic).placeholder(R.drawable.ic_default).into(coverView);
            nameView.setText(data.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a book hides the pager and page counters until `showPages` shows
                    // them again for the new book. The book becomes `pictureBook`, so `onRetry`
                    // reloads it, and it is loaded with the recommendation source tag.
                    viewPager.setVisibility(View.GONE);
                    replay();
                    currentPageText.setVisibility(View.GONE);
                    totalPageText.setVisibility(View.GONE);
                    titleView.setText(data.name);
                    pictureBook = data;
                    showProgress();
                    presenter.setSource(BookSource.RECOMMAND.from);
                    presenter.loadDetail(data);
                }
            });
        }
    }

    /**
     * Applies a negative 10 dip offset, converted to pixels by `DensityUtil`, to the right of
     * every item and the left of the first. Each gap between neighbouring items therefore shrinks
     * by 20 dip.
     */
    public class PageSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = DensityUtil.dipToPx(PictureBookPlayActivity.this, -10.0F);
            }
            outRect.right = DensityUtil.dipToPx(PictureBookPlayActivity.this, -10.0F);
        }
    }

    /**
     * Follows wired-headset plug events and moves the sound between the headset and the speaker.
     */
    public class HeadsetReceiver extends BroadcastReceiver {

        PictureBookPlayActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The platform's headset broadcast gives "state" 0 for unplugged, which turns the
            // speaker on, and 1 for plugged in, which turns it off. Any other value leaves the
            // routing unchanged.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    activity.audioManager.setSpeakerphoneOn(true);
                } else if (1 == intent.getIntExtra("state", 0)) {
                    activity.audioManager.setSpeakerphoneOn(false);
                }
            }
        }
    }
}
