/*
 * Draws rings that grow from the view's centre and fade as they grow, like ripples. start
 * repeatedly posts a runnable that adds a Wave every interval milliseconds while running is true.
 * onDraw computes each Wave's radius and alpha from its age, drops Waves older than duration, and
 * redraws every 10 ms while any remain. stop ends new Waves only, letting current ones finish;
 * reset also clears them.
 */
package com.quarinor.phicare.ui.balance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    private Paint mPaint;
    private float initialRadius;
    private float maxRadius;
    private long duration = 1000;
    private int interval = 500;
    /**
     * Fraction of the smaller side used as the largest ring's diameter, unless setMaxRadius fixes
     * the radius.
     */
    private float maxRadiusRate = 0.85f;
    private long lastWaveTime;
    private boolean maxRadiusFixed;
    private Interpolator mInterpolator;
    private List<Wave> waves = new ArrayList<>();
    private boolean running;

    private Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                addWave();
                postDelayed(waveRunnable, interval);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
        mInterpolator = new LinearInterpolator();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInterpolator = new LinearInterpolator();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!maxRadiusFixed) {
            // For a 400 by 300 view at 0.85 the largest radius is 300 * 0.85 / 2 = 127.5 pixels. A
            // later setMaxRadiusRate takes effect only at the next size change.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2.0f;
        }
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        // The 8 pixel width matters only when setStyle chooses a stroked style.
        mPaint.setStrokeWidth(8);
    }

    public void start() {
        if (!running) {
            running = true;
            // Runs synchronously, so the first Wave is added at once and later ones follow through
            // postDelayed.
            waveRunnable.run();
        }
    }

    public void stop() {
        running = false;
    }

    public void reset() {
        running = false;
        waves.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Wave> iterator = waves.iterator();
        while (iterator.hasNext()) {
            Wave wave = iterator.next();
            float radius = wave.getRadius();
            // Waves are drawn while younger than duration and removed from the list in the same
            // pass once older.
            if ((System.currentTimeMillis() - wave.startTime) < duration) {
                mPaint.setAlpha(wave.getAlpha());
                canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius, mPaint);
            } else {
                iterator.remove();
            }
        }
        if (waves.size() > 0) {
            // Keeps redrawing about every 10 ms only while Waves remain, so an empty view stops
            // scheduling frames.
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float radius) {
        this.initialRadius = radius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float radius) {
        this.maxRadius = radius;
        this.maxRadiusFixed = true;
    }

    public void setSpeed(int interval) {
        this.interval = interval;
    }

    private void addWave() {
        long currentTime = System.currentTimeMillis();
        // Skips a Wave that would follow the previous one by less than interval, as when stop and
        // start are called in quick succession.
        if (currentTime - lastWaveTime >= interval) {
            Wave wave = new Wave();
            waves.add(wave);
            invalidate();
            lastWaveTime = currentTime;
        }
    }


    public void setInterpolator(Interpolator interpolator) {
        this.mInterpolator = interpolator;
        // A null interpolator falls back to linear so getRadius and getAlpha always have one.
        if (this.mInterpolator == null) {
            this.mInterpolator = new LinearInterpolator();
        }
    }


    private class Wave {

        private long startTime = System.currentTimeMillis();

        int getAlpha() {
            // Alpha fades from 160 to 0 as the radius moves from initialRadius to maxRadius. With
            // a linear interpolator, a radius of 45 between 20 and 120 gives a rate of 0.25 and an
            // alpha of 120.
            float rate = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (160 - 160 * mInterpolator.getInterpolation(rate));
        }

        float getRadius() {
            // Age as a fraction of duration: with radii 20 to 120, duration 1000 and age 250 ms, a
            // linear interpolator gives 20 + 100 * 0.25 = 45.
            float rate = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return initialRadius + (maxRadius - initialRadius) * mInterpolator.getInterpolation(rate);
        }

    }


}
