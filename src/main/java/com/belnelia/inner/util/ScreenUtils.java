package com.belnelia.inner.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.belnelia.logic.external.AdSize;

/**
 * Screen sizes for ad views.
 */
public final class ScreenUtils {

    /** A size in pixels. */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private ScreenUtils() {
    }

    /**
     * The pixel size of an ad of that size class in the orientation (Configuration.ORIENTATION_*,
     * 0 for the current one). AdSize.full is the whole screen.
     */
    public static Size getBannerAdSize(Context context, int orientation, AdSize adSize) {
        int width = getWidthPixels(context);
        int height = getHeightPixels(context);
        boolean landscape = width > height;
        if ((orientation == Configuration.ORIENTATION_PORTRAIT && landscape)
                || (orientation == Configuration.ORIENTATION_LANDSCAPE && !landscape)) {
            int swap = width;
            width = height;
            height = swap;
        }
        return new Size(width, height);
    }

    public static int getWidthPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getHeightPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
