package com.github.mikephil.charting.components;

/**
 * Stand-in for the MPAndroidChart description label. It has no text here, so nothing is drawn.
 */
public class Description extends ComponentBase {
}
