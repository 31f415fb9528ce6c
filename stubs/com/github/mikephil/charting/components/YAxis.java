/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * A y-axis. Space top and bottom are percentages of the data range added above the maximum and
 * below the minimum, e.g. data 10..20 with space top 50 gives a maximum of 25.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    private float mSpaceTop = 10f;

    private float mSpaceBottom = 10f;

    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public void setSpaceBottom(float percent) {
        mSpaceBottom = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float range = Math.abs(dataMax - dataMin);
        super.calculate(dataMin - range / 100f * mSpaceBottom, dataMax + range / 100f * mSpaceTop);
    }
}
