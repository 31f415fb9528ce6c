/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend. The stand-in chart does not draw it.
 */
public class Legend extends ComponentBase {
}
