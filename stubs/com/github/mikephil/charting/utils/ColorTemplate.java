package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart colour helpers.
 */
public class ColorTemplate {
    /** An opaque colour from "#RRGGBB" or "#AARRGGBB"; any alpha is dropped. */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }
}
