package com.belnelia.inner.logic.utils.http;

import android.content.Context;

import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.logic.utils.sys.AndroidUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's HTTP client: builds requests, keeps the cookies servers set, per host, in memory.
 */
public class HttpClient {

    private final Context context;
    private volatile int connectTimeout = 5000;
    private final Map<String, HashMap<String, String>> cookies = new HashMap<String, HashMap<String, String>>();

    public HttpClient(Context context) {
        this.context = context;
    }

    /** Connect and read timeout of the requests, in milliseconds. */
    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    public HttpRequestBuilder get(String url) {
        return new HttpRequestBuilder(this, "GET", url);
    }

    public HttpRequestBuilder post(String url) {
        return new HttpRequestBuilder(this, "POST", url);
    }

    public synchronized void clearCookie() {
        cookies.clear();
    }

    /** A copy of the cookies: host to (name to value). */
    public synchronized Map<String, HashMap<String, String>> getInMemoryCookies() {
        Map<String, HashMap<String, String>> copy = new HashMap<String, HashMap<String, String>>();
        for (Map.Entry<String, HashMap<String, String>> host : cookies.entrySet()) {
            copy.put(host.getKey(), new HashMap<String, String>(host.getValue()));
        }
        return copy;
    }

    /** Replaces the cookies of each host named (host to "a=1; b=2"). */
    public synchronized void replaceCookies(Map<String, String> cookiesByHost) {
        if (cookiesByHost == null) {
            return;
        }
        for (Map.Entry<String, String> host : cookiesByHost.entrySet()) {
            HashMap<String, String> values = new HashMap<String, String>();
            String text = host.getValue();
            if (text != null) {
                for (String pair : text.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
            cookies.put(host.getKey(), values);
        }
    }

    /** The Cookie header for a host, or null when it has no cookies. */
    synchronized String cookieHeader(String host) {
        HashMap<String, String> values = cookies.get(host);
        if (values == null || values.isEmpty()) {
            return null;
        }
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : values.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    /** Keeps the cookies of Set-Cookie headers; an empty or expired value removes the cookie. */
    synchronized void storeCookies(String host, List<String> setCookies) {
        if (setCookies == null || setCookies.isEmpty()) {
            return;
        }
        HashMap<String, String> values = cookies.get(host);
        if (values == null) {
            values = new HashMap<String, String>();
            cookies.put(host, values);
        }
        for (String setCookie : setCookies) {
            String[] parts = setCookie.split(";");
            int eq = parts[0].indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = parts[0].substring(0, eq).trim();
            String value = parts[0].substring(eq + 1).trim();
            boolean expired = false;
            for (int i = 1; i < parts.length; i++) {
                String attribute = parts[i].trim().toLowerCase();
                if (attribute.equals("max-age=0") || attribute.startsWith("max-age=-")) {
                    expired = true;
                }
            }
            if (expired || value.length() == 0) {
                values.remove(name);
            } else {
                values.put(name, value);
            }
        }
    }

    String defaultUserAgent() {
        String ua = context == null ? null : AndroidUtil.getUA(context);
        return LangUtil.isBlank(ua) ? System.getProperty("http.agent", "") : ua;
    }
}
