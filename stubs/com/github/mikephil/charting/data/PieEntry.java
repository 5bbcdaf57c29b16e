package com.github.mikephil.charting.data;

/**
 * Stand-in for an MPAndroidChart pie entry: a slice's value and label.
 */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
