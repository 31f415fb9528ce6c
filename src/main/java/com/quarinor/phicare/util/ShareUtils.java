package com.quarinor.phicare.util;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares a web link through Umeng share; the listener hears how the share ended.
 */
public class ShareUtils {

    /** Shares the link with a title and a description (WeChat, QQ). */
    public static void shareLinkWithTitleAndText(Activity activity, String url,
            SHARE_MEDIA platform, UMShareListener listener, String title, String text) {
        UMShareAPI.get(activity).share(activity, platform, url, title, text, listener);
    }

    /** Shares the link with a title only (Moments and Qzone show no description). */
    public static void shareLinkWithTitle(Activity activity, String url, SHARE_MEDIA platform,
            UMShareListener listener, String title) {
        UMShareAPI.get(activity).share(activity, platform, url, title, null, listener);
    }
}
