/*
 * Binds one Facebook native ad into a compact row with a title, social context, call-to-action
 * button and icon, looking the views up once in the constructor. With an ad it fills all four
 * views and registers only the button for interaction.
 */
package com.prisazo.find.number.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.find.number.R;
import com.facebook.ads.NativeAd;

public class CompactNativeAdViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView socialContextView;
    private Button callToActionButton;
    private ImageView iconView;

    public CompactNativeAdViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.native_ad_title);
        socialContextView =
                view.findViewById(R.id.native_ad_social_context);
        callToActionButton = view.findViewById(R.id.native_ad_call_to_action);
        iconView = view.findViewById(R.id.native_ad_icon);
    }

    public void bindAd(NativeAd nativeAd) {
        // Only the title changes in this case, so a recycled holder keeps the previous ad's social
        // text, button text and icon.
        if (nativeAd == null) {
            titleView.setText("No Ad");

        } else {
            titleView.setText(nativeAd.getAdTitle());
            socialContextView.setText(nativeAd.getAdSocialContext());
            callToActionButton.setText(nativeAd.getAdCallToAction());
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
            nativeAd.registerViewForInteraction(callToActionButton);
        }
    }
}
