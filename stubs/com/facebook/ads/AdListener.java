package com.facebook.ads;

/**
 * Stand-in for the Audience Network ad listener. With no ad network here only onError is called.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
