package com.github.mikephil.charting.interfaces.datasets;

/**
 * Stand-in for the MPAndroidChart data set interface: here, whether its values are drawn.
 */
public interface IDataSet {
    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();
}
