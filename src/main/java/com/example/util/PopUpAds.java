package com.example.util;

import android.content.Context;

/**
 * Stand-in: ads are not part of this app. No ad is shown, and the click goes straight on.
 */
public class PopUpAds {

    public static void showInterstitialAds(Context context, int position, RvOnClickListener listener) {
        listener.onItemClick(position);
    }
}
