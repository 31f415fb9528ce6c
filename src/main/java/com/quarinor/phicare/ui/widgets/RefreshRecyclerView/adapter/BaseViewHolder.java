/*
 * Generic RecyclerView holder that keeps its bound item in a public field and offers empty hooks
 * for subclasses to override.
 */
package com.quarinor.phicare.ui.widgets.RefreshRecyclerView.adapter;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private final String TAG = "RecyclerView_BaseViewHolder";
    public T object;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        // Because this is called from the constructor, an override runs before the subclass's own
        // field initializers and constructor body.
        onInitializeView();
    }

    public void onInitializeView() {
    }

    /**
     * This T is the method's own view type, not the item type, and the cast to it is unchecked.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public void setData(T data) {
        this.object = data;
    }

    public void onItemViewClick(T data) {
    }
}
