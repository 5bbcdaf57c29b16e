package com.facebook.ads;

/**
 * Stand-in for an Audience Network ad: something that loads.
 */
public interface Ad {
    void loadAd();
}
