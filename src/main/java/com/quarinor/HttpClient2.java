package com.quarinor;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HttpClient encapsulation for connect to server.
 */
public class HttpClient2 {

    /**
     * Returns null for a null or empty bundle. Returns "" when no entry holds a non-null String,
     * because getString yields null for other types and those entries are skipped. For example,
     * a="1", b="x y" gives "a=1&b=x+y". Pair order follows the bundle's key set.
     */
    public static String encodeUrl(Bundle parameters)
            throws UnsupportedEncodingException {
        if (parameters == null || parameters.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            String value = parameters.getString(key);
            if (value != null) {
                // The separator goes before every written pair except the first, so skipped
                // entries leave no stray "&".
                if (first)
                    first = false;
                else
                    sb.append("&");
                sb.append(URLEncoder.encode(key, "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }
    
    private static HttpURLConnection openConnection(String strUrl, String method, String contentType)
            throws IOException {
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        // doOutput must be set before getOutputStream is called, and only non-GET requests write a
        // body.
        if (!method.equals("GET")) {
            conn.setDoInput(true);
            conn.setDoOutput(true);
        }
        conn.setRequestProperty("Content-Type", contentType);
        
        return conn;
    }
    
    private static HttpURLConnection openConnectionWithAuth(String strUrl, String method, String contentType, String token)
            throws IOException {
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        if (!method.equals("GET")) {
            conn.setDoInput(true);
            conn.setDoOutput(true);
        }
        conn.setRequestProperty("Content-Type", contentType);
        // The token is sent verbatim as the header value.
        conn.setRequestProperty("Authorization",token);

        return conn;
    }
    
    public static String request(String strUrl, String method, Bundle parameters) throws IOException {

        InputStream in = null;
        try {
            HttpURLConnection conn;
            if("GET".equals(method)) {
                String query = encodeUrl(parameters);
                // A null query leaves the URL bare. An empty query still appends "?".
                conn = openConnection(query == null ? strUrl : strUrl + "?" + query, method, "application/x-www-form-urlencoded");
            } else {
                conn = openConnection(strUrl, method, "application/x-www-form-urlencoded");
                // The body is written before getResponseCode, and that call completes the request.
                String body = encodeUrl(parameters);
                byte[] send = (body == null ? "" : body).getBytes("UTF-8");
                conn.getOutputStream().write(send);
            }
           
            // Only status 200 reads the normal stream. Any other status, including other 2xx
            // codes, returns the error body as the result instead of throwing.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                in = conn.getInputStream();
            } else {
                in = conn.getErrorStream();
            }
           
            return readStream(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static String requestWithAuth(String strUrl, String method, Bundle parameters, String token) throws IOException {

        InputStream in = null;
        try {
            HttpURLConnection conn;
            if("GET".equals(method)) {
                String query = encodeUrl(parameters);
                conn = openConnectionWithAuth(query == null ? strUrl : strUrl + "?" + query, method, "application/x-www-form-urlencoded", token);
            } else {
                conn = openConnectionWithAuth(strUrl, method, "application/x-www-form-urlencoded", token);
                String body = encodeUrl(parameters);
                byte[] send = (body == null ? "" : body).getBytes("UTF-8");
                conn.getOutputStream().write(send);
            }
           
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                in = conn.getInputStream();
            } else {
                in = conn.getErrorStream();
            }
           
            return readStream(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    
    private static String readStream(InputStream inputStream) throws IOException {
        // An answer without a body (no error stream) reads as "".
        if (inputStream == null) {
            return "";
        }
        StringBuilder retSb = new StringBuilder();
        // Decodes with the platform default charset (UTF-8 on Android). readLine drops line
        // breaks, so a multi-line body comes back joined into one line.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream), 1000);
        String readerLine;
        while ((readerLine = br.readLine()) != null) {
            retSb.append(readerLine);
        }
        br.close();
        return retSb.toString();
    }
}
