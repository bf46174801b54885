/*
 * Shows one age group's picture books as a list that loads more as it scrolls, and keeps the
 * follow icons on sibling pages current. Loading starts once per fragment through start, which
 * builds the presenter, requests the first page and registers a broadcast receiver. The first
 * successful page creates the adapter with its header, footers and follow listener; later pages
 * are appended. A more value of 0 stops further loading. A follow tap updates the database through
 * the presenter, then broadcasts this page's position, and every other started page redraws so its
 * icons read the database again.
 */
package com.melnodex.picturebooks.ui.picturebook.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.ui.base.BaseFragment2;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookAdapter.OnFollowClickListener;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookListContract.ListPresenter;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookListContract.ListView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

/**
 * Description : 年龄条目分区展示
 */
public class PictureBookPagerFragment extends BaseFragment2
        implements OnFollowClickListener, ListView {

    /**
     * Set in start from "pid" and reused for every page request and as the adapter's gid.
     */
    private int pid;
    private EasyRecyclerView recyclerView;
    private ListPresenter presenter;
    private PictureBookAdapter adapter;

    private boolean loaded = false;
    private FollowStatusReceiver receiver;

    public static PictureBookPagerFragment newInstance() {
        return new PictureBookPagerFragment();
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_book_pager, null);
        recyclerView = (EasyRecyclerView) view.findViewById(R.id.rv_picture_book);
        return view;
    }

    /**
     * Pages other than the first load lazily, once, the first time they become visible. loaded
     * stops repeat visits from loading again. A page shown before its view exists loads in
     * onActivityCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With no "position" argument getInt returns 0 here, unlike the -1 default in
        // onActivityCreated, so such a page never loads on this path.
        int position = getArguments().getInt("position");
        if (position != 0 && position != -1) {

            if (isVisibleToUser && !loaded && getView() != null) {
                loaded = true;
                start();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page, or one with no position, is visible from the start and never takes the
        // lazy path, so it loads on creation, as does a page made visible before its view. A view
        // made again does not load again.
        int position = getArguments().getInt("position", -1);
        if ((position == 0 || position == -1 || getUserVisibleHint()) && !loaded) {
            loaded = true;
            start();
        }
    }

    /**
     * Must run once per fragment: a second call would register a second receiver and drop the
     * reference to the first.
     */
    void start() {
        presenter = new PictureBookListPresenter(this);
        pid = getArguments().getInt("pid");
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        presenter.loadPage(pid);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melnodex.picturebooks.FOLLOW_STATUS_CHANGED");
        receiver = new FollowStatusReceiver();
        // Registered on the activity, so onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are null when start never ran, for example for a page that was never shown, so each
        // is checked.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @Override
    public void showPictureBooks(List<PictureBook> books, int more) {
        // The adapter exists only after the first success. A page index above 0 is only reported
        // after such a success, so showError's pauseMore always finds an adapter.
        if (adapter == null) {
            recyclerView.getProgressView().setVisibility(View.GONE);
            String from = getArguments().getString("from");
            adapter = new PictureBookAdapter(context, books);
            adapter.setGid(pid);
            adapter.setFrom(from);
            adapter.setNoMore(R.layout.view_nomore);
            // Tapping the error footer resumes load-more, which asks for the same page again
            // because the presenter's page counter did not advance on failure.
            adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
                @Override
                public void onErrorShow() {

                }

                @Override
                public void onErrorClick() {
                    adapter.resumeMore();
                }
            });
            // Each time the load-more footer is shown, the next page is requested; the presenter's
            // counter decides which page that is.
            adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
                @Override
                public void onMoreShow() {
                    presenter.loadPage(pid);
                }

                @Override
                public void onMoreClick() {

                }

            });
            // Adds a static header row that needs no binding.
            adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                @Override
                public View onCreateView(ViewGroup parent) {
                    return LayoutInflater.from(context).inflate(R.layout.view_header, null);
                }

                @Override
                public void onBindView(View headerView) {

                }
            });
            adapter.setOnFollowClickListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.addAll(books);
        }

        // If the first response already has more=0, the adapter is created and then stopped at
        // once, so the no-more footer shows under a single page.
        if (more == 0) {
            adapter.stopMore();
        }
    }

    @Override
    public void showError(int page, Throwable throwable) {
        // A failure on page 0 means no list is showing, so the whole-fragment error replaces the
        // progress view. A later failure only pauses the footer.
        if (page != 0) {
            adapter.pauseMore();
        } else {
            showLoadError();
            recyclerView.getProgressView().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRetry() {
        // Reached only from the first-page error view, so the existing presenter requests page 0
        // again.
        hideLoadError();
        recyclerView.getProgressView().setVisibility(View.VISIBLE);
        presenter.loadPage(pid);
    }

    @Override
    public void onFollowClick(PictureBook book, boolean follow) {
        // toggleFollow writes to the database before the broadcast is sent, so receiving pages
        // read the new state when they redraw.
        presenter.toggleFollow(book, follow);
        Intent intent = new Intent();
        intent.setAction("com.melnodex.picturebooks.FOLLOW_STATUS_CHANGED");
        // Carries the sender's position so its own receiver, which gets the broadcast too, can
        // skip the redraw; its icon was already changed by the adapter.
        intent.putExtra("position", getArguments().getInt("position", -1));
        getActivity().sendBroadcast(intent);
    }

    private class FollowStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position", -1);
            int myPosition = getArguments().getInt("position", -1);
            // the list may still be loading, so there is no adapter yet
            if (position != myPosition && adapter != null) {
                // A full redraw makes every row bind again and re-read its follow row, refreshing
                // icons for books followed or unfollowed on another page.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
