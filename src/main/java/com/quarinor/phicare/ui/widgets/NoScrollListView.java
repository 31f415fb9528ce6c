/*
 * Measures a ListView against a very large at-most height so it takes the full height of all its
 * rows instead of a scrollable window. The list can then sit inside a scrolling parent and show
 * every row.
 */
package com.quarinor.phicare.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListView extends ListView {
  public NoScrollListView(final Context context) {
    super(context);
  }

  public NoScrollListView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollListView(final Context context, final AttributeSet attrs,
      final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent ev) {
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // The size is shifted right by two because a MeasureSpec keeps its mode in the top two bits.
    super.onMeasure(widthMeasureSpec,
        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
  }
}
