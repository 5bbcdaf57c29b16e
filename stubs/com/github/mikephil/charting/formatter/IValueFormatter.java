package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for the MPAndroidChart value formatter: the text drawn for a value.
 */
public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry);
}
