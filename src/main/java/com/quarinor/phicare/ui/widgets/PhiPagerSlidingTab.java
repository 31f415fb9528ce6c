package com.quarinor.phicare.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page titled with the adapter's page title. A tap on a
 * tab shows its page, and a line under the tabs follows the pager as it scrolls. The selected tab
 * is also in the selected state, so stateful backgrounds and text colours can mark it.
 */
public class PhiPagerSlidingTab extends HorizontalScrollView {

    private static final int DEFAULT_COLOR = 0xFF666666;
    /** Alpha of the text of tabs that are not selected, when the text colour is a plain colour. */
    private static final int UNSELECTED_TEXT_ALPHA = 0x8C;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private final PageListener mPageListener = new PageListener();

    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private int mSelectedPosition;

    private boolean mShouldExpand;
    private int mTabBackgroundResId;
    private ColorStateList mTextColor = ColorStateList.valueOf(DEFAULT_COLOR);
    private int mIndicatorHeight;
    private int mTabPadding;
    private int mScrollOffset;
    private int mLastScrollX;

    public PhiPagerSlidingTab(Context context) {
        this(context, null);
    }

    public PhiPagerSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhiPagerSlidingTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        mIndicatorHeight = dp(2);
        mTabPadding = dp(16);
        mScrollOffset = dp(52);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setColor(DEFAULT_COLOR);
    }

    /**
     * Takes the tabs from the pager's adapter, which must be set first, and follows its page
     * changes from now on.
     */
    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the adapter's pages.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        mCurrentPosition = mPager.getCurrentItem();
        mSelectedPosition = mCurrentPosition;
        mCurrentPositionOffset = 0f;
        updateTabStyles();
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        mTabsContainer.addView(tab, position, tabLayoutParams());
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        return mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View child = mTabsContainer.getChildAt(i);
            child.setLayoutParams(tabLayoutParams());
            if (mTabBackgroundResId != 0) {
                child.setBackgroundResource(mTabBackgroundResId);
            }
            boolean selected = i == mSelectedPosition;
            child.setSelected(selected);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                if (mTextColor.isStateful()) {
                    tab.setTextColor(mTextColor);
                } else {
                    int color = mTextColor.getDefaultColor();
                    tab.setTextColor(selected ? color
                            : (color & 0x00FFFFFF) | (UNSELECTED_TEXT_ALPHA << 24));
                }
            }
        }
    }

    /**
     * True makes the tabs share the whole width equally; false sizes each tab to its title.
     */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabStyles();
        requestLayout();
    }

    /**
     * Background of each tab, as a drawable resource.
     */
    public void setTabBackground(int resId) {
        mTabBackgroundResId = resId;
        updateTabStyles();
    }

    /**
     * Colour of the line under the selected tab, as a colour resource.
     */
    public void setTabIndicatorBackground(int colorResId) {
        mIndicatorPaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    /**
     * Text colour of the tabs, as a colour resource. A plain colour is used as it is for the
     * selected tab and lighter for the others; a colour state list decides by the selected state.
     */
    public void setTextColorResource(int colorResId) {
        mTextColor = getResources().getColorStateList(colorResId);
        updateTabStyles();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (isInEditMode() || count == 0 || mCurrentPosition >= count) {
            return;
        }
        // Between two pages the line slides from one tab towards the next.
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * next.getRight()
                    + (1f - mCurrentPositionOffset) * right;
        }
        int height = getHeight();
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    /**
     * Scrolls so the tab at position, moved on by offset pixels, stays in view.
     */
    private void scrollToChild(int position, int offset) {
        if (mTabsContainer.getChildCount() == 0) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= mTabsContainer.getChildCount()) {
                return;
            }
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            scrollToChild(position,
                    (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                // At rest the line sits exactly under the current page's tab.
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentPositionOffset = 0f;
                scrollToChild(mCurrentPosition, 0);
                invalidate();
            }
        }
    }
}
