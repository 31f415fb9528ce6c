/*
 * Expandable list that measures itself to the full height of its rows by always replacing the
 * parent's height spec with a very large AT_MOST bound.
 */
package com.quarinor.phicare.ui.widgets.balance;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PhiExpandableListView extends ExpandableListView {

    public PhiExpandableListView(Context context) {
        super(context);
    }

    public PhiExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhiExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the bits a MeasureSpec keeps for the size,
        // since its top two bits hold the mode.
        super
                .onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                                MeasureSpec.AT_MOST));
    }
}
