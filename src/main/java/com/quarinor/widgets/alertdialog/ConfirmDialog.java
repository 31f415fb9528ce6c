package com.quarinor.widgets.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarinor.phicare.R;

/**
 * Confirmation dialog: a title or a custom view above a left and a right button. Its layout holds
 * the RelativeLayouts rl_delete_dialog (the whole dialog) and rl_content_panel (the part above the
 * buttons), which callers may resize through findViewById once the dialog is shown.
 *
 * A button shows once it is given a text. Its listener is told about a tap and decides itself
 * whether to dismiss; a button without a listener just dismisses.
 */
public class ConfirmDialog extends Dialog {

    private static final int LINE_COLOR = 0x1F000000;

    private TextView mTitleView;
    private FrameLayout mCustomContainer;
    private TextView mLeftButton;
    private TextView mRightButton;
    private View mButtonDivider;
    private LeftClickListener mLeftListener;
    private OnRightGuideClickListener mRightListener;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_confirm_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics()));
        findViewById(R.id.rl_delete_dialog).setBackground(background);
        findViewById(R.id.widget_confirm_line).setBackgroundColor(LINE_COLOR);

        mTitleView = (TextView) findViewById(R.id.widget_confirm_title);
        mCustomContainer = (FrameLayout) findViewById(R.id.widget_confirm_custom);
        mLeftButton = (TextView) findViewById(R.id.widget_confirm_left);
        mRightButton = (TextView) findViewById(R.id.widget_confirm_right);
        mButtonDivider = findViewById(R.id.widget_confirm_button_divider);
        mButtonDivider.setBackgroundColor(LINE_COLOR);

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftListener != null) {
                    mLeftListener.onLeftGuideClick();
                } else {
                    dismiss();
                }
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightListener != null) {
                    mRightListener.onRightGuideClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * The text shown in the content panel; empty hides it.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    /**
     * Puts the view into the content panel, below the title, replacing an earlier custom view.
     */
    public void setCustomView(View view) {
        mCustomContainer.removeAllViews();
        if (view == null) {
            mCustomContainer.setVisibility(View.GONE);
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mCustomContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCustomContainer.setVisibility(View.VISIBLE);
    }

    public void setLeftGuide(String text, LeftClickListener listener) {
        mLeftListener = listener;
        showButton(mLeftButton, text);
    }

    /**
     * colorResId is a colour resource for the button text.
     */
    public void setLeftGuide(String text, int colorResId, LeftClickListener listener) {
        setLeftGuide(text, listener);
        mLeftButton.setTextColor(getContext().getResources().getColor(colorResId));
    }

    public void setRightGuide(String text, OnRightGuideClickListener listener) {
        mRightListener = listener;
        showButton(mRightButton, text);
    }

    public void setRightGuide(String text, int colorResId, OnRightGuideClickListener listener) {
        setRightGuide(text, listener);
        mRightButton.setTextColor(getContext().getResources().getColor(colorResId));
    }

    /**
     * Same as setLeftGuide.
     */
    public void setLeftButton(String text, int colorResId, LeftClickListener listener) {
        setLeftGuide(text, colorResId, listener);
    }

    /**
     * Same as setRightGuide.
     */
    public void setRightButton(String text, int colorResId, OnRightGuideClickListener listener) {
        setRightGuide(text, colorResId, listener);
    }

    private void showButton(TextView button, String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The line between the buttons shows only when both are there.
        boolean both = mLeftButton.getVisibility() == View.VISIBLE
                && mRightButton.getVisibility() == View.VISIBLE;
        mButtonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }

    /**
     * Tap on the left button.
     */
    public interface LeftClickListener {
        void onLeftGuideClick();
    }

    /**
     * Tap on the right button.
     */
    public interface OnRightGuideClickListener {
        void onRightGuideClick();
    }
}
