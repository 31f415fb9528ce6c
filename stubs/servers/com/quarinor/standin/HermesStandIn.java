package com.quarinor.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the hermes file service (https://api.example:2580/hermes/ and
 * https://app-api.example:2580/hermes/): an upload keeps the file part in memory and answers the
 * address under which GET gives it back.
 */
final class HermesStandIn implements StandIns.Service {

    private final List<byte[]> files = new ArrayList<>();

    @Override
    public synchronized Object answer(StandIns.Call call) {
        if (!call.path.startsWith("/hermes/")) {
            return null;
        }
        if (call.method.equals("POST") && call.path.endsWith("/upload")) {
            files.add(filePart(call.body));
            return "{\"status\":0,\"data\":\"https://" + call.host + ":2580/hermes/file/"
                    + (files.size() - 1) + "\"}";
        }
        if (call.path.startsWith("/hermes/file/")) {
            int index = Integer.parseInt(call.path.substring("/hermes/file/".length()));
            return index < files.size() ? files.get(index) : null;
        }
        return null;
    }

    /** The content of the first part of a multipart body. */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
