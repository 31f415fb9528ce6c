/*
 * Builds the two marks laid over an ad's content inside a RelativeLayout: a text label pinned to
 * the content's bottom-left corner and a logo image pinned to its bottom-right. Both views place
 * themselves by the content's id, so the caller must give the content an id and add the returned
 * views to the same RelativeLayout as the content.
 */
package com.belnelia.inner.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelia.inner.logic.utils.LangUtil;

/**
 * The marks drawn over an ad's content: the "广告" (ad) label and the platform's logo.
 */
public final class BannerAdWidget {

    private BannerAdWidget() {
    }

    /** The ad label at the content's bottom left corner. */
    public static View createLogoOverlay(Context context, View content) {
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        label.setTextColor(0xFFFFFFFF);
        // 0x66 alpha makes a semi-transparent black backing, about 40% opaque, behind the white
        // text.
        label.setBackgroundColor(0x66000000);
        // 2dp converted to pixels and rounded; at density 3 that gives 6px vertical and 12px
        // horizontal padding.
        int pad = Math.round(2 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad * 2, pad, pad * 2, pad);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, content.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, content.getId());
        label.setLayoutParams(params);
        return label;
    }

    /** The logo image at the content's bottom right corner; null when there is no logo file. */
    public static View createLogoView(Context context, View content, String logoPath) {
        if (LangUtil.isBlank(logoPath)) {
            return null;
        }
        // decodeFile gives null for a missing or undecodable file, and then no view is made rather
        // than an empty image.
        Bitmap logo = BitmapFactory.decodeFile(logoPath);
        if (logo == null) {
            return null;
        }
        ImageView view = new ImageView(context);
        view.setImageBitmap(logo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, content.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, content.getId());
        view.setLayoutParams(params);
        return view;
    }
}
