package com.quarinor.phicare.util;

/**
 * Bytes of the scale's UDP packets and its MAC address.
 */
public class ByteUtils {

    /** Lower-case hex, two digits a byte, e.g. {0x1a, 0x02} gives "1a02"; "" for null. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** True for 12 hex digits that are not all zero (or all ones), e.g. "18fe34a1b2c3". */
    public static boolean isMacAddress(String mac) {
        return mac != null && mac.matches("[0-9a-fA-F]{12}")
                && !mac.matches("0{12}") && !mac.matches("[fF]{12}");
    }

    /** "18fe34a1b2c3" as "18:fe:34:a1:b2:c3"; any other text comes back as it is. */
    public static String formatMac(String mac) {
        if (!isMacAddress(mac)) {
            return mac;
        }
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                formatted.append(':');
            }
            formatted.append(mac.substring(i, i + 2).toLowerCase());
        }
        return formatted.toString();
    }
}
