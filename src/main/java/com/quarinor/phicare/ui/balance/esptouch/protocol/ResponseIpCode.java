package com.quarinor.phicare.ui.balance.esptouch.protocol;

import com.quarinor.phicare.ui.balance.esptouch.util.CrcUtils;

/**
 * The frame that tells the scale which server to report to, sent (XOR 0x55 on the wire) to the
 * scale's UDP port 7550 after it reported its MAC. It has the layout of the scale's own 32-byte
 * frames:
 * <pre>
 *  0-1   header A5 5A
 *  2     frame length (32)
 *  3     protocol version (1)
 *  12-17 MAC of the scale it answers (copied from its report by readMac)
 *  18-21 server IPv4 address
 *  22-23 server port, big-endian
 *  26-27 command, 00 11 = server address (the scale reports its MAC with 00 10 and
 *        answers "configuration finished" with 00 20)
 *  30-31 CRC-16 of bytes 2..27 (CrcUtils.crc16), big-endian
 * </pre>
 */
public final class ResponseIpCode {

    public static final int FRAME_LENGTH = 32;
    public static final int MAC_OFFSET = 12;
    public static final int ADDRESS_OFFSET = 18;
    public static final int COMMAND_OFFSET = 26;
    public static final int CRC_OFFSET = 30;

    /** Command of the scale's MAC report. */
    public static final int CMD_MAC_REPORT = 0x0010;
    /** Command of this frame: the server address. */
    public static final int CMD_SERVER_ADDRESS = 0x0011;
    /** Command of the scale's "configuration finished" answer. */
    public static final int CMD_CONFIG_FINISHED = 0x0020;

    private static final byte[] mac = new byte[6];
    private static final byte[] serverAddress = new byte[6];

    private ResponseIpCode() {
    }

    /**
     * Keeps the 6 bytes ip0..ip3, portHi, portLo of {@code address} from {@code offset}.
     */
    public static synchronized void setServerAddress(byte[] address, int offset) {
        System.arraycopy(address, offset, serverAddress, 0, serverAddress.length);
    }

    /**
     * Keeps the scale's MAC, the 6 bytes of a received frame from {@code offset}, and returns
     * them.
     */
    public static synchronized byte[] readMac(byte[] frame, int offset) {
        System.arraycopy(frame, offset, mac, 0, mac.length);
        return mac.clone();
    }

    /**
     * A new frame with the kept MAC and server address (plain, before the XOR).
     */
    public static synchronized byte[] getBytes() {
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) 0x5A;
        frame[2] = (byte) FRAME_LENGTH;
        frame[3] = 1;
        System.arraycopy(mac, 0, frame, MAC_OFFSET, mac.length);
        System.arraycopy(serverAddress, 0, frame, ADDRESS_OFFSET, serverAddress.length);
        frame[COMMAND_OFFSET] = (byte) (CMD_SERVER_ADDRESS >> 8);
        frame[COMMAND_OFFSET + 1] = (byte) CMD_SERVER_ADDRESS;
        int crc = CrcUtils.crc16(frame, 2, 26);
        frame[CRC_OFFSET] = (byte) (crc >> 8);
        frame[CRC_OFFSET + 1] = (byte) crc;
        return frame;
    }
}
