package com.quarinor.phicare.ui.widgets.RefreshRecyclerView.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of a RefreshRecyclerView: a list of items, each bound to a BaseViewHolder through
 * its setData. Subclasses choose a view type per position in getBaseViewType and make the holder
 * in onCreateBaseViewHolder.
 *
 * @param <T> the item type
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context mContext;
    private final List<T> mData = new ArrayList<>();

    public RecyclerAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The items themselves, not a copy. After changing it directly, call a notify method.
     */
    public List<T> getData() {
        return mData;
    }

    public void add(T item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Turns loading more items at the end of the list off. This adapter has no load-more row and
     * never asks for more items, so the list already ends with its last item and nothing changes.
     */
    public void NoLoadMore() {
    }

    /**
     * The view type of the item at position; 0 unless a subclass says otherwise.
     */
    public int getBaseViewType(int position) {
        return 0;
    }

    public abstract BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemViewType(int position) {
        return getBaseViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = onCreateBaseViewHolder(parent, viewType);
        // A row spans the list's width unless its view says otherwise.
        if (holder.itemView.getLayoutParams() == null) {
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
