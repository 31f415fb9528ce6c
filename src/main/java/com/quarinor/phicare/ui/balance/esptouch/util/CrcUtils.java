package com.quarinor.phicare.ui.balance.esptouch.util;

/**
 * CRC of the scale's UDP frames: CRC-16/MODBUS (reflected polynomial 0xA001, start value 0xFFFF).
 */
public final class CrcUtils {

    private CrcUtils() {
    }

    /**
     * The CRC-16 of {@code len} bytes of {@code data} from {@code offset}, as a value 0..65535.
     */
    public static int crc16(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0) {
                    crc = (crc >>> 1) ^ 0xA001;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return crc & 0xFFFF;
    }
}
