/*
 * Builds a card widget with a title bar, a right-side icon and caption, a list of rows and a cover
 * image, filling its parts first from XML attributes and then from setters. The constructor reads
 * the attributes, inflates the card layout in place of any children and binds the sub-views, and
 * the setters rely on that binding. Assigning an adapter hooks a data-set observer that resizes
 * the list to fit its rows and passes the row count to a card observer, which by default shows the
 * cover only when the list is empty.
 */
package com.quarinor.phicare.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicare.R;

public class PhiCardView extends LinearLayout {
    private Context mContext;
    /**
     * Starts as this card so the null check in inflateFromXml passes, then points to the inflated
     * layout.
     */
    private View mRoot;

    /**
     * Attribute values held from the constructor until initControllerView applies them; each stays
     * null when its attribute is absent or, for strings, empty.
     */
    private String mTitle;
    private String mIconDescription;
    private Drawable mIcon;
    private Drawable mCoverBg;

    private TextView mTitleView;
    private ViewGroup mBarArea;
    private ViewGroup mBarRightArea;
    private ImageView mBarRightIcon;
    private TextView mBarRightText;
    private ListView mCardList;
    private ListAdapter mListAdapter;
    private ImageView mCardCover;
    private boolean isCoverEnabled;

    /**
     * Receives the row count after each data change; initControllerView installs the default, and
     * setCardObserver can replace it or, with null, turn the notification off.
     */
    private CardObserver mCardObserver;

    /**
     * Callback handed the adapter's current row count, or 0 when no adapter is set, each time the
     * list data changes.
     */
    public interface CardObserver {
        void onChanged(int count);
    }

    public PhiCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRoot = this;

