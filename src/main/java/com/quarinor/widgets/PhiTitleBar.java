package com.quarinor.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: a left button, a centred title and a row of actions on the right. The views are
 * built in code; the bar's background comes from the layout that holds it.
 */
public class PhiTitleBar extends RelativeLayout implements View.OnClickListener {

    private static final int DEFAULT_HEIGHT_DP = 48;
    private static final int TITLE_TEXT_SIZE_SP = 18;
    private static final int ACTION_TEXT_SIZE_SP = 15;

    private ImageView mLeftView;
    private TextView mTitleView;
    private LinearLayout mActionsView;
    private int mActionTextColor = Color.WHITE;
    private int mActionPadding;

    public PhiTitleBar(Context context) {
        super(context);
        init(context);
    }

    public PhiTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhiTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int barHeight = dp(DEFAULT_HEIGHT_DP);
        mActionPadding = dp(12);
        setMinimumHeight(barHeight);

        // The left button stays hidden until it gets an image.
        mLeftView = new ImageView(context);
        mLeftView.setScaleType(ImageView.ScaleType.CENTER);
        mLeftView.setPadding(mActionPadding, 0, mActionPadding, 0);
        mLeftView.setVisibility(GONE);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftView, leftParams);

        mActionsView = new LinearLayout(context);
        mActionsView.setOrientation(LinearLayout.HORIZONTAL);
        mActionsView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams actionsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        actionsParams.addRule(ALIGN_PARENT_RIGHT);
        actionsParams.addRule(CENTER_VERTICAL);
        addView(mActionsView, actionsParams);

        // Centred on the whole bar, not between the left button and the actions; a long title is
        // cut with an ellipsis.
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setPadding(dp(DEFAULT_HEIGHT_DP + 8), 0, dp(DEFAULT_HEIGHT_DP + 8), 0);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitleView, 0, titleParams);
    }

    /**
     * Shows the left button with this image; 0 hides it.
     */
    public void setLeftImageResource(int resId) {
        if (resId == 0) {
            mLeftView.setImageDrawable(null);
            mLeftView.setVisibility(GONE);
        } else {
            mLeftView.setImageResource(resId);
            mLeftView.setVisibility(VISIBLE);
        }
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    /**
     * Text colour of text actions, as a colour resource id. Applies to the actions already added
     * and to those added later.
     */
    public void setActionTextColor(int colorResId) {
        mActionTextColor = getResources().getColor(colorResId);
        for (int i = 0; i < mActionsView.getChildCount(); i++) {
            View child = mActionsView.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(mActionTextColor);
            }
        }
    }

    /**
     * Adds an action at the right end of the bar: an image when the action has a drawable,
     * otherwise its text. Returns the view made for it.
     */
    public View addAction(Action action) {
        View view;
        if (action.getDrawable() != 0) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(action.getDrawable());
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(action.getText());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ACTION_TEXT_SIZE_SP);
            text.setTextColor(mActionTextColor);
            view = text;
        }
        view.setPadding(mActionPadding, 0, mActionPadding, 0);
        view.setTag(action);
        view.setOnClickListener(this);
        mActionsView.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void removeAllActions() {
        mActionsView.removeAllViews();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Action) {
            ((Action) tag).performAction(view);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * An entry on the right of the bar. getDrawable returns 0 for a text action.
     */
    public interface Action {
        String getText();

        int getDrawable();

        void performAction(View view);
    }

    /**
     * Action shown as an image.
     */
    public abstract static class ImageAction implements Action {
        private final int mDrawable;

        public ImageAction(int drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }

        @Override
        public String getText() {
            return null;
        }
    }

    /**
     * Action shown as text.
     */
    public abstract static class TextAction implements Action {
        private final String mText;

        public TextAction(String text) {
            mText = text;
        }

        @Override
        public int getDrawable() {
            return 0;
        }

        @Override
        public String getText() {
            return mText;
        }
    }

    /**
     * Text action whose tap is handled in onAction.
     */
    public abstract static class TitleAction extends TextAction {

        public TitleAction(String text) {
            super(text);
        }

        @Override
        public void performAction(View view) {
            onAction(view);
        }

        public abstract void onAction(View view);
    }
}
