package com.quarinor.phicare.util;

import android.app.Activity;
import android.view.View;

import com.quarinor.phicare.R;
import com.quarinor.widgets.PhiTitleBar;

/**
 * Sets up the title bars of the screens. The screen adds its own left button and actions, except
 * with setupBackTitleBar, which also gives the bar a back button that closes the screen.
 */
public class TitleBarUtils {

    /** Titles the bar with the screen's own title (its label). */
    public static void setupTitleBar(Activity activity, PhiTitleBar titleBar) {
        titleBar.setTitle(activity.getTitle());
    }

    /** Titles the bar with a string resource. */
    public static void setupTitleBarWithResId(Activity activity, PhiTitleBar titleBar,
            int titleResId) {
        titleBar.setTitle(activity.getString(titleResId));
    }

    /** Titles the bar with a text. */
    public static void setupTitleBarWithText(Activity activity, PhiTitleBar titleBar,
            String title) {
        titleBar.setTitle(title);
    }

    /**
     * Sets up the screen's title bar ({@code R.id.phiTitleBar} in its layout): the title, and a
     * back button that finishes the screen.
     */
    public static void setupBackTitleBar(final Activity activity, int titleResId) {
        PhiTitleBar titleBar = (PhiTitleBar) activity.findViewById(R.id.phiTitleBar);
        setupTitleBarWithResId(activity, titleBar, titleResId);
        titleBar.setLeftImageResource(R.drawable.button_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
