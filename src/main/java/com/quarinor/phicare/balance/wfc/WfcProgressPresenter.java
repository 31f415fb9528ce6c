/*
 * Provisions a Wi-Fi scale onto the user's network and then binds it to the user's account.
 * startSmartConfig runs an EsptouchTask, which passes the SSID, BSSID and password to an
 * EsptouchClient. Each device the client reports reaches onDeviceConnected, which starts a
 * UdpReceiveThread. That thread waits for a checksummed packet carrying the scale's MAC, then
 * calls bindDevice. Once the bind is accepted, a host name is resolved and a server address is
 * requested. That address is stored in ResponseIpCode, and a UdpSendThread sends it to the scale,
 * while the receive thread waits for a second packet and then reports success to the handler. The
 * threads, AsyncTask and Rx callbacks all share the presenter's fields; stopSmartConfig and
 * destroy interrupt the workers, and destroy also drops the subscriptions.
 */
package com.quarinor.phicare.balance.wfc;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.util.BalanceHttp;
import com.quarinor.phicare.util.ByteUtils;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.data.remote.http.entry.BalanceBind;
import com.quarinor.phicare.data.remote.http.entry.BalanceServerInfo;
import com.quarinor.phicare.data.remote.http.entry.BalanceServerResponse;
import com.quarinor.phicare.data.remote.http.entry.BindBalanceResponse;
import com.quarinor.phicare.ui.balance.WifiConfigActivity;
import com.quarinor.phicare.ui.balance.esptouch.EsptouchClient;
import com.quarinor.phicare.ui.balance.esptouch.IEsptouchClient;
import com.quarinor.phicare.ui.balance.esptouch.IEsptouchListener;
import com.quarinor.phicare.ui.balance.esptouch.IEsptouchResult;
import com.quarinor.phicare.ui.balance.esptouch.protocol.ResponseIpCode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class WfcProgressPresenter implements WfcProgressContract.Presenter {
    private static final String TAG = "WfcProgressPresenter";

    /**
     * Value of Message.what for result messages sent to the handler; Message.obj holds the text to
     * show.
     */
    private static final int MSG_RESULT = 0x0000000C;
    /**
     * Both counters are reset to 0 before a first attempt, and the check count < 1 allows exactly
     * one request. For example, bindRetryCount 0 sends a request and becomes 1; a later retry sees
     * 1 < 1 is false and takes the failure branch.
     */
    private static final int MAX_RETRY_COUNT = 1;

    /**
     * Must be a WifiConfigActivity, because the constructor and several methods cast it.
     */
    private Context mContext;
    /**
     * Read through getProgress. It is reset to 0 by start and stop, raised to at least 80 when a
     * device connects, and held at 90 or less by the send thread.
     */
    private int progress;
    private Thread sendThread;
    private Thread receiveThread;
    /**
     * Set by the receive thread from the MAC packet, then formatted. bindDevice, retryBind,
     * confirmBalanceBind and the local store all use it.
     */
    private String deviceMac;
    /**
     * Gets message 11 and MSG_RESULT messages, and runs the posted toast and onDeviceConnected
     * runnables.
     */
    private Handler mHandler;
    /**
     * Set from the first Esptouch result in onPostExecute; UdpSendThread sends to this address.
     */
    private InetAddress remoteAddress;
    private EsptouchTask esptouchTask;
    private DatagramSocket sendSocket;
    /**
     * Becomes true once the bind request is accepted. It decides which timeout text is shown and
     * whether confirmBalanceBind does anything.
     */
    private boolean balanceMode;
    private DatagramSocket receiveSocket;
    private int bindRetryCount;
    /**
     * Holds the resolved host address, or an empty string when the lookup fails; requestServerIp
     * passes it to getBalanceServer.
     */
    private String serverIp = "";
    private int serverIpRetryCount;
    private com.quarinor.phicare.ui.balance.esptouch.demo_activity.WifiAdmin wifiConfig;
    private WifiManager.MulticastLock multicastLock;
    private Subscription bindSubscription;
    private Subscription serverIpSubscription;
    private Subscription bindConfirmSubscription;
    private Observer<BindBalanceResponse> bindSubscriber;
    private Observer<BalanceServerResponse> serverSubscriber;
    /**
     * The client calls this once for each device it finds, so it may run off the main thread;
     * onDeviceConnected moves the work onto the handler.
     */
    private IEsptouchListener esptouchCallback = new IEsptouchListener() {
        @Override
        public void onResultAdded(IEsptouchResult result) {
            onDeviceConnected(result);
        }
    };

    /**
     * Throws ClassCastException unless the context is a WifiConfigActivity. When the activity has
     * no Wi-Fi helper, there is no multicast lock and the BSSID later sent is empty.
     */
    public WfcProgressPresenter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        wifiConfig = ((WifiConfigActivity) mContext).getWifiAdmin();
        if (wifiConfig != null) {
            multicastLock = wifiConfig.getMulticastLock();
        }
        balanceMode = false;
    }

    /**
     * Posting lets worker threads show a toast on the handler's thread. With a null handler the
     * toast is dropped.
     */
    private void postToast(final String message) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastText(message);
                }
            });
        }
    }

    public void showStatus(String msg) {
        ((WifiConfigActivity) mContext).showStatus(msg);
    }

    /**
     * Before a bind is accepted, a timeout belongs to provisioning; after it, the timeout belongs
     * to the scale reaching the server.
     */
    public void notifyTimeout() {
        if (balanceMode) {
            ((WifiConfigActivity) mContext).showStatus("blalance connect server timeout");
        } else {
            ((WifiConfigActivity) mContext).showStatus("smartConfig timeout");
        }
    }

    /**
     * Nothing starts when the activity returns a null SSID, so neither message 11 nor the task is
     * scheduled.
     */
    public void startSmartConfig() {
        progress = 0;
        String apSsid = ((WifiConfigActivity) mContext).getSSID();
        String apPassword = ((WifiConfigActivity) mContext).getPassword();
        // Without the Wi-Fi helper the BSSID is unknown, as when no network is connected.
        String apBssid = wifiConfig != null ? wifiConfig.getConnectedBssid() : "";
        Logger.d(TAG, "apSsid " + apSsid + " apBssid " + apBssid);
        Logger.d(TAG, "".equals(apBssid) + apBssid + "FFF");

        // Asks executeForResults to find a single device.
        String taskResultCountStr = Integer.toString(1);

        if (apSsid != null) {
            // stopSmartConfig removes this delayed message if it is still pending.
            mHandler.sendEmptyMessageDelayed(11, 650);
            esptouchTask = new EsptouchTask();
            // The order of these arguments must match the indices 0 to 4 read in doInBackground:
            // SSID, BSSID, password, hidden flag, result count.
            esptouchTask.execute(apSsid, apBssid, apPassword, "YES", taskResultCountStr);
        }
    }

    /**
     * The overridden interrupt methods close the sockets, so a blocked send or receive ends at
     * once. Unlike destroy, this keeps the thread and task references and the Rx subscriptions.
     */
    public void stopSmartConfig() {
        progress = 0;
        if (esptouchTask != null) {
            esptouchTask.cancel();
        }
        mHandler.removeMessages(11);
        if (sendThread != null && sendThread.isAlive()) {
            sendThread.interrupt();
        }

        if (receiveThread != null && receiveThread.isAlive()) {
            receiveThread.interrupt();
        }
    }

    /**
     * A thread reference is set to null only if that thread was still alive. Unsubscribing stops
     * the bind, server and confirm callbacks from reaching the activity after it is gone.
     */
    public void destroy() {
        if (sendThread != null && sendThread.isAlive()) {
            sendThread.interrupt();
            sendThread = null;
        }
        if (receiveThread != null && receiveThread.isAlive()) {
            receiveThread.interrupt();
            receiveThread = null;
        }
        if (esptouchTask != null) {
            esptouchTask.cancel();
            esptouchTask = null;
        }

        if (bindSubscription != null && !bindSubscription.isUnsubscribed()) {
            bindSubscription.unsubscribe();
            bindSubscription = null;
        }
        if (serverIpSubscription != null && !serverIpSubscription.isUnsubscribed()) {
            serverIpSubscription.unsubscribe();
            serverIpSubscription = null;
        }
        if (bindConfirmSubscription != null && !bindConfirmSubscription.isUnsubscribed()) {
            bindConfirmSubscription.unsubscribe();
            bindConfirmSubscription = null;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int process) {
        progress = process;
    }

    public void incrementProgress() {
        progress++;
    }

    /**
     * Does nothing until a bind has been accepted. It cancels any pending server-address request,
     * then sends the user id and deviceMac; its observer takes no action on any outcome.
     */
    public void confirmBalanceBind() {
        if (balanceMode) {
            if (serverIpSubscription != null && !serverIpSubscription.isUnsubscribed()) {
                serverIpSubscription.unsubscribe();
                serverIpSubscription = null;
            }
            BalanceBind balanceBind = new BalanceBind();
            balanceBind.setUserId(AccountManager.getInstance().getId());
            balanceBind.setMac(deviceMac);
            String json = JsonUtils.toJson(balanceBind);
            bindConfirmSubscription = com.quarinor.phicare.data.DataRepository.peekInstance().confirmBindBalance(json, new Observer<BindBalanceResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(BindBalanceResponse bindBalanceResponse) {

                }
            });
        }
    }

    /**
     * Sends the encoded server address to remoteAddress on port 7550 five times, 500 ms apart,
     * holding the multicast lock while it does so.
     */
    private class UdpSendThread extends Thread {

        @Override
        public void run() {
            try {
                if (multicastLock != null) {
                    multicastLock.acquire();
                }
                // Keeps progress at 90 or less while sending.
                if (progress > 90) {
                    progress = 90;
                }
                sendSocket = new DatagramSocket();
                Logger.d(TAG, "socketSend create success");
                byte[] datas = "test".getBytes();
                Logger.d(TAG, "bytes " + ByteUtils.bytesToHexString(datas));
                // These bytes include the address stored by sendServerInfo, so this thread must
                // start after that call, as BalanceServerSubscriber.onNext does. The same xorBytes
                // transform is applied to packets the receive thread gets.
                byte[] datass = ResponseIpCode.getBytes();

                datass = BalanceHttp.xorBytes(datass);
                Logger.d(TAG, "ResponseIpCode.getBytes() " + ByteUtils.bytesToHexString(datass));
                Logger.d(TAG, "mAddress " + String.valueOf(remoteAddress));
                DatagramPacket packet = new DatagramPacket(datass, datass.length, remoteAddress, 7550);
                // Five sends at 500 ms spacing take about 2.5 seconds. An interrupt during sleep
                // throws InterruptedException, which ends up in the general catch.
                for (int i = 0; i < 5; i++) {
                    sendSocket.send(packet);
                    sleep(500);
                }
            } catch (SocketException e) {
                Logger.d(TAG, "datagramSocket create failed");
            } catch (IOException e) {
                Logger.d(TAG, "receive io exception");
            } catch (Exception e) {
                Logger.d(TAG, "receive exception");
            } finally {
                if (multicastLock != null) {
                    multicastLock.release();
                }
                if (sendSocket != null && !sendSocket.isClosed()) {
                    sendSocket.close();
                }
            }
        }

        /**
         * Closing the socket makes a send in progress fail at once instead of waiting.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            if (sendSocket != null && !sendSocket.isClosed()) {
                sendSocket.close();
            }
        }
    }

    /**
     * Keeps both the subscriber and the subscription, so retryBind and destroy can cancel the
     * request. On the failure branch the outcome is reported three ways: a MAX result message, a
     * toast, and a status line.
     */
    private void bindDevice(String mac) {
        if (bindRetryCount < MAX_RETRY_COUNT) {
            bindRetryCount++;
            BalanceBind balanceBind = new BalanceBind();
            balanceBind.setUserId(AccountManager.getInstance().getId());
            balanceBind.setMac(mac);
            String json = JsonUtils.toJson(balanceBind);
            com.quarinor.phicare.data.DataRepository dataRepository = com.quarinor.phicare.data.DataRepository.peekInstance();
            bindSubscriber = new BindSubscriber();
            bindSubscription = dataRepository.bindBalance(json, bindSubscriber);
        } else {
            //绑定失败
            sendResultMessage("BindMax " + mContext.getString(R.string.wfc_prog_configresult_bindfailure));
            postToast(mContext.getString(R.string.please_check_net));
            showStatus("bind is failed");
        }
    }

    /**
     * Cancels the old request before starting a new one. With MAX_RETRY_COUNT at 1, calling this
     * after the first attempt always leads to the failure branch.
     */
    private void retryBind() {
        Logger.d(TAG, "重复绑定");
        if (bindSubscription != null && !bindSubscription.isUnsubscribed()) {
            bindSubscription.unsubscribe();
            bindSubscription = null;
        }
        bindDevice(deviceMac);
    }

    /**
     * Uses the same counter pattern as bindDevice. serverIp may be an empty string when host
     * resolution failed.
     */
    private void requestServerIp() {
        if (serverIpRetryCount < MAX_RETRY_COUNT) {
            serverIpRetryCount++;

            com.quarinor.phicare.data.DataRepository dataRepository = com.quarinor.phicare.data.DataRepository.peekInstance();
            serverSubscriber = new BalanceServerSubscriber();
            serverIpSubscription = dataRepository.getBalanceServer(serverIp, serverSubscriber);
        } else {     //获取服务器ip失败
            sendResultMessage("GetIpMax " + mContext.getString(R.string.wfc_prog_configresult_serverfailure));
            postToast(mContext.getString(R.string.please_check_net));
            showStatus("get Server Ip is failed");
        }
    }

    /**
     * Called for both error callbacks and non-zero statuses. It cancels the current request before
     * requestServerIp decides whether another one may be sent.
     */
    private void onServerIpError() {
        if (serverIpSubscription != null && !serverIpSubscription.isUnsubscribed()) {
            serverIpSubscription.unsubscribe();
            serverIpSubscription = null;
        }
        requestServerIp();
    }

    /**
     * Client setup and cancel both lock mLock. So cancel finds either no client yet or a client
     * whose listener is already set.
     */
    private class EsptouchTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
        private final Object mLock = new Object();
        private IEsptouchClient esptouchClient;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount;
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHidden = params[3];
                String taskResultCountStr = params[4];
                boolean isSsidHiddenBoolean = isSsidHidden.equals("YES");
                taskResultCount = Integer.parseInt(taskResultCountStr);
                esptouchClient = new EsptouchClient(apSsid, apBssid, apPassword, isSsidHiddenBoolean, mContext);
                esptouchClient.setResultListener(esptouchCallback);
            }
            // Runs outside the lock, so cancel can take mLock and interrupt the client while this
            // call blocks.
            return esptouchClient.executeForResults(taskResultCount);
        }

        /**
         * A separate method from AsyncTask's cancel(boolean), so the task is not marked cancelled
         * and onPostExecute still runs with what the client returns.
         */
        public void cancel() {
            synchronized (mLock) {
                Logger.i(TAG, "progress dialog is canceled");
                if (esptouchClient != null) {
                    esptouchClient.interrupt();
                }
            }
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            handleEsptouchResult(result);
        }

        /**
         * Only the first result decides whether the run was cancelled or succeeded, so the list
         * must not be empty. With maxDisplayCount at 1 the loop stops after one entry, so
         * remoteAddress is the first device's address. For example, three results give count 1 and
         * the note "2 more result(s)".
         */
        protected void handleEsptouchResult(List<IEsptouchResult> result) {
            IEsptouchResult firstResult = result.get(0);
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuccess()) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    int maxDisplayCount = 1;
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = " + resultInList.getBssid() + ",InetAddress = " + resultInList.getInetAddress().getHostAddress() + "\n");
                        remoteAddress = resultInList.getInetAddress();
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's " + (result.size() - count) + " more result(s) without showing\n");
                    }
                    Logger.d(TAG, sb.toString());
                } else {
                    Logger.d(TAG, "Esptouch fail");
                }
            }
        }
    }

    /**
     * Reads 32-byte packets in two phases: first the packet with the scale's MAC, then a
     * confirmation packet. Clearing running or closing the socket ends it.
     */
    private class UdpReceiveThread extends Thread {
        boolean running;

        UdpReceiveThread() {
            running = true;
        }

        /**
         * Tries ports 7551, 7552 and 7553 in turn and keeps the first one that binds; it returns
         * false only when all three fail.
         */
        private boolean openUdpSocket() {
            boolean succeed = false;
            for (int port = 7551; port < 7554; port++) {
                try {
                    receiveSocket = new DatagramSocket(port);
                    succeed = true;
                    break;
                } catch (SocketException e) {
                    Logger.d(TAG, "port " + port + " was used");
                }
            }
            return succeed;
        }

        @Override
        public void run() {
            try {
                if (multicastLock != null) {
                    multicastLock.acquire();
                }
                running = true;
                // Returning from inside the try still runs the finally block, so the multicast
                // lock is released.
                if (!openUdpSocket()) {
                    showStatus("7551 to 7553 been used");
                    return;
                }
                Logger.d(TAG, "datagramSocket create success");
                // If nothing arrives within 30 s, receive throws SocketTimeoutException, an
                // IOException, and the thread ends through that catch.
                receiveSocket.setSoTimeout(30000);
                byte[] bytes = new byte[32];
                byte[] bytesCrcs;
                int crc, bytesCrc;
                int count = 0;
                DatagramPacket packet;
                while (running) {
                    packet = new DatagramPacket(bytes, bytes.length);
                    receiveSocket.receive(packet);
                    Logger.d(TAG, "count " + count + " " + ByteUtils.bytesToHexString(bytes));

                    // The packet is decoded, then crc16 runs over it with offsets 2 and 26 and is
                    // compared with the big-endian value in bytes 30 and 31. For example, 0x12 and
                    // 0x34 give 256*18+52 = 4660 = 0x1234.
                    bytesCrcs = BalanceHttp.xorBytes(bytes);
                    bytes = bytesCrcs;
                    Logger.d(TAG, "count2 " + count + " " + ByteUtils.bytesToHexString(bytesCrcs));
                    crc = com.quarinor.phicare.ui.balance.esptouch.util.CrcUtils.crc16(bytesCrcs, 2, 26);
                    Logger.d(TAG, "crc " + crc);
                    bytesCrc = 256 * (bytesCrcs[30] & 0xFF) + (bytesCrcs[31] & 0xFF);
                    Logger.d(TAG, "bytesCrc " + bytesCrc);
                    // Bytes 26 and 27 give the packet kind: 0 and 16 mark the MAC packet that ends
                    // phase one, while phase two waits for 0 and 32.
                    if (crc == bytesCrc && bytesCrcs[26] == 0 && bytesCrcs[27] == 16) {
                        // the scale reported its MAC address at offset 12
                        ResponseIpCode.readMac(bytesCrcs, 12);
                        byte[] macBytes = new byte[6];
                        // The MAC is the six bytes from offset 12, turned into lowercase hex. It
                        // is checked and formatted before binding, and the bind counter is reset
                        // so this MAC gets its own attempt.
                        System.arraycopy(bytesCrcs, 12, macBytes, 0, 6);
                        deviceMac = ByteUtils.bytesToHexString(macBytes).toLowerCase();
                        Logger.d(TAG, "macStr " + deviceMac);
                        boolean isMac = ByteUtils.isMacAddress(deviceMac);
                        Logger.d(TAG, "macStr is mac" + isMac);
                        if (isMac) {
                            deviceMac = ByteUtils.formatMac(deviceMac);
                            Logger.d(TAG, "uploadBalanceMac " + deviceMac);
                            bindRetryCount = 0;
                            bindDevice(deviceMac);
                        } else {
                            Logger.d(TAG, "称的地址错误");
                        }
                        // Leaves phase one after the first packet that passes the checksum and
                        // kind check, even when the MAC it holds is not valid.
                        break;
                    }
                    Logger.d(TAG, "crc " + String.format("0x%04x", crc));
                    Logger.d(TAG, "count " + count + " " + ByteUtils.bytesToHexString(bytesCrcs));
                    count++;
                }
                // Waits for the scale to confirm it got the server address sent by UdpSendThread.
                while (running) {
                    packet = new DatagramPacket(bytes, bytes.length);
                    receiveSocket.receive(packet);
                    Logger.d(TAG, "Endcount " + count + " " + ByteUtils.bytesToHexString(bytes));
                    bytesCrcs = BalanceHttp.xorBytes(bytes);
                    bytes = bytesCrcs;
                    Logger.d(TAG, "Endcount2 " + count + " " + ByteUtils.bytesToHexString(bytesCrcs));
                    crc = com.quarinor.phicare.ui.balance.esptouch.util.CrcUtils.crc16(bytesCrcs, 2, 26);
                    Logger.d(TAG, "Endcrc " + crc);
                    bytesCrc = 256 * (bytesCrcs[30] & 0xFF) + (bytesCrcs[31] & 0xFF);
                    Logger.d(TAG, "EndbytesCrc " + bytesCrc);
                    if (crc == bytesCrc && bytesCrcs[26] == 0 && bytesCrcs[27] == 32) {
                        Logger.d(TAG, "Endudp send message is ok.");

                        sendResultMessage(mContext.getString(R.string.wfc_prog_configresult_success));
                        // receiveThread is this same thread. Its interrupt clears running and
                        // closes the socket, so the finally block skips the close.
                        if (receiveThread != null) {
                            receiveThread.interrupt();
                        }
                        break;
                    }
                    Logger.d(TAG, "Endcrc " + String.format("0x%04x", crc));
                    Logger.d(TAG, "Endcount " + count + " " + ByteUtils.bytesToHexString(bytesCrcs));
                    count++;
                }
            } catch (SocketException e) {
                Logger.d(TAG, "EnddatagramSocket create failed");
                running = false;
            } catch (IOException e) {
                Logger.d(TAG, "Endreceive io exception");
                running = false;
            } catch (Exception e) {
                Logger.d(TAG, "Endreceive exception");
                running = false;
            } finally {
                if (multicastLock != null) {
                    multicastLock.release();
                }
                if (receiveSocket != null && !receiveSocket.isClosed()) {
                    receiveSocket.close();
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            running = false;
            if (receiveSocket != null && !receiveSocket.isClosed()) {
                receiveSocket.close();
            }
        }
    }

    /**
     * Message.obtain(mHandler) sets the target, so sendToTarget queues the message on that handler
     * from any thread.
     */
    private void sendResultMessage(String object) {
        Message message = Message.obtain(mHandler);
        message.obj = object;
        message.what = MSG_RESULT;
        message.sendToTarget();
    }

    private void sendServerInfo(BalanceServerInfo serverInfo) {
        String ip = serverInfo.getIp();
        String port = serverInfo.getPort();
        Logger.d(TAG, "balance service ip: " + ip + " port: " + port);
        String[] addrStrs = ip.split("\\.");
        byte[] byteAddr = new byte[6];
        byteAddr[0] = (byte) Integer.parseInt(addrStrs[0]);
        byteAddr[1] = (byte) Integer.parseInt(addrStrs[1]);
        byteAddr[2] = (byte) Integer.parseInt(addrStrs[2]);
        byteAddr[3] = (byte) Integer.parseInt(addrStrs[3]);
        byteAddr[4] = (byte) (Integer.parseInt(port) >> 8);
        byteAddr[5] = (byte) Integer.parseInt(port);
        ResponseIpCode.setServerAddress(byteAddr, 0);
    }

    /**
     * Runs on the handler so the thread starts and progress changes there. Each device reported
     * starts a new receive thread and replaces the receiveThread reference.
     */
    private void onDeviceConnected(final IEsptouchResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, result.getBssid() + " is connected to the wifi");
                Logger.d(TAG, "start mUdpReceiveThread");
                receiveThread = new UdpReceiveThread();
                receiveThread.start();
                if (progress < 80) {
                    progress = 80;
                }
            }
        });
    }

    /**
     * Statuses 0 and 8 accept the bind: they set balanceMode, reset the server counter, resolve
     * the host, and then request the server address. Status 4 or 5 reports a result and stops,
     * while any other status or an error goes to retryBind.
     */
    class BindSubscriber implements Observer<BindBalanceResponse> {

        @Override
        public void onCompleted() {
            Logger.d(TAG, "onCompleted()");
        }

        @Override
        public void onError(Throwable throwable) {
            Logger.e(TAG, "onError()" + throwable.toString());
            retryBind();
        }

        @Override
        public void onNext(BindBalanceResponse bindBalanceResponse) {
            Logger.d(TAG, "bindbalance() " + bindBalanceResponse.getStatus());
            if (bindBalanceResponse.getStatus().equals("0") || bindBalanceResponse.getStatus().equals("8")) {
                ((WifiConfigActivity) mContext).recordEvent("wifi_config_bind");
                balanceMode = true;
                serverIpRetryCount = 0;
                // Host lookup blocks, so it runs on the io scheduler, and serverIp is written
                // there. When the lookup fails, a null address is emitted and requestServerIp
                // still runs, using the empty serverIp.
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        String ip = null;
                        InetAddress inetAddress;
                        try {
                            inetAddress = InetAddress.getByName("ihome.example");
                            ip = inetAddress.getHostAddress();
                            Logger.d("putoutmsg", "ihome.example的IP地址为：" + ip);
                            serverIp = ip;
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            showStatus("analysis Host failed");
                            serverIp = "";
                        }
                        subscriber.onNext(ip);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String s) {
                        Logger.d(TAG, "ip onNext" + s);
                        requestServerIp();
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d(TAG, "ip onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        showStatus("analysis Host failed");
                    }
                });
            } else if (bindBalanceResponse.getStatus().equals("4")) {  //别家的设备
                sendResultMessage(mContext.getString(R.string.wfc_prog_configresult_bindanother));
                postToast(mContext.getString(R.string.wfc_prog_configresult_bindanother));
            } else if (bindBalanceResponse.getStatus().equals("5")) {  //绑定上限
                sendResultMessage(mContext.getString(R.string.wfc_prog_configresult_toplimit));
                postToast(mContext.getString(R.string.wfc_prog_configresult_toplimit));
            } else {
                retryBind();
            }
        }
    }

    /**
     * Status 0 with server info encodes the address, saves the MAC locally and starts the send
     * thread. Status 0 without info ends with the servernull result. Any other status, and any
     * error, goes to onServerIpError.
     */
    class BalanceServerSubscriber implements Observer<BalanceServerResponse> {

        @Override
        public void onCompleted() {
            Logger.d(TAG, "onCompleted()");
        }

        @Override
        public void onError(Throwable throwable) {
            Logger.e(TAG, "onError()" + throwable.toString());
            onServerIpError();
        }

        @Override
        public void onNext(BalanceServerResponse balanceServerResponse) {
            Logger.d(TAG, "bindbalance() " + balanceServerResponse.getStatus());
            if (balanceServerResponse.getStatus().equals("0")) {
                BalanceServerInfo serverInfo = balanceServerResponse.getServerInfo();
                if (serverInfo != null) {
                    sendServerInfo(serverInfo);
                    // The MAC is saved once the server address is known, before the scale confirms
                    // it received it.
                    DataRepository.peekInstance().getLocalSource().setBalanceMac(deviceMac);
                    sendThread = new UdpSendThread();
                    sendThread.start();
                } else {  //向服务器获取ip为空
                    sendResultMessage(mContext.getString(R.string.wfc_prog_configresult_servernull));
                    Logger.d(TAG, "balanceServerResponse.getServerInfo() is null");
                    showStatus("get Ip is null");
                }
            } else {
                onServerIpError();
            }
        }
    }
}
