package com.belnelia.inner.logic.utils.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;

import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.logic.utils.LogUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the SDK reads from the device: the network state, the web view's user agent, the device's
 * address; and the SDK's key.
 */
public final class AndroidUtil {

    /** The SDK's key (eight bytes, DES) with which the settings server encrypts its replies. */
    private static final String KEY = "belnelia";

    /** An "ip" member in a server's JSON reply: the device's public address as the server sees it. */
    private static final Pattern IP = Pattern.compile("\"ip\"\\s*:\\s*\"([0-9A-Fa-f.:]+)\"");

    private static volatile String netIp;
    private static volatile String userAgent;

    private AndroidUtil() {
    }

    public static String getkey() {
        return KEY;
    }

    /** Takes the device's public address from a server reply that names it. */
    public static void updateNetIp(String responseText) {
        if (responseText == null) {
            return;
        }
        Matcher m = IP.matcher(responseText);
        if (m.find()) {
            netIp = m.group(1);
        }
    }

    /** The device's public address when a server named it, else its own IPv4 address, or null. */
    public static String getNetIp(Context context) {
        if (!LangUtil.isBlank(netIp)) {
            return netIp;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.warn("no local address", e);
        }
        return null;
    }

    /** The web view's user agent (read once). */
    public static String getUA(Context context) {
        if (userAgent == null) {
            String ua = null;
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
                LogUtils.warn("no web view user agent", e);
            }
            userAgent = !LangUtil.isBlank(ua) ? ua : System.getProperty("http.agent", "");
        }
        return userAgent;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