        // attrs contains the raw values from the XML file
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhiCardView);
        if (a != null) {
            // Indexes 0 to 3 are read as title, icon, caption and cover, so they must match the
            // attribute order of R.styleable.PhiCardView.
            String title = a.getString(0);
            if (!TextUtils.isEmpty(title)) {
                mTitle = title;
            }

            Drawable icon = a.getDrawable(1);
            if (icon != null) {
                mIcon = icon;
            }

            String description = a.getString(2);
            if (!TextUtils.isEmpty(description)) {
                mIconDescription = description;
            }

            Drawable cover = a.getDrawable(3);
            if (cover != null) {
                mCoverBg = cover;
            }

            // Returns the styled array to the framework; it must not be read after this call.
            a.recycle();
        }
        // Inflation runs last so initControllerView sees the stored attribute values.
        inflateFromXml();
    }

    private void inflateFromXml() {
        if (mRoot != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Clearing children first keeps views declared inside the card tag from sitting beside
            // the inflated layout, leaving the card with one child.
            removeAllViews();
            addView(makeContentView(), layoutParams);
        }
    }

    private View makeContentView() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's own params are dropped and the
        // FrameLayout params from inflateFromXml apply instead.
        View v = layoutInflater.inflate(R.layout.card_view, null);
        mRoot = v;
        initControllerView(v);
        return mRoot;
    }

    /**
     * Looks up the sub-views the setters use, then copies over the attribute values that were
     * given; those left null keep whatever the layout defines.
     */
    private void initControllerView(View v) {
        mTitleView = (TextView) v.findViewById(R.id.card_bar_subject);
        mBarArea = (ViewGroup) v.findViewById(R.id.card_bar);
        mBarRightArea = (ViewGroup) v.findViewById(R.id.card_bar_right);
        mBarRightIcon = (ImageView) v.findViewById(R.id.card_bar_right_icon);
        mBarRightText = (TextView) v.findViewById(R.id.card_bar_right_text);
        mCardList = (ListView) v.findViewById(R.id.card_list);
        mCardCover = (ImageView) v.findViewById(R.id.card_cover);

        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }
        if (mIcon != null) {
            mBarRightIcon.setImageDrawable(mIcon);
        }
        if (mIconDescription != null) {
            mBarRightText.setText(mIconDescription);
        }

        if (mCoverBg != null) {
            mCardCover.setImageDrawable(mCoverBg);
        }

        // Set here so each inflation starts with the default empty-state toggle.
        setCardObserver(mDefaultCardObserver);
    }

    /**
     * Moves the observer from the old adapter to the new one so only the current adapter drives
     * resizing; the adapter must not be null, as the observer is registered on it directly.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mListAdapter = adapter;
        mListAdapter.registerDataSetObserver(mDataSetObserver);
        mCardList.setAdapter(adapter);
        // Rows that the adapter already holds are sized and shown as a change would be.
        mDataSetObserver.onChanged();
    }

    public ListAdapter getAdapter() {
        return mCardList.getAdapter();
    }

    /**
     * These setters write straight to the bound sub-views, which the constructor has already
     * looked up.
     */
    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * The id must name a string resource, or getString throws Resources.NotFoundException.
     */
    public void setTitle(int resID) {
        String title = mContext.getResources().getString(resID);
        mTitleView.setText(title);
    }

    public void setIcon(Drawable value) {
        mBarRightIcon.setImageDrawable(value);
    }

    public void setIcon(int resID) {
        mBarRightIcon.setImageResource(resID);
    }

    public void setIconDescription(String value) {
        mBarRightText.setText(value);
    }

    public void setIconDescription(int resID) {
        String title = mContext.getResources().getString(resID);
        mBarRightText.setText(title);
    }

    public void setIconVisibility(int visibility) {
        mBarRightIcon.setVisibility(visibility);
    }

    public void setIconDescriptionVisibility(int visibility) {
        mBarRightText.setVisibility(visibility);
    }

    public void setBarRightAreaVisibility(int visibility) {
        mBarRightArea.setVisibility(visibility);
    }

    public void setCoverVisibility(int visibility) {
        mCardCover.setVisibility(visibility);
    }

    public void setCoverBackground(Drawable value) {
        mCardCover.setImageDrawable(value);
    }

    public void setCoverBackground(int resId) {
        mCardCover.setImageResource(resId);
    }

    public void setOnBarClickListener(View.OnClickListener listener) {
        mBarArea.setOnClickListener(listener);
    }

    public void setOnBarRightAreaClickListener(View.OnClickListener listener) {
        mBarRightArea.setOnClickListener(listener);
    }

    public void setOnCoverClickListener(View.OnClickListener listener) {
        mCardCover.setOnClickListener(listener);
    }

    /**
     * Receives taps on list rows, not on the bar or the cover.
     */
    public void setOnCardClickListener(AdapterView.OnItemClickListener listener) {
        mCardList.setOnItemClickListener(listener);
    }

    /**
     * Sizes the list to show all rows without scrolling, taking every row to be as tall as the
     * first.
     */
    private void setListViewHeightBasedOnChildren() {
        int totalHeight = 0;
        int count = mListAdapter.getCount();
        ViewGroup.LayoutParams params = mCardList.getLayoutParams();
        if (count > 0) {
            View listItem = mListAdapter.getView(0, null, mCardList);
            // Zero for both specs means unspecified, so the row takes its natural height.
            listItem.measure(0, 0);
            totalHeight = listItem.getMeasuredHeight() * count;
            int dividerHeight = mCardList.getDividerHeight();
            // Example: 3 rows of 80 px with a 2 px divider give 3*80 + 2*2 = 244 px; with no rows
            // the height is set to 0.
            totalHeight += (count - 1) * dividerHeight;
            params.height = totalHeight;
        } else {
            params.height = 0;
        }
        mCardList.setLayoutParams(params);
    }

    /**
     * Registered on the current adapter and also called directly by setAdapter; with no adapter it
     * reports 0 without resizing.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            int count = 0;
            if (mListAdapter != null) {
                count = mListAdapter.getCount();
                setListViewHeightBasedOnChildren();
            }
            if (mCardObserver != null) {
                mCardObserver.onChanged(count);
            }
        }
    };

    public void setCardObserver(CardObserver observer) {
        mCardObserver = observer;
    }

    /**
     * An empty list hides the bar's right area and shows the cover, while any rows show the right
     * area and hide the cover.
     */
    private CardObserver mDefaultCardObserver = new CardObserver() {

        @Override
        public void onChanged(int count) {
            if (count == 0) {
                setBarRightAreaVisibility(View.GONE);
                setCoverVisibility(View.VISIBLE);
            } else {
                setBarRightAreaVisibility(View.VISIBLE);
                setCoverVisibility(View.GONE);
            }
        }
    };

}
