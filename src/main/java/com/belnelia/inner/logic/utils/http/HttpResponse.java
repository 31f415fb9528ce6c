package com.belnelia.inner.logic.utils.http;

import org.apache.http.util.ByteArrayBuffer;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A server's answer: status, headers (by name, ignoring case; the first value of each) and body
 * (none when it was written to a file).
 */
public class HttpResponse {

    private final int statusCode;
    private final Map<String, String> headers;
    private final byte[] body;

    HttpResponse(int statusCode, Map<String, String> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getFirstHeaderValue(String name) {
        return headers.get(name);
    }

    /** Appends the body as text, in the charset the Content-Type names (UTF-8 by default). */
    public void read(StringBuilder out) throws UnsupportedEncodingException {
        if (body != null) {
            out.append(new String(body, charset()));
        }
    }

    /** Appends the body's bytes. */
    public void read(ByteArrayBuffer out) {
        if (body != null) {
            out.append(body, 0, body.length);
        }
    }

    private String charset() {
        String type = headers.get("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }
}
