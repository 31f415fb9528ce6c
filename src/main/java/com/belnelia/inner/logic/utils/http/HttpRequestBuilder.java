package com.belnelia.inner.logic.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request of the SDK's HTTP client, set up by chained calls and sent by execute().
 */
public class HttpRequestBuilder {

    private final HttpClient client;
    private final String method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private Map<String, String> params;
    private byte[] content;
    private String contentType;
    private int[] expected;
    private File target;
    private String userAgent;

    HttpRequestBuilder(HttpClient client, String method, String url) {
        this.client = client;
        this.method = method;
        this.url = url;
    }

    /** Adds a header; a null value adds none. */
    public HttpRequestBuilder header(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return this;
    }

    /** The User-Agent to send instead of the web view's. */
    public HttpRequestBuilder customUA(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Parameters: for GET, and for a POST with content, in the query string; for any other POST,
     * as a form body.
     */
    public HttpRequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpRequestBuilder content(byte[] content, String contentType) {
        this.content = content;
        this.contentType = contentType;
        return this;
    }

    /** The status codes taken as an answer; another code makes execute() throw. */
    public HttpRequestBuilder expect(int... codes) {
        this.expected = codes;
        return this;
    }

    /** Writes the body to the file rather than keeping it. */
    public HttpRequestBuilder to(File file) {
        this.target = file;
        return this;
    }

    /**
     * Sends the request. A failure to connect, send or read throws an IOException whose cause is
     * the failure (a SocketTimeoutException on a timeout).
     */
    public HttpResponse execute() throws IOException {
        boolean post = "POST".equals(method);
        String address = url;
        byte[] body = content;
        String type = contentType;
        String query = encode(params);
        if (query.length() > 0) {
            if (post && content == null) {
                body = query.getBytes("UTF-8");
                type = "application/x-www-form-urlencoded; charset=UTF-8";
            } else {
                address += address.indexOf('?') < 0 ? "?" : address.endsWith("&") || address.endsWith("?") ? "" : "&";
                address += query;
            }
        }
        int status;
        Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        byte[] data = null;
        try {
            URL target = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(client.getConnectTimeout());
            conn.setReadTimeout(client.getConnectTimeout());
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            String cookie = client.cookieHeader(target.getHost());
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            } else if (!headers.containsKey("User-Agent")) {
                conn.setRequestProperty("User-Agent", client.defaultUserAgent());
            }
            if (body != null || post) {
                byte[] out = body != null ? body : new byte[0];
                conn.setDoOutput(true);
                if (type != null) {
                    conn.setRequestProperty("Content-Type", type);
                }
                conn.setFixedLengthStreamingMode(out.length);
                OutputStream stream = conn.getOutputStream();
                try {
                    stream.write(out);
                } finally {
                    stream.close();
                }
            }
            status = conn.getResponseCode();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                if (field.getKey() == null || field.getValue() == null || field.getValue().isEmpty()) {
                    continue;
                }
                if (field.getKey().equalsIgnoreCase("Set-Cookie")) {
                    client.storeCookies(target.getHost(), field.getValue());
                }
                responseHeaders.put(field.getKey(), field.getValue().get(0));
            }
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                try {
                    if (this.target != null && accepted(status)) {
                        OutputStream file = new FileOutputStream(this.target);
                        try {
                            copy(in, file);
                        } finally {
                            file.close();
                        }
                    } else {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        copy(in, bytes);
                        data = bytes.toByteArray();
                    }
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new IOException(method + " " + address + " failed: " + e, e);
        }
        if (!accepted(status)) {
            throw new IOException(method + " " + address + " answered " + status);
        }
        return new HttpResponse(status, responseHeaders, data);
    }

    private boolean accepted(int status) {
        if (expected == null || expected.length == 0) {
            return true;
        }
        for (int code : expected) {
            if (code == status) {
                return true;
            }
        }
        return false;
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
            if (param.getValue() != null) {
                query.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
