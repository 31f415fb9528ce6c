package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/** Stand-in for Umeng push's message tracking: it logs what it is told. */
public class UTrack {

    private static final UTrack INSTANCE = new UTrack();

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public void trackMsgClick(UMessage message) {
        Log.d("UTrack", "clicked " + message.custom);
    }
}
