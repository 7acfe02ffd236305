/*
 * Stand-in for AdMob's AdRequest (play-services-ads), part of the plain ad stand-in that lets the app's
 * ad intervals run here, where no ad can ever load: see InterstitialAd. It carries no ad content.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The device ID is dropped here; AdMob's builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
