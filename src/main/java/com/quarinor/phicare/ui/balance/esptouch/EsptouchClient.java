package com.quarinor.phicare.ui.balance.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quarinor.phicare.ui.balance.esptouch.util.CrcUtils;
import com.quarinor.phicare.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's side of SmartConfig: announces the Wi-Fi's SSID and password by UDP to a scale
 * that waits to be set up, and waits for the scale's reply, which carries its BSSID and its
 * address on the Wi-Fi.
 * <p>
 * The announcement goes to the target address every {@link #SEND_INTERVAL_MILLIS} ms, port
 * {@link #TARGET_PORT}. The target address is a setting: {@link #targetHost} when set, else the
 * system property {@value #TARGET_PROPERTY}, else {@value #DEFAULT_TARGET} (the Wi-Fi's
 * broadcast). Runs and tests point it at 127.0.0.1, so that nothing leaves the machine.
 * <p>
 * Announcement (bytes):
 * <pre>
 *  0-3    "ESPT"
 *  4      version (1)
 *  5      flags, bit 0: the SSID is hidden
 *  6      SSID length (UTF-8 bytes)
 *  7      password length (UTF-8 bytes)
 *  8-13   BSSID of the access point (zeros when unknown)
 *  14-17  IPv4 address of this phone, where the reply goes
 *  18-19  reply port, big-endian
 *  20..   SSID, then password
 *  last 2 CRC-16 (CrcUtils) of all bytes before, big-endian
 * </pre>
 * Reply (11 bytes): SSID length + password length + 9 (mod 256), the device's BSSID (6 bytes),
 * the device's IPv4 address (4 bytes).
 */
public class EsptouchClient implements IEsptouchClient {

    private static final String TAG = "EsptouchClient";

    /** System property naming the target address of the announcement. */
    public static final String TARGET_PROPERTY = "phicare.esptouch.target";

    /** The real target: the broadcast address of the Wi-Fi. */
    public static final String DEFAULT_TARGET = "255.255.255.255";

    /** The target address when set; null means {@link #TARGET_PROPERTY} or the default. */
    public static volatile String targetHost;

    /** The port the waiting device listens on. */
    public static final int TARGET_PORT = 7001;

    /** The port this phone waits for replies on (another one when it is taken). */
    public static final int LISTEN_PORT = 18266;

    public static final int SEND_INTERVAL_MILLIS = 100;

    /** How long a run announces before it gives up. */
    public static final int TIMEOUT_MILLIS = 60000;

    private static final int REPLY_LENGTH = 11;

    private final String ssid;
    private final String bssid;
    private final String password;
    private final boolean hidden;
    private final Context context;

    private final List<IEsptouchResult> results = new ArrayList<>();
    private volatile IEsptouchListener listener;
    private volatile boolean interrupted;
    private volatile DatagramSocket receiveSocket;
    private volatile DatagramSocket sendSocket;

    public EsptouchClient(String ssid, String bssid, String password, boolean hidden,
            Context context) {
        this.ssid = ssid == null ? "" : ssid;
        this.bssid = bssid;
        this.password = password == null ? "" : password;
        this.hidden = hidden;
        this.context = context;
    }

    /** The address the announcement goes to, as set (see the class comment). */
    public static String targetAddress() {
        String host = targetHost;
        if (host == null) {
            host = System.getProperty(TARGET_PROPERTY, DEFAULT_TARGET);
        }
        return host;
    }

    @Override
    public void setResultListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectCount) {
        try {
            InetAddress target = InetAddress.getByName(targetAddress());
            InetAddress local = localAddress(target);
            receiveSocket = openReceiveSocket(local);
            sendSocket = new DatagramSocket();
            sendSocket.setBroadcast(true);
            byte[] announcement = announcement(local, receiveSocket.getLocalPort());
            DatagramPacket packet = new DatagramPacket(announcement, announcement.length, target,
                    TARGET_PORT);
            byte[] buffer = new byte[64];
            receiveSocket.setSoTimeout(SEND_INTERVAL_MILLIS);
            long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
            long nextSend = 0;
            while (!interrupted && resultCount() < expectCount
                    && System.currentTimeMillis() < deadline) {
                if (System.currentTimeMillis() >= nextSend) {
                    sendSocket.send(packet);
                    nextSend = System.currentTimeMillis() + SEND_INTERVAL_MILLIS;
                }
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    receiveSocket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                onReply(reply);
            }
        } catch (IOException e) {
            // A closed socket (interrupt) or no network ends the run with what it has.
            Logger.d(TAG, "smartConfig ended: " + e);
        } finally {
            close();
        }
        synchronized (results) {
            if (results.isEmpty()) {
                List<IEsptouchResult> none = new ArrayList<>();
                none.add(new Result(false, interrupted, null, null));
                return none;
            }
            return new ArrayList<>(results);
        }
    }

    @Override
    public void interrupt() {
        interrupted = true;
        close();
    }

    private int resultCount() {
        synchronized (results) {
            return results.size();
        }
    }

    private void close() {
        DatagramSocket socket = receiveSocket;
        if (socket != null) {
            socket.close();
        }
        socket = sendSocket;
        if (socket != null) {
            socket.close();
        }
    }

    private void onReply(DatagramPacket reply) {
        byte[] data = reply.getData();
        int expectFirst = (utf8(ssid).length + utf8(password).length + 9) & 0xFF;
        if (reply.getLength() < REPLY_LENGTH || (data[0] & 0xFF) != expectFirst) {
            Logger.d(TAG, "not a reply, " + reply.getLength() + " bytes");
            return;
        }
        StringBuilder deviceBssid = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            deviceBssid.append(String.format("%02x", data[i] & 0xFF));
        }
        InetAddress address;
        try {
            address = InetAddress.getByAddress(new byte[]{data[7], data[8], data[9], data[10]});
        } catch (IOException e) {
            return;
        }
        Result result = new Result(true, false, deviceBssid.toString(), address);
        synchronized (results) {
            for (IEsptouchResult known : results) {
                if (known.getBssid().equals(result.getBssid())) {
                    return;
                }
            }
            results.add(result);
        }
        IEsptouchListener current = listener;
        if (current != null) {
            current.onResultAdded(result);
        }
    }

    private byte[] announcement(InetAddress local, int replyPort) {
        byte[] ssidBytes = utf8(ssid);
        byte[] passwordBytes = utf8(password);
        byte[] data = new byte[20 + ssidBytes.length + passwordBytes.length + 2];
        data[0] = 'E';
        data[1] = 'S';
        data[2] = 'P';
        data[3] = 'T';
        data[4] = 1;
        data[5] = (byte) (hidden ? 1 : 0);
        data[6] = (byte) ssidBytes.length;
        data[7] = (byte) passwordBytes.length;
        System.arraycopy(parseBssid(bssid), 0, data, 8, 6);
        byte[] ip = local.getAddress();
        System.arraycopy(ip, 0, data, 14, 4);
        data[18] = (byte) (replyPort >> 8);
        data[19] = (byte) replyPort;
        System.arraycopy(ssidBytes, 0, data, 20, ssidBytes.length);
        System.arraycopy(passwordBytes, 0, data, 20 + ssidBytes.length, passwordBytes.length);
        int crc = CrcUtils.crc16(data, 0, data.length - 2);
        data[data.length - 2] = (byte) (crc >> 8);
        data[data.length - 1] = (byte) crc;
        return data;
    }

    /** The loopback address for a loopback target, else this phone's Wi-Fi address. */
    private InetAddress localAddress(InetAddress target) throws IOException {
        if (target.isLoopbackAddress()) {
            return InetAddress.getLoopbackAddress();
        }
        int ip = 0;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                ip = info.getIpAddress();
            }
        }
        // WifiInfo gives the address in little-endian order.
        return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8),
                (byte) (ip >> 16), (byte) (ip >> 24)});
    }

    private static DatagramSocket openReceiveSocket(InetAddress local) throws SocketException {
        InetAddress bind = local.isLoopbackAddress() ? local : null;
        try {
            return new DatagramSocket(new InetSocketAddress(bind, LISTEN_PORT));
        } catch (SocketException e) {
            return new DatagramSocket(new InetSocketAddress(bind, 0));
        }
    }

    private static byte[] parseBssid(String bssid) {
        byte[] bytes = new byte[6];
        if (bssid == null) {
            return bytes;
        }
        String hex = bssid.replace(":", "").replace("-", "");
        if (!hex.matches("[0-9a-fA-F]{12}")) {
            return bytes;
        }
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static final class Result implements IEsptouchResult {
        private final boolean success;
        private final boolean cancelled;
        private final String bssid;
        private final InetAddress address;

        Result(boolean success, boolean cancelled, String bssid, InetAddress address) {
            this.success = success;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.address = address;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isSuccess() {
            return success;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }
    }
}
