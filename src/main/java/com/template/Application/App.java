/*
 * Gives the whole process one lazily made analytics tracker, so every screen that asks through
 * getDefaultTracker reports to the same object.
 */
package com.template.Application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.template.R;

/**
 * The application; it holds the one Google Analytics tracker that every screen reports to.
 */
public class App extends Application {

    private Tracker mTracker;

    /**
     * Made on the first call from the ga_trackingId string and kept for the life of the app.
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized, so this check and the creation happen together and two
        // threads asking at once still share one tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
