package com.quarinor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in of the ad SDK's servers (ad services):
 * <ul>
 * <li>the settings server, POST https://adconf.example/sdk/settings: answers the settings JSON
 * DES-encrypted with the SDK's key, naming the "ssp" platform at this stand-in's ad address and a
 * third-party platform "standin" (served by the SDK's stand-in adapter), and the ad spaces
 * interstitial-image, interstitial-imagetext, interstitial-html (ssp) and interstitial-mediation
 * (standin);</li>
 * <li>the ad platform, POST https://ssp.example/ssp/ad: answers an interstitial of the kind the
 * ad space's name ends in (-image, -imagetext, -html; -none gets no ad), with its image
 * (/ssp/image/N.png), landing page (/ssp/landing/N, with an APK link /ssp/download/app-N.apk) and
 * tracking addresses (/ssp/track/impress|click|open|download|install|activate|reactivate?ad=N),
 * and sets a cookie ssp_uid.</li>
 * </ul>
 * It keeps every call (kind, ad, app id, User-Agent, Cookie, and whether the signature is right
 * for a known app: "checksum" of a strict call (params h, hid ...), "ck" of an ad request; "none"
 * when unsigned). For runs and tests: GET /standin/ads/tracked[?kind=K] lists the calls;
 * POST /standin/ads/reset forgets them and the faults below; POST /standin/ads/fail?status=502&count=N
 * answers the next N calls with that status; POST /standin/ads/delay?ms=M&count=N holds the next
 * N calls M ms before answering (a client timeout); POST /standin/ads/settings-version?v=V makes the
 * settings (and the "cv" header of ad replies) version V; POST /standin/ads/app?appid=A&secret=S
 * makes an app known (example-app / example-secret is).
 */
final class AdStandIn implements StandIns.Service {

    static final String SETTINGS_HOST = "adconf.example";
    static final String SSP_HOST = "ssp.example";
    /** The SDK's key (AndroidUtil.getkey()) with which settings replies are encrypted. */
    private static final String SDK_KEY = "belnelia";
    private static final String SSP = "https://" + SSP_HOST + "/ssp/";

    private static final Gson GSON = new Gson();

    private final Map<String, String> secrets = new HashMap<>();
    private final List<Map<String, Object>> calls = new ArrayList<>();
    private int nextAd = 1;
    private int settingsVersion = 1;
    private int failStatus;
    private int failCount;
    private long delayMillis;
    private int delayCount;

    AdStandIn() {
        secrets.put("example-app", "example-secret");
    }

    @Override
    public Object answer(StandIns.Call call) throws IOException {
        if (call.path.startsWith("/standin/ads/")) {
            return control(call);
        }
        boolean settings = call.host.equals(SETTINGS_HOST) && call.path.equals("/sdk/settings");
        boolean ssp = call.host.equals(SSP_HOST) && call.path.startsWith("/ssp/");
        if (!settings && !ssp) {
            return null;
        }
        fault(call);
        return settings ? settings(call) : ssp(call);
    }

    // Faults.

    /** Holds or fails the call when a fault is due. */
    private void fault(StandIns.Call call) throws IOException {
        long sleep = 0;
        int status = 0;
        synchronized (this) {
            if (delayCount > 0) {
                delayCount--;
                sleep = delayMillis;
            } else if (failCount > 0) {
                failCount--;
                status = failStatus;
            }
        }
        if (sleep > 0) {
            record(call, "delayed", null).put("delay", sleep);
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (status > 0) {
            record(call, "failed", null).put("status", status);
            byte[] body = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
            call.exchange.getResponseHeaders().set("Content-Type", "application/json");
            call.exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = call.exchange.getResponseBody()) {
                out.write(body);
            }
            // The answer is sent; the exception keeps the dispatcher from sending another.
            throw new IOException("answered " + status + " by the ad stand-in");
        }
    }

    private synchronized Object control(StandIns.Call call) {
        Map<String, String> p = call.params;
        switch (call.path.substring("/standin/ads/".length())) {
            case "tracked": {
                JsonArray list = new JsonArray();
                for (Map<String, Object> c : calls) {
                    if (p.get("kind") == null || p.get("kind").equals(c.get("kind"))) {
                        list.add(GSON.toJsonTree(c));
                    }
                }
                JsonObject out = new JsonObject();
                out.add("calls", list);
                return GSON.toJson(out);
            }
            case "reset":
                calls.clear();
                failCount = 0;
                delayCount = 0;
                return "{}";
            case "fail":
                failStatus = Integer.parseInt(p.getOrDefault("status", "502"));
                failCount = Integer.parseInt(p.getOrDefault("count", "1"));
                return "{}";
            case "delay":
                delayMillis = Long.parseLong(p.getOrDefault("ms", "7000"));
                delayCount = Integer.parseInt(p.getOrDefault("count", "1"));
                return "{}";
            case "settings-version":
                settingsVersion = Integer.parseInt(p.getOrDefault("v", "1"));
                return "{}";
            case "app":
                secrets.put(p.get("appid"), p.get("secret"));
                return "{}";
            default:
                return null;
        }
    }

    // The settings server.

    private Object settings(StandIns.Call call) {
        Map<String, Object> c = record(call, "settings", call.params.get("h"));
        c.put("hid", call.params.get("hid"));
        c.put("sv", call.header("sv"));
        int version;
        synchronized (this) {
            version = settingsVersion;
        }
        JsonObject json = new JsonObject();
        json.addProperty("version", version);
        json.addProperty("httpConnectTimeout", 5000);
        json.addProperty("httpConnectRetryTimes", 3);
        json.addProperty("ip", "127.0.0.1");
        JsonObject m = new JsonObject();
        m.addProperty("M", 0);
        json.add("bannerAd", m);
        json.add("floatingAd", m.deepCopy());

        JsonArray platforms = new JsonArray();
        JsonObject ssp = new JsonObject();
        ssp.addProperty("alias", "ssp");
        ssp.addProperty("pid", "standin-ssp");
        ssp.addProperty("url", SSP + "ad");
        ssp.addProperty("clearCookies", false);
        JsonObject rate = new JsonObject();
        rate.addProperty("banner", 0);
        rate.addProperty("floating", 0);
        ssp.add("throwRate", rate);
        platforms.add(ssp);
        JsonObject mediation = new JsonObject();
        mediation.addProperty("alias", "standin");
        mediation.addProperty("pid", "standin-mediation");
        JsonObject mapping = new JsonObject();
        mapping.addProperty("appId", "standin-third-party-app");
        mediation.add("mapping", mapping);
        platforms.add(mediation);
        json.add("platforms", platforms);

        JsonObject spaces = new JsonObject();
        for (String kind : new String[]{"image", "imagetext", "html"}) {
            JsonArray list = new JsonArray();
            JsonObject property = new JsonObject();
            property.addProperty("name", "ssp");
            list.add(property);
            spaces.add("interstitial-" + kind, list);
        }
        JsonArray list = new JsonArray();
        JsonObject property = new JsonObject();
        property.addProperty("name", "standin");
        JsonObject spaceMapping = new JsonObject();
        spaceMapping.addProperty("placementId", "standin-placement-1");
        property.add("mapping", spaceMapping);
        list.add(property);
        spaces.add("interstitial-mediation", list);
        json.add("spaces", spaces);
        return des(GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    // The ad platform.

    private Object ssp(StandIns.Call call) {
        String path = call.path.substring("/ssp/".length());
        if (path.equals("ad") && call.method.equals("POST")) {
            return ad(call);
        }
        if (path.startsWith("image/")) {
            record(call, "image", null).put("ad", number(path));
            return png(600, 500, 0xE4, 0x7B, 0x2B);
        }
        if (path.startsWith("track/")) {
            Map<String, Object> c = record(call, path.substring("track/".length()), null);
            c.put("ad", call.params.get("ad"));
            return "{}";
        }
        if (path.startsWith("landing/")) {
            String n = number(path);
            record(call, "landing", null).put("ad", n);
            return "<html><head><title>Stand-in landing " + n + "</title></head><body>"
                    + "<h1>Stand-in landing " + n + "</h1><p>The page an ad of the stand-in leads to.</p>"
                    + "<a id=\"apk\" href=\"" + SSP + "download/app-" + n + ".apk\">Download the app</a>"
                    + "</body></html>";
        }
        if (path.startsWith("download/")) {
            record(call, "apk", null).put("file", path.substring("download/".length()));
            return "PK\u0003\u0004 stand-in app package".getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private Object ad(StandIns.Call call) {
        String appid = call.header("h");
        String body = call.text();
        Map<String, Object> c = record(call, "ad", appid);
        String ck = call.header("ck");
        String secret = secretOf(appid);
        c.put("ck", ck == null ? "none" : secret == null ? "unknown app"
                : ck.equals(md5(body + "|" + secret)) ? "valid" : "invalid");
        String space = "";
        int type = 0;
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonElement imp = request.get("imp");
            if (imp != null && imp.getAsJsonObject().has("tagid")) {
                space = imp.getAsJsonObject().get("tagid").getAsString();
            }
            type = request.has("type") ? request.get("type").getAsInt() : 0;
        } catch (RuntimeException e) {
            c.put("error", "unreadable request");
            return "";
        }
        c.put("space", space);
        c.put("type", type);
        if (space.endsWith("-none")) {
            return "";
        }
        int n;
        int version;
        synchronized (this) {
            n = nextAd++;
            version = settingsVersion;
        }
        c.put("ad", String.valueOf(n));
        call.exchange.getResponseHeaders().add("Set-Cookie", "ssp_uid=u" + n + "; Path=/");
        call.exchange.getResponseHeaders().add("cv", String.valueOf(version));

        JsonObject banner = new JsonObject();
        if (space.endsWith("-imagetext")) {
            banner.addProperty("mtype", 1);
        } else if (space.endsWith("-html")) {
            banner.addProperty("mtype", 4);
            banner.addProperty("html", "<html><body style=\"margin:0\"><a href=\"" + SSP + "landing/" + n
                    + "\"><img src=\"" + SSP + "image/" + n + ".png\" style=\"width:100%\"/></a></body></html>");
        } else {
            banner.addProperty("mtype", 2);
        }
        banner.addProperty("title", "Stand-in ad " + n);
        banner.addProperty("desc", "An ad of the stand-in platform.");
        banner.addProperty("landing", SSP + "landing/" + n);
        banner.addProperty("image_url", SSP + "image/" + n + ".png");
        for (String event : new String[]{"click", "impress", "open", "download", "install", "activate",
                "reactivate"}) {
            banner.addProperty(event, SSP + "track/" + event + "?ad=" + n);
        }
        banner.addProperty("w", 600);
        banner.addProperty("h", 500);
        JsonObject ext = new JsonObject();
        ext.addProperty("hide", 0);
        banner.add("ext", ext);
        JsonObject ad = new JsonObject();
        ad.add("banner_ad", banner);
        JsonObject reply = new JsonObject();
        reply.add("ad", ad);
        return GSON.toJson(reply);
    }

    // Records.

    private synchronized Map<String, Object> record(StandIns.Call call, String kind, String appid) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("kind", kind);
        c.put("method", call.method);
        c.put("host", call.host);
        c.put("path", call.path);
        if (appid != null) {
            c.put("appid", appid);
        }
        c.put("userAgent", call.header("User-Agent"));
        if (call.header("Cookie") != null) {
            c.put("cookie", call.header("Cookie"));
        }
        if (!kind.equals("ad")) {
            c.put("checksum", checksumState(call.params.get("h"), call.header("checksum"), call.params));
        }
        c.put("time", System.currentTimeMillis());
        calls.add(c);
        return c;
    }

    private synchronized String secretOf(String appid) {
        return appid == null ? null : secrets.get(appid);
    }

    /** The SDK's checksum rule: sorted params, values URL-encoded, "|" and the app secret, MD5. */
    private String checksumState(String appid, String checksum, Map<String, String> params) {
        if (checksum == null) {
            return "none";
        }
        String secret = secretOf(appid);
        if (secret == null) {
            return "unknown app";
        }
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, String> p : new TreeMap<>(params).entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return checksum.equals(md5(text + "|" + secret)) ? "valid" : "invalid";
    }

    private static String number(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] des(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(SDK_KEY.getBytes(StandardCharsets.UTF_8))));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain PNG of one colour with a darker frame. */
    private static byte[] png(int width, int height, int r, int g, int b) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        boolean frame = x < 8 || y < 8 || x >= width - 8 || y >= height - 8;
                        z.write(frame ? r / 2 : r);
                        z.write(frame ? g / 2 : g);
                        z.write(frame ? b / 2 : b);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
