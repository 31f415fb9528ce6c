package com.quarinor.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in of the scale (a device): plays the scale's side of the Wi-Fi set-up, on 127.0.0.1
 * only; it never sends to another address.
 * <ol>
 * <li>Waits for the app's SmartConfig announcement on 127.0.0.1:7001 (the app's EspTouch target
 * must be set to 127.0.0.1, see EsptouchClient) and answers each one, to 127.0.0.1 on the reply
 * port it names, with its BSSID (its MAC) and its address 127.0.0.1.</li>
 * <li>Then reports its MAC to the app's UDP ports 7551..7553 every 300 ms: a 32-byte frame, XOR
 * 0x55 on the wire, MAC at bytes 12-17, command 00 10 at bytes 26-27, CRC-16/MODBUS of bytes
 * 2..27 big-endian at bytes 30-31.</li>
 * <li>Takes the server address frame (command 00 11, server IPv4 at bytes 18-21, port at 22-23)
 * on 127.0.0.1:7550, keeps the address, stops the reports and answers each such frame with
 * "configuration finished" (command 00 20) to the app's ports.</li>
 * </ol>
 * A test starts it with {@link #start(String)} and ends it with {@link #stop()}.
 */
public final class ScaleDevice {

    public static final int ESPTOUCH_PORT = 7001;
    public static final int CONFIG_PORT = 7550;
    public static final int[] APP_PORTS = {7551, 7552, 7553};

    private static final int FRAME_LENGTH = 32;
    private static final int CMD_MAC_REPORT = 0x0010;
    private static final int CMD_SERVER_ADDRESS = 0x0011;
    private static final int CMD_CONFIG_FINISHED = 0x0020;
    private static final long REPORT_INTERVAL_MILLIS = 300;
    private static final long REPORT_LIMIT_MILLIS = 120000;

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final byte[] mac;
    private final DatagramSocket esptouchSocket;
    private final DatagramSocket configSocket;
    private final DatagramSocket sendSocket;

    private volatile boolean running = true;
    private volatile boolean reporting;
    private volatile String ssid;
    private volatile String password;
    private volatile String serverAddress;
    private volatile int announcements;

    private ScaleDevice(byte[] mac) throws SocketException {
        this.mac = mac;
        esptouchSocket = new DatagramSocket(new InetSocketAddress(LOOPBACK, ESPTOUCH_PORT));
        try {
            configSocket = new DatagramSocket(new InetSocketAddress(LOOPBACK, CONFIG_PORT));
        } catch (SocketException e) {
            esptouchSocket.close();
            throw e;
        }
        sendSocket = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
    }

    /**
     * Starts a scale with the MAC {@code mac} ("aa:bb:cc:dd:ee:ff" or 12 hex digits) that waits to
     * be set up.
     */
    public static ScaleDevice start(String mac) throws IOException {
        ScaleDevice device = new ScaleDevice(parseMac(mac));
        device.thread("scale-esptouch", device::answerAnnouncements);
        device.thread("scale-config", device::takeServerAddress);
        return device;
    }

    /** Ends the scale and frees its ports. */
    public void stop() {
        running = false;
        reporting = false;
        esptouchSocket.close();
        configSocket.close();
        sendSocket.close();
    }

    /** The SSID that the app announced, or null before an announcement came. */
    public String getSsid() {
        return ssid;
    }

    /** The password that the app announced, or null before an announcement came. */
    public String getPassword() {
        return password;
    }

    /** How many announcements came. */
    public int getAnnouncements() {
        return announcements;
    }

    /** The server address ("ip:port") that the app sent, or null before it came. */
    public String getServerAddress() {
        return serverAddress;
    }

    /** Waits up to {@code millis} ms for the server address; true when it came. */
    public boolean awaitConfigured(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (serverAddress == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return serverAddress != null;
    }

    private void thread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void answerAnnouncements() {
        byte[] buffer = new byte[512];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                esptouchSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            if (data.length < 22 || data[0] != 'E' || data[1] != 'S' || data[2] != 'P'
                    || data[3] != 'T') {
                continue;
            }
            int crc = crc16(data, 0, data.length - 2);
            if (crc != (((data[data.length - 2] & 0xFF) << 8) | (data[data.length - 1] & 0xFF))) {
                continue;
            }
            int ssidLength = data[6] & 0xFF;
            int passwordLength = data[7] & 0xFF;
            if (data.length != 20 + ssidLength + passwordLength + 2) {
                continue;
            }
            announcements++;
            ssid = new String(data, 20, ssidLength, StandardCharsets.UTF_8);
            password = new String(data, 20 + ssidLength, passwordLength, StandardCharsets.UTF_8);
            int replyPort = ((data[18] & 0xFF) << 8) | (data[19] & 0xFF);

            byte[] reply = new byte[11];
            reply[0] = (byte) (ssidLength + passwordLength + 9);
            System.arraycopy(mac, 0, reply, 1, 6);
            System.arraycopy(LOOPBACK.getAddress(), 0, reply, 7, 4);
            send(reply, replyPort);
            if (!reporting && serverAddress == null) {
                reporting = true;
                thread("scale-report", this::reportMac);
            }
        }
    }

    private void reportMac() {
        byte[] frame = frame(CMD_MAC_REPORT);
        long end = System.currentTimeMillis() + REPORT_LIMIT_MILLIS;
        while (running && reporting && System.currentTimeMillis() < end) {
            sendToApp(frame);
            try {
                Thread.sleep(REPORT_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void takeServerAddress() {
        byte[] buffer = new byte[FRAME_LENGTH];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                configSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (packet.getLength() != FRAME_LENGTH) {
                continue;
            }
            byte[] frame = xor(Arrays.copyOf(packet.getData(), FRAME_LENGTH));
            if (!valid(frame, CMD_SERVER_ADDRESS)) {
                continue;
            }
            serverAddress = (frame[18] & 0xFF) + "." + (frame[19] & 0xFF) + "."
                    + (frame[20] & 0xFF) + "." + (frame[21] & 0xFF) + ":"
                    + (((frame[22] & 0xFF) << 8) | (frame[23] & 0xFF));
            reporting = false;
            sendToApp(frame(CMD_CONFIG_FINISHED));
        }
    }

    /** A frame of this scale with the command, XOR 0x55 for the wire. */
    private byte[] frame(int command) {
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) 0x5A;
        frame[2] = (byte) FRAME_LENGTH;
        frame[3] = 1;
        System.arraycopy(mac, 0, frame, 12, 6);
        frame[26] = (byte) (command >> 8);
        frame[27] = (byte) command;
        int crc = crc16(frame, 2, 26);
        frame[30] = (byte) (crc >> 8);
        frame[31] = (byte) crc;
        return xor(frame);
    }

    private static boolean valid(byte[] frame, int command) {
        int crc = crc16(frame, 2, 26);
        int stored = ((frame[30] & 0xFF) << 8) | (frame[31] & 0xFF);
        int found = ((frame[26] & 0xFF) << 8) | (frame[27] & 0xFF);
        return crc == stored && found == command;
    }

    private void sendToApp(byte[] data) {
        for (int port : APP_PORTS) {
            send(data, port);
        }
    }

    /** Sends to 127.0.0.1 only. */
    private void send(byte[] data, int port) {
        try {
            sendSocket.send(new DatagramPacket(data, data.length, LOOPBACK, port));
        } catch (IOException e) {
            // Stopped, or nobody listens on that port.
        }
    }

    private static byte[] xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= 0x55;
        }
        return data;
    }

    /** CRC-16/MODBUS: reflected polynomial 0xA001, start 0xFFFF. */
    private static int crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static byte[] parseMac(String mac) {
        String hex = mac.replace(":", "").replace("-", "");
        if (!hex.matches("[0-9a-fA-F]{12}")) {
            throw new IllegalArgumentException("not a MAC: " + mac);
        }
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
