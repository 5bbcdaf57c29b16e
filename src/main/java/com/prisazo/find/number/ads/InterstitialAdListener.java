/*
 * Base AdMob listener whose callbacks all do nothing. AdsManager extends it for each interstitial
 * and overrides onAdLoaded to show the ad once it has loaded.
 */
package com.prisazo.find.number.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class InterstitialAdListener extends AdListener {


    private Context context;

    public InterstitialAdListener(Context applicationContext) {

        this.context = applicationContext;


    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {


        switch (errorCode) {
            default:

                break;
        }
    }

    @Override
    public void onAdLoaded() {
    }


}
