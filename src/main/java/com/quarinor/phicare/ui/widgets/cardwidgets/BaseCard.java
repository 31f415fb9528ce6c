/*
 * Gives cards a CardView shell holding one vertical LinearLayout, into which subclasses insert a
 * header, content and a footer before showing data through fillContent. Headers go to index 0,
 * footers to the end, and content to index 1, or to 0 when the layout is empty, so the order of
 * the calls decides the final stacking.
 */
package com.quarinor.phicare.ui.widgets.cardwidgets;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class BaseCard extends CardView {

    private LinearLayout mViewGroup;

    public BaseCard(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public BaseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null, 0);
    }

    public BaseCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Removes any children first so that mViewGroup is the card's only child. The negative
        // content padding shrinks the inset around it.
        removeAllViews();
        setRadius(0f);
        setCardElevation(0f);
        setMaxCardElevation(2f);
        setUseCompatPadding(false);
        setContentPadding(-5, -10, -5, -10);
        mViewGroup = new LinearLayout(context);
        mViewGroup.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mViewGroup, lp);
    }

    public void addHeader(View header) {
        // Index 0 places the newest header above everything added so far.
        mViewGroup.addView(header, 0);
    }

    public void addHeader(View header, LinearLayout.LayoutParams lp) {
        mViewGroup.addView(header, 0, lp);
    }

    public void addFooter(View footer) {
        mViewGroup.addView(footer);
    }

    public void addFooter(View footer, LinearLayout.LayoutParams lp) {
        mViewGroup.addView(footer, lp);
    }

    public void addContent(View content) {
        // Example: after a footer and then a header (children header, footer), content goes to
        // index 1, between them.
        int pos = mViewGroup.getChildCount() == 0 ? 0 : 1;
        mViewGroup.addView(content, pos);
    }

    public void addContent(View content, LinearLayout.LayoutParams lp) {

        int pos = mViewGroup.getChildCount() == 0 ? 0 : 1;
        mViewGroup.addView(content, pos, lp);
    }

    /**
     * The space kept around the content, as for a shadow.
     */
    public void setShadowPadding(int left, int top, int right, int bottom) {
        setContentPadding(left, top, right, bottom);
    }

    public ViewGroup getContainer() {
        return mViewGroup;
    }

    /**
     * Each subclass parses and shows its own data format from this string.
     */
    public abstract void fillContent(String data);
}
