/*
 * Builds one ad request from the platform's meta, the request parameters and the running device.
 * build fills four parts in turn: a new random id and the type, an impression for the ad space
 * sized to the screen, the app, and the device. The device part holds the build data, user agents,
 * address, Android id and its hashes, language, screen, carrier and connection type. Only native
 * requests carry the extra native object.
 */
package com.belnelia.inner.logic.service.platform.harmight;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.logic.utils.sys.AndroidUtil;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A request to the platform, serialised by JSON.toJson: the ad type, the impression (ad space,
 * floor price, size), the app and the device. The native request object is named naTive here and
 * "native" on the wire.
 */
class HarmightReqEntity {

    /** The impression asked for. */
    static class Imp {
        String tagid;
        String pid;
        float bidfloor;
        String cur;
        int w;
        int h;
    }

    /** The app asking. */
    static class App {
        String name;
        String bundle;
        String cat;
        String context;
    }

    /** What a native request asks for. */
    static class NativeReq {
        String ver = "1.0";
    }

    String id;
    int type;
    Imp imp;
    App app;
    Device device;
    /**
     * native is a reserved word in Java, so the field cannot use the wire name.
     */
    NativeReq naTive;

    /**
     * A request of the type (HarmightPlatform.BANNER ... AUDIO) for the ad space in
     * {@code param.get("adSpaceId")}.
     */
    static HarmightReqEntity build(Context context, HarmightMeta meta, Map<String, ?> param, int type) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        HarmightReqEntity entity = new HarmightReqEntity();
        // Each call gets a new random id, even when the same space is asked for again.
        entity.id = UUID.randomUUID().toString();
        entity.type = type;

        entity.imp = new Imp();
        // A null map or a missing key leaves tagid null; any other value is turned to text, so an
        // Integer 42 becomes "42".
        Object space = param == null ? null : param.get("adSpaceId");
        entity.imp.tagid = space == null ? null : String.valueOf(space);
        entity.imp.pid = meta.pid;
        entity.imp.bidfloor = meta.bidfloor;
        entity.imp.cur = meta.cur;
        entity.imp.w = metrics.widthPixels;
        entity.imp.h = metrics.heightPixels;

        entity.app = new App();
        // The meta's name and bundle are used unless LangUtil.isBlank rejects them. Otherwise the
        // host app's label and package name are sent instead.
        entity.app.name = !LangUtil.isBlank(meta.name) ? meta.name
                : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        entity.app.bundle = !LangUtil.isBlank(meta.bundle) ? meta.bundle : context.getPackageName();
        entity.app.cat = meta.cat;
        entity.app.context = meta.context;

        Device device = new Device();
        device.setOs("android");
        device.setMake(Build.MANUFACTURER);
        device.setModel(Build.MODEL);
        device.setOsv(Build.VERSION.RELEASE);
        device.setJs(meta.js);
        device.setDevicetype(HarmightMeta.DEVICE_TYPE_PHONE);
        device.setUa(AndroidUtil.getUA(context));
        device.setSysua(System.getProperty("http.agent"));
        device.setIp(AndroidUtil.getNetIp(context));
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A blank Android id leaves dpid and both of its hashes unset.
        if (!LangUtil.isBlank(androidId)) {
            device.setDpid(androidId);
            device.setDpidmd5(LangUtil.md5(androidId));
            device.setDpidsha1(sha1(androidId));
        }
        device.setLanguage(Locale.getDefault().getLanguage());
        device.setW(metrics.widthPixels);
        device.setH(metrics.heightPixels);
        // When there is no telephony service, getSystemService returns null and the carrier stays
        // unset.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            device.setCarrier(telephony.getNetworkOperatorName());
        }
        device.setConnectiontype(connectionType(context));
        entity.device = device;

        // Other types leave naTive null.
        if (type == HarmightPlatform.NATIVE) {
            entity.naTive = new NativeReq();
        }
        return entity;
    }

    /** 0 unknown, 1 ethernet, 2 Wi-Fi, 3 mobile. */
    private static int connectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the result is 0; network types other than the three listed,
            // such as Bluetooth, also give 0.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null) {
                return 0;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return 1;
                case ConnectivityManager.TYPE_WIFI:
                    return 2;
                case ConnectivityManager.TYPE_MOBILE:
                    return 3;
                default:
                    return 0;
            }
        } catch (SecurityException e) {
            return 0;
        }
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, so byte -1 prints as "ff"; the 20-byte
                // digest becomes 40 lowercase hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
