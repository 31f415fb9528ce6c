/*
 * Reserves a strip after each item and paints the divider into it. getItemOffsets adds thickness()
 * below an item (or to its right, for a horizontal list), and onDraw paints the drawable into that
 * strip. Both skip items with no adapter position and the last item on screen, so no strip is ever
 * left empty or painted over an item.
 */
package com.quarinor.phicare.ui.widgets.RefreshRecyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a drawable between the rows (or, for a horizontal list, between the columns) of a list,
 * not after the last one. A reversed layout is taken into account, so the line always sits
 * between two items on screen. Nothing is drawn until setDivider gives the drawable.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    private static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private final int mOrientation;
    /**
     * One dp rounded to whole pixels, but never below 1. At density 0.75 it is 1 px, and at 2.625
     * it is 3 px.
     */
    private final int mDefaultThickness;
    /**
     * Filled again for each child while drawing, so no rectangle is kept from one draw to the
     * next.
     */
    private final Rect mBounds = new Rect();
    private Drawable mDivider;

    /**
     * orientation is VERTICAL (1, a vertical list: lines across) or HORIZONTAL (0).
     */
    public DividerItemDecoration(Context context, int orientation) {
        // Only 0 and 1 are accepted.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }
        mOrientation = orientation;
        // For drawables without a size of their own, such as a plain colour.
        mDefaultThickness = Math.max(1, Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics())));
    }

    public void setDivider(Drawable divider) {
        mDivider = divider;
    }

    /**
     * Needs mDivider to be non-null; every caller checks this first. A drawable that reports a
     * size of 0 or less falls back to the default thickness.
     */
    private int thickness() {
        int size = mOrientation == VERTICAL ? mDivider.getIntrinsicHeight()
                : mDivider.getIntrinsicWidth();
        return size > 0 ? size : mDefaultThickness;
    }

    /**
     * True for the item drawn last on screen, which gets no line after it.
     */
    private boolean isLastOnScreen(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter, every item counts as the last, so no space is reserved and nothing
        // is drawn.
        if (adapter == null) {
            return true;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Only a LinearLayoutManager or a subclass of it can report a reversed layout; any other
        // manager is treated as not reversed.
        boolean reversed = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getReverseLayout();
        // With 5 items, position 4 is last; in a reversed layout, position 0 is last.
        return reversed ? position == 0 : position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The same skip rule as in onDraw.
        if (mDivider == null || position == RecyclerView.NO_POSITION
                || isLastOnScreen(parent, position)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, thickness());
        } else {
            outRect.set(0, 0, thickness(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null || parent.getLayoutManager() == null) {
            return;
        }
        int thickness = thickness();
        int childCount = parent.getChildCount();
        canvas.save();
        if (mOrientation == VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION || isLastOnScreen(parent, position)) {
                    continue;
                }
                // These bounds include the strip added in getItemOffsets, so the strip ends at
                // their bottom edge. With a bottom of 200 and a thickness of 3, the line covers
                // 197 to 200. Adding the translation keeps the line with an item while it
                // animates.
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                mDivider.setBounds(left, bottom - thickness, right, bottom);
                mDivider.draw(canvas);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION || isLastOnScreen(parent, position)) {
                    continue;
                }
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // Same as the vertical case, using the right edge and the X translation.
                int right = mBounds.right + Math.round(child.getTranslationX());
                mDivider.setBounds(right - thickness, top, right, bottom);
                mDivider.draw(canvas);
            }
        }
        canvas.restore();
    }
}
