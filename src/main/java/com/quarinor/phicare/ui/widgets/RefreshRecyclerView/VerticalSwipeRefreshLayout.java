/*
 * Pull-to-refresh container that gives up touch gestures drifting sideways, so horizontally
 * scrolling children keep them, and otherwise defers to SwipeRefreshLayout's own interception. The
 * down event's x position is what every later move is measured against.
 */
package com.quarinor.phicare.ui.widgets.RefreshRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private float mPrevX;
    private int mTouchSlop;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float eventX = ev.getX();
                // With a scaled touch slop of 8, a move more than 68 pixels left or right of the
                // down point returns false.
                float diff = Math.abs(eventX - mPrevX);

                // Mostly horizontal drags are not intercepted, so children can handle them
                if (diff > mTouchSlop + 60) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
