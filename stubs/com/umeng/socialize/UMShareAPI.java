package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Umeng share and the WeChat and QQ sign-in behind it (sign-in services, not
 * rebuilt): only the members the app calls. Each platform has one stand-in user on this phone,
 * made at its first sign-in and kept in memory; every sign-in answers that user's open id and
 * profile with a fresh access token.
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private final Map<SHARE_MEDIA, Map<String, String>> users = new HashMap<>();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
            final UMAuthListener listener) {
        final Map<String, String> data;
        synchronized (users) {
            Map<String, String> user = users.get(platform);
            if (user == null) {
                user = new HashMap<>();
                user.put("openid", platform.name().toLowerCase() + "-" + UUID.randomUUID());
                user.put("unionid", UUID.randomUUID().toString());
                user.put("name", platform == SHARE_MEDIA.QQ ? "QQ user" : "WeChat user");
                user.put("gender", "1");
                user.put("iconurl", "");
                user.put("city", "");
                user.put("province", "");
                user.put("country", "");
                users.put(platform, user);
            }
            data = new HashMap<>(user);
            data.put("accessToken", UUID.randomUUID().toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 2, data);
            }
        });
    }

    /**
     * Shares a web link to a platform. The share service is not rebuilt: the share is written to
     * the log under the tag "UMShareAPI" (a run or test reads it there, in Robolectric through
     * ShadowLog) and the listener hears that it succeeded.
     */
    public void share(Activity activity, final SHARE_MEDIA platform, String url, String title,
            String text, final UMShareListener listener) {
        android.util.Log.i("UMShareAPI", "share platform=" + platform + " url=" + url
                + " title=" + title + " text=" + text);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(platform);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
