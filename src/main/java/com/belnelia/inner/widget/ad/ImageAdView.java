package com.belnelia.inner.widget.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.util.AdClickUtils;
import com.belnelia.inner.widget.ViewOption;

/**
 * An image ad: the downloaded image (resource.content is its file), fitted into nine tenths of
 * the ad size at the ad's aspect ratio. A tap is a click that opens the ad's target.
 */
public class ImageAdView extends BaseAdView<FloatingAd> {

    ImageView imageView;

    public ImageAdView(Context context) {
        super(context);
    }

    @Override
    public View getContentView() {
        return imageView;
    }

    @Override
    public void render(final ViewOption option) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = adData.resource == null ? null : BitmapFactory.decodeFile(adData.resource.content);
        if (bitmap == null) {
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            reportLoadState(AdLoadState.FAILED);
            return;
        }
        int width = adData.getImageW() > 0 ? adData.getImageW() : bitmap.getWidth();
        int height = adData.getImageH() > 0 ? adData.getImageH() : bitmap.getHeight();
        if (option.getAdWidth() > 0 && option.getAdHeight() > 0 && width > 0 && height > 0) {
            float scale = Math.min(option.getAdWidth() * 0.9f / width, option.getAdHeight() * 0.9f / height);
            width = Math.round(width * scale);
            height = Math.round(height * scale);
        }
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
                reportLoadState(AdLoadState.CLICKED);
                adData.click(null);
                AdClickUtils click = new AdClickUtils(adData);
                click.setObserver(option.getObserver());
                click.setCustomLandingTitle(option.getCustomLandingTitle());
                click.startIntent(context);
            }
        });
        // The image is decoded synchronously, so the ad is loaded once the view is built; the
        // state goes out when the view is on a window.
        reportLoadState(AdLoadState.FIRST_URL_LOADED);
    }

    @Override
    public void destory() {
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView = null;
        }
    }
}
