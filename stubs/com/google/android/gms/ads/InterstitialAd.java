/*
 * Stand-in for AdMob's InterstitialAd. play-services-ads resolves here, but no ad can ever load
 * (no ad service, no Play services app), so this plain stand-in lets the app's ad intervals run:
 * loadAd reports onAdLoaded on the main looper; show reports onAdOpened, then onAdClosed as if the
 * user dismissed it, and leaves the ad no longer loaded. No ad content is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener = new AdListener() {
    };
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored here. AdMob needs it set before loadAd, which otherwise throws.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                mListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdOpened();
                mListener.onAdClosed();
            }
        });
    }
}
