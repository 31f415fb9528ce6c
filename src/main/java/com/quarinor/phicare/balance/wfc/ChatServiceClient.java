package com.quarinor.phicare.balance.wfc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quarinor.phicare.util.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Watchdog of one page of the service loading in a web view (not a chat client, despite its
 * name). The screen calls startLoading with each load or retry, cancelPendingTimeout and
 * startPageTimeout when the page starts, onPageLoaded when it has finished, and onDestroy at its
 * end. No network, a failed answer of the page's address, or a load that outlasts
 * LOAD_TIMEOUT_MS sends one Message to the screen's handler; its what tells which of the three.
 */
public class ChatServiceClient {

    /** There is no network: the page cannot load. */
    public static final int MSG_NO_NETWORK = 1;

    /** The page's address did not answer, or answered an HTTP error. */
    public static final int MSG_LOAD_FAILED = 2;

    /** The page has not finished loading in time. */
    public static final int MSG_LOAD_TIMEOUT = 3;

    /** How long a page may take from its start to its end. */
    public static final long LOAD_TIMEOUT_MS = 15000;

    private final Context context;

    private final Handler handler;

    private final String url;

    /** Runs the timeout on the main thread. */
    private final Handler timer = new Handler(Looper.getMainLooper());

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            synchronized (ChatServiceClient.this) {
                report(MSG_LOAD_TIMEOUT, load);
            }
        }
    };

    /** Counts the loads, so that a late answer of an earlier load is dropped. */
    private int load;

    /** Set once the current load has reported its failure. */
    private boolean reported;

    private boolean destroyed;

    /**
     * @param context the screen
     * @param handler the screen's handler; every message it gets means that the page failed
     * @param url     the page
     */
    public ChatServiceClient(Context context, Handler handler, String url) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.url = url;
    }

    /**
     * Begins watching a new load of the page: without network it reports at once, otherwise it
     * arms the timeout and asks the page's address in the background.
     */
    public synchronized void startLoading() {
        load++;
        reported = false;
        timer.removeCallbacks(timeout);
        if (!CommonUtils.isNetworkAvailable(context)) {
            report(MSG_NO_NETWORK, load);
            return;
        }
        timer.postDelayed(timeout, LOAD_TIMEOUT_MS);
        probe(load);
    }

    /** Cancels the running timeout (a page has started, its own timeout follows). */
    public synchronized void cancelPendingTimeout() {
        timer.removeCallbacks(timeout);
    }

    /** Arms the timeout for the page that has just started, unless this load has failed. */
    public synchronized void startPageTimeout() {
        timer.removeCallbacks(timeout);
        if (!destroyed && !reported) {
            timer.postDelayed(timeout, LOAD_TIMEOUT_MS);
        }
    }

    /** The page has finished loading: the timeout is over. */
    public synchronized void onPageLoaded() {
        timer.removeCallbacks(timeout);
    }

    /** Stops everything: no timeout runs and no message is sent any more. */
    public synchronized void onDestroy() {
        destroyed = true;
        timer.removeCallbacks(timeout);
        handler.removeMessages(MSG_NO_NETWORK);
        handler.removeMessages(MSG_LOAD_FAILED);
        handler.removeMessages(MSG_LOAD_TIMEOUT);
    }

    /** Sends the failure of the given load to the screen, once, if it is still the current one. */
    private synchronized void report(int what, int failedLoad) {
        if (destroyed || reported || failedLoad != load) {
            return;
        }
        reported = true;
        timer.removeCallbacks(timeout);
        handler.sendEmptyMessage(what);
    }

    /** Asks the page's address on a thread of its own; an error or an HTTP error reports. */
    private void probe(final int probedLoad) {
        if (url == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean answered = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout((int) LOAD_TIMEOUT_MS);
                    connection.setReadTimeout((int) LOAD_TIMEOUT_MS);
                    connection.setUseCaches(false);
                    answered = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
                } catch (IOException | RuntimeException e) {
                    answered = false;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (!answered) {
                    report(MSG_LOAD_FAILED, probedLoad);
                }
            }
        }, "ChatServiceClient");
        thread.setDaemon(true);
        thread.start();
    }
}
