/*
 * Manages the app's ads through a single shared instance. On construction it starts loading a
 * batch of Facebook native ads and then hands them out one at a time. Other methods load and show
 * AdMob interstitials and banners, and fill a given container with a single Facebook native ad.
 * The context passed to the first getInstance call is kept for the life of the instance and used
 * for every later request. The random helpers act on roughly one call in `ads`, and the delayed
 * helper calls the RateDialog helper instead of AdMob.
 */
package com.prisazo.find.number.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.RateDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdsManager {
    /**
     * Holds the single manager, which is created on the first getInstance call.
     */
    private static AdsManager instance;
    private final RateDialog interstitialHelper;
    private Context context;
    private NativeAdsManager nativeAdLoader;
    private boolean loaded = false;

    private AdsManager(Context context) {
        this.context = context;
        interstitialHelper = new RateDialog(context);
        // The last argument asks for a batch of 5 native ads under the configured placement id.
        nativeAdLoader = new NativeAdsManager(context, context.getResources().getString(R.string.facebook_native_id), 5);

        nativeAdLoader.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                System.out.println(">>>> nativeAdsLoaded::::");
            }

            @Override
            public void onAdError(AdError error) {
                System.out.println(">>>> nativeAdsLoadingFailed::::" + error.getErrorMessage());
            }
        });
        // Loading starts at construction and its result is only logged. getNativeAd later draws
        // from whatever this batch has loaded.
        nativeAdLoader.loadAds();
    }

    public static AdsManager getInstance(Context context) {
        // Once the instance exists, the context passed here is ignored.
        if (instance == null) {
            instance = new AdsManager(context);
        }
        return instance;
    }

    public void refreshAdsRandomly(int ads) {
        // The roll falls in [0, ads), so ads must be positive or nextInt throws. With ads = 4, a
        // roll of 1 comes up one time in four. With ads = 1 the roll is always 0, so nothing is
        // shown.
        int roll = new Random().nextInt(ads);


        if (roll == 1) {
            // new Handler() binds to the looper of the calling thread, so this must be called on a
            // thread that has one, such as the main thread. The helper shows 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        interstitialHelper.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }

    }

    public void preloadInterstitial() {
        // Calls the RateDialog helper's show at once, the same action refreshAdsRandomly takes
        // after its delay.
        interstitialHelper.show();
    }

    public void showInterstitial() {
        // Each call builds a new interstitial, which is shown as soon as it finishes loading, over
        // whatever screen is current at that moment.
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);


        interstitial.setAdListener(new InterstitialAdListener(context) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitial.isLoaded())
                    interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    public void showInterstitialRandomly(int ads) {
        int roll = new Random().nextInt(ads);
        Log.d("Advert random", "Ads num :- " + roll);
        // ads = 1 always shows an interstitial. For larger values a roll of 1 is needed, for
        // example one call in three when ads = 3.
        if (ads == 1)
            showInterstitial();
        else if (roll == 1) {
            showInterstitial();
        }
    }


    public void loadBanner(final AdView adView) {

        // The banner stays hidden until an ad loads, so a failed request leaves no empty space in
        // the layout.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);

            }
        });


    }

    public NativeAd getNativeAd() {
        return nativeAdLoader.nextNativeAd();
    }


    public void loadNativeAd(final LinearLayout container) {
        final NativeAd nativeAd = new NativeAd(context, context.getResources().getString(R.string.facebook_native_id));

        nativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Each successful load makes the container visible and appends another inflated ad
                // layout. Calling this again with the same container adds a second layout.
                container.setVisibility(View.VISIBLE);

                LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_layout, container, false);
                container.addView(adView);

                ImageView adCoverImage = adView.findViewById(R.id.native_ad_icon);
                TextView adTitle = adView.findViewById(R.id.native_ad_title);
                MediaView adMedia = adView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView adBody = adView.findViewById(R.id.native_ad_body);
                Button adCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


                // Setting the Text
                adTitle.setText(nativeAd.getAdTitle());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBody());
                adCallToAction.setText(nativeAd.getAdCallToAction());

                // Downloading and setting the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adCoverImage);

                // Setting the ad media.
                adMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);


                // Add the clickable elements.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                // Only the title and the call-to-action button are passed as clickable views. The
                // container is registered as the ad's view.
                clickableViews.add(adCallToAction);

                // Registering the view
                nativeAd.registerViewForInteraction(container, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        nativeAd.loadAd();
    }
}
