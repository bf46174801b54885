/*
 * Stand-in for the EasyRecyclerView library's view holder (com.jude:easyrecyclerview, which no
 * registry serves). Only the members that the app calls.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    RecyclerArrayAdapter owner;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V $(int id) {
        return (V) itemView.findViewById(id);
    }

    public void setData(M data) {
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * The position in the adapter's data, that is without the header rows.
     */
    public int getDataPosition() {
        return getAdapterPosition() - owner.getHeaderCount();
    }
}
