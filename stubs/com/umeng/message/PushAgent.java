package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Stand-in for Umeng push (PushAgent), which is not served by any registry reached here: only
 * the members the app calls. Registering answers a device token made on this phone; a run or a
 * test sends a push with {@link #deliverCustomMessage(String)}, which hands the custom message to
 * the registered handler off the main thread, as the push service does.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;

    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");

    private UmengMessageHandler messageHandler;

    private boolean enabled = true;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setDebugMode(boolean debug) {
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        callback.onSuccess();
    }

    /**
     * Delivers a custom message (its JSON text) to the registered handler, on a thread of its
     * own. Nothing is delivered while push is disabled or no handler is registered.
     */
    public Thread deliverCustomMessage(String custom) {
        final UMessage message = new UMessage(custom);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (enabled && messageHandler != null) {
                    messageHandler.dealWithCustomMessage(context, message);
                }
            }
        });
        thread.start();
        return thread;
    }
}
