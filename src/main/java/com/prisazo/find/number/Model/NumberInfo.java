/*
 * Holds one phone number with its label and muted and spam flags, and compares instances by label
 * only.
 */
package com.prisazo.find.number.Model;

public class NumberInfo {
    String label, number;
    boolean muted = false;
    boolean spam = false;

    public boolean isSpam() {
        return spam;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Only the label is compared: two entries labelled "Home" with different numbers are equal,
     * while the same number under two labels is not.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof NumberInfo) {
            NumberInfo numberInfo = (NumberInfo) o;
            return this.getLabel().equals(numberInfo.getLabel());
        }
        return false;
    }
}
