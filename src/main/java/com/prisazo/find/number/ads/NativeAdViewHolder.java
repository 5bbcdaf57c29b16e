/*
 * Binds one Facebook native ad into a full-size row with media, title, body, social context,
 * call-to-action button and icon, each looked up once when the holder is built. With an ad, bindAd
 * fills all six views, hands the ad object to the media view and registers only the button for
 * interaction.
 */
package com.prisazo.find.number.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.find.number.R;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    private MediaView mediaView;
    private TextView titleView;
    private TextView bodyView;
    private TextView socialContextView;
    private Button callToActionButton;
    private ImageView iconView;

    public NativeAdViewHolder(View view) {
        super(view);
        mediaView = view.findViewById(R.id.native_ad_media);
        titleView = view.findViewById(R.id.native_ad_title);
        bodyView = view.findViewById(R.id.native_ad_body);
        socialContextView =
                view.findViewById(R.id.native_ad_social_context);
        callToActionButton = view.findViewById(R.id.native_ad_call_to_action);
        iconView = view.findViewById(R.id.native_ad_icon);
    }

    public void bindAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            titleView.setText("No Ad");
            // Only the title and body receive placeholder text, so a recycled holder keeps the
            // previous ad's media, icon, social text and button text.
            bodyView.setText("Ad is not loaded.");
        } else {
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());
            socialContextView.setText(nativeAd.getAdSocialContext());
            callToActionButton.setText(nativeAd.getAdCallToAction());
            mediaView.setNativeAd(nativeAd);
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
            nativeAd.registerViewForInteraction(callToActionButton);
        }
    }
}
