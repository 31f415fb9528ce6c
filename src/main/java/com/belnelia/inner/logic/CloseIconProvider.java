/*
 * Draws the close icon once into a 64-pixel ARGB bitmap and returns that same bitmap to every
 * caller. get is synchronized, so two threads that call it first at the same time still draw it
 * only once.
 */
package com.belnelia.inner.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The close icon of ads and landing pages, drawn in code: a white cross on a dark disc.
 */
public final class CloseIconProvider {

    private static final int SIZE = 64;

    private static Bitmap icon;

    private CloseIconProvider() {
    }

    public static synchronized Bitmap get() {
        if (icon == null) {
            icon = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x99000000);
            canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(SIZE / 12f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The cross runs from 32% to 68% of the side, which for 64 pixels is 20.48 to 43.52.
            float a = SIZE * 0.32f;
            float b = SIZE * 0.68f;
            canvas.drawLine(a, a, b, b, paint);
            canvas.drawLine(a, b, b, a, paint);
        }
        return icon;
    }
}
