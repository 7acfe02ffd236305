/*
 * Runs the splash screen, which starts three independent loads and joins them at a single button.
 * The config fetch is fired and not awaited. The posts fetch, once it succeeds with at least one
 * post, fills the splash image from a random post. The interstitial ad load reveals the button
 * whether it loads or fails. The button shows the ad if it is ready, and otherwise opens the list
 * directly; closing the ad opens the list as well. The screen also writes a "restart" flag as
 * false and sends one analytics event.
 */
package com.template.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Application.App;
import com.template.Config.Config;
import com.template.Data.net.Net;
import com.template.Listeners.OnDataPostsListener;
import com.template.Model.Data;
import com.template.Model.Post;
import com.template.R;
import com.template.UI.MaterialProgressBar;

import java.util.Random;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SPLASHACTIVITY";
    private Context mContext;

    private InterstitialAd mInterstitialAdmobAd;
    private Button mButton;
    private MaterialProgressBar mProgressbar;
    private NetworkImageView mImage;
    private Config mConfig;
    private Data mData;
    private Tracker mTracker;

    /**
     * Order matters here: the ad listener is attached before loadAd, so the load or failure
     * callback that reveals the button is always received.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContext = this;
        mProgressbar = findViewById(R.id.progressbar);
        mImage = findViewById(R.id.splash_image);
        mButton = findViewById(R.id.splash_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A loaded ad postpones navigation until onAdClosed. Otherwise the list opens at
                // once, so a missing or failed ad never blocks the user.
                if (mInterstitialAdmobAd != null && mInterstitialAdmobAd.isLoaded())
                    mInterstitialAdmobAd.show();
                else
                    gotoList();
            }
        });

        mConfig = Config.getInstance(mContext);
        mConfig.fetch();

        mData = Data.getInstance(mContext);
        // On error only a toast is shown. On success with an empty list nothing changes, and the
        // layout's own image stays.
        mData.fetch(new OnDataPostsListener() {
            @Override
            public void onResponse(String error) {
                if (error != null) {
                    Toast toast = Toast.makeText(mContext, R.string.errortoast, Toast.LENGTH_LONG);
                    toast.show();
                } else if (mData.getPosts().size() > 0) {
                    ImageLoader imageLoader = Net.getInstance(mContext).getImageLoader();

                    // nextInt(size) returns 0..size-1, so a post is picked only when the fetch
                    // brought at least one.
                    Post post = mData.getPosts().get(new Random().nextInt(mData.getPosts().size()));

                    // The listener uses 0 as its default image, so no placeholder is set while
                    // loading; a failed load shows R.drawable.imageapp instead.
                    imageLoader.get(
                        post.getImage(),
                        ImageLoader.getImageListener(
                            mImage,
                            0,
                            R.drawable.imageapp
                        )
                    );
                    // The same URL and shared loader are also given to the NetworkImageView, which
                    // manages the image from now on.
                    mImage.setImageUrl(post.getImage(), imageLoader);
                }
            }
        });

        mInterstitialAdmobAd = new InterstitialAd(mContext);
        mInterstitialAdmobAd.setAdUnitId(mContext.getString(R.string.admob_interstitial));
        mInterstitialAdmobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The button is revealed on success too, so the click handler can find a loaded ad
                // to show.
                showButton();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed ad still reveals the button; the click then falls through to gotoList.
                showButton();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad is the only path from the ad to the list.
                gotoList();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        // Requests from the emulator are marked as test devices.
        AdRequest adRequest = new AdRequest
            .Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .build();

        mInterstitialAdmobAd.loadAd(adRequest);

        // commit writes synchronously on the main thread, so the flag is stored before onCreate
        // returns.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("APPSTATUS", MODE_PRIVATE).edit();
        editor.putBoolean("restart", false);
        editor.commit();

        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("UserNavigation")
            .setAction("SplashView")
            .build());
    }

    /**
     * Hides the spinner, then slides the button up by a ninth of the screen height and fades it to
     * full opacity over 300 ms. For a 1920 px tall screen, -1920 / 9 truncates to -213 px.
     */
    private void showButton() {
        mProgressbar.setVisibility(View.INVISIBLE);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int height = outMetrics.heightPixels;

        mButton.animate().translationY(-height / 9).alpha(1.0f).setDuration(300);
    }

    /**
     * The splash activity is not finished, so it stays on the back stack beneath the list.
     */
    private void gotoList() {
        Intent intent = new Intent(mContext, ListActivity.class);
        startActivity(intent);
    }
}
