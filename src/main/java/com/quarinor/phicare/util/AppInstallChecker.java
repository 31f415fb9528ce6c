package com.quarinor.phicare.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps the app hands over to are installed: WeChat and QQ (sharing) and the partner
 * app of the K-code promotion.
 */
public class AppInstallChecker {

    private static final String WEIXIN = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String PARTNER = "com.lincomb.licai";

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, WEIXIN);
    }

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, QQ);
    }

    public static boolean isPartnerAppInstalled(Context context) {
        return isInstalled(context, PARTNER);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
