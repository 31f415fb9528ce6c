/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's description text. The stand-in chart does not draw it.
 */
public class Description extends ComponentBase {
}
