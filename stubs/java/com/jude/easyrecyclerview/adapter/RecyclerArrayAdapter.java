/*
 * Stand-in for the EasyRecyclerView library's adapter (com.jude:easyrecyclerview, which no registry
 * serves): a copy of the data list, header rows before it, and a footer after it that shows the
 * "more", "no more" or "error" layout. Only the members that the app calls.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_HEADER = -1000;

    private final Context context;
    private final List<T> objects;
    private final List<ItemView> headers = new ArrayList<>();
    private int moreLayout;
    private int noMoreLayout;
    private int errorLayout;
    private OnMoreListener moreListener;
    private OnErrorListener errorListener;
    /** The layout the footer shows now, 0 for no footer. */
    private int footerLayout;
    /** Set once onMoreShow has been called, until data comes or the footer changes. */
    private boolean loadingMore;

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    /**
     * Keeps its own copy of the list; a null list is empty.
     */
    public RecyclerArrayAdapter(Context context, List<T> objects) {
        this.context = context;
        this.objects = objects == null ? new ArrayList<T>() : new ArrayList<>(objects);
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public Context getContext() {
        return context;
    }

    int getHeaderCount() {
        return headers.size();
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        objects.addAll(collection);
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void remove(T object) {
        objects.remove(object);
        notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        notifyDataSetChanged();
    }

    /**
     * The footer shows this layout and calls onMoreShow when it comes into view.
     */
    public void setMore(int layout, OnMoreListener listener) {
        moreLayout = layout;
        moreListener = listener;
        showFooter(layout);
    }

    public void setNoMore(int layout) {
        noMoreLayout = layout;
    }

    public void setError(int layout, OnErrorListener listener) {
        errorLayout = layout;
        errorListener = listener;
    }

    public void stopMore() {
        showFooter(noMoreLayout);
    }

    public void pauseMore() {
        showFooter(errorLayout);
    }

    public void resumeMore() {
        showFooter(moreLayout);
    }

    private void showFooter(int layout) {
        footerLayout = layout;
        loadingMore = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + objects.size() + (footerLayout != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER - position;
        }
        return position - headers.size() < objects.size() ? 0 : footerLayout;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType <= TYPE_HEADER) {
            holder = new BaseViewHolder(headers.get(TYPE_HEADER - viewType).onCreateView(parent));
        } else if (viewType != 0 && viewType == footerLayout) {
            holder = new BaseViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
        } else {
            holder = OnCreateViewHolder(parent, viewType);
        }
        holder.owner = this;
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int dataPosition = position - headers.size();
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
        } else if (dataPosition < objects.size()) {
            holder.setData(objects.get(dataPosition));
        } else if (footerLayout == moreLayout && moreListener != null && !loadingMore) {
            loadingMore = true;
            moreListener.onMoreShow();
        } else if (footerLayout == errorLayout && errorListener != null) {
            errorListener.onErrorShow();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorListener.onErrorClick();
                }
            });
        }
    }
}
