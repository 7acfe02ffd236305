/*
 * Stand-in for AdMob's banner AdView (see InterstitialAd): a plain, empty view that holds the
 * banner's place in the layouts. No ad content.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No-op here; AdMob's loadAd fetches a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
