/*
 * Shows posts one at a time in a swipeable pager and lets the user like the shown photo or pass it
 * to Action to share, download or set as wallpaper. The launching screen supplies the start
 * position and the post list. Each page change is broadcast as PostStatsChangeListener, counted as
 * a view and logged to Analytics; like state is read through a Realm instance opened and closed
 * around each lookup. Leaving by back or Up lowers a counter saved in preferences. When an
 * interstitial is loaded and that counter has run out, the ad is shown and closing it finishes the
 * screen. On resume, a restart flag in preferences can send the user to the splash screen instead.
 */
package com.template.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Adapters.PhotoPagerAdapter;
import com.template.Application.App;
import com.template.Application.AppStatus;
import com.template.Config.Config;
import com.template.Data.net.Net;
import com.template.Model.Post;
import com.template.R;
import com.template.Utils.Action;
import com.template.Utils.RateManager;
import com.template.Utils.Settings;

import io.realm.Realm;

import java.util.List;

public class DetailActivity extends AppCompatActivity {

    private final static String TAG = "DetailActivity";
    private Context mContext;
    private ViewPager mPager;
    private Post mPost;
    private Config mConfig;
    private List<Post> mPosts;
    private PhotoPagerAdapter mAdapter;
    /**
     * Index of the shown page in mPosts, kept in step by onPageSelected and onPageClick.
     */
    private int mPosition;
    private Action mAction;
    private Toolbar mToolbar;
    /**
     * Set by onPageClick when it changes the page, so that change is logged as FingerSwipe rather
     * than TouchSwipe; cleared after one use.
     */
    private boolean isFingerSwipe=false;
    private Tracker mTracker;
    private InterstitialAd mInterstitialAdmobAd;
    /**
     * In-memory copy of the APPCOUNTERS "detail" count. Every change here is also committed there,
     * so the count carries over from one detail screen to the next.
     */
    private int detailViewAdCounter;
    private AdView mAdView;

    private BroadcastReceiver PhotoLoadedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Lets other components close this screen by sending the local broadcast
     * RestartDetailListener.
     */
    private BroadcastReceiver RestartDetailListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DetailActivity.this.finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);


        mContext=this;

        mAction=new Action(mContext);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // One icon font is applied to all six glyph views, so their text renders as icons.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(),"fonts/feedsfont.ttf");
        TextView leftIcon   = findViewById(R.id.left);
        leftIcon.setTypeface(font);

        TextView rightIcon  = findViewById(R.id.right);
        rightIcon.setTypeface(font);

        TextView likeImage  = findViewById(R.id.like);
        likeImage.setTypeface(font);

        TextView shareIcon   = findViewById(R.id.share);
        shareIcon.setTypeface(font);

        TextView downloadIcon   = findViewById(R.id.download);
        downloadIcon.setTypeface(font);

        TextView wallpaperIcon   = findViewById(R.id.setwallpaper);
        wallpaperIcon.setTypeface(font);

        Intent listActivity = getIntent();

        // The launcher must supply ITEM as an int index into DATA, the parcelable post list;
        // ListActivity.gotoDetail supplies both.
        mPosition           = (Integer) listActivity.getExtras().get("ITEM");
        mPosts              = listActivity.getParcelableArrayListExtra("DATA");

        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        mConfig = Config.getInstance(mContext);

        SharedPreferences prefs = mContext.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE);
        // Starts from the configured detail ad interval when nothing has been saved yet.
        detailViewAdCounter = prefs.getInt("detail", mConfig.getAdDetailView());

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        fillInterstitialAd();

        // With an empty list, no pager adapter and no result are set, and the like glyph keeps its
        // layout text.
        if (mPosts.size()>0) {

            mPost = mPosts.get(mPosition);

            mAdapter = new PhotoPagerAdapter (getSupportFragmentManager(), mContext, mPosts);
            mPager = findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(mPosition);
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // ListActivity listens for this broadcast to count the view against its own
                    // list at the same position.
                    Intent intent = new Intent("PostStatsChangeListener");
                    intent.putExtra("POSITION", position);
                    LocalBroadcastManager.getInstance(DetailActivity.this.mContext).sendBroadcast(intent);

                    mPosition=position;
                    incrViews(position);

                    TextView likeImage = findViewById(R.id.like);
                    Post post      = mPosts.get(position);

                    // This Realm instance is opened only for the like lookup and closed right
                    // after, so none is held between page changes. The first glyph marks a liked
                    // post and the second an unliked one.
                    Realm realm = Realm.getDefaultInstance();
                    if (post.isLiked(realm)!=null) {
                        likeImage.setText("\uE800");
                    }
                    else {
                        likeImage.setText("\uE801");
                    }
                    realm.close();
                    String userAction="TouchSwipe";
                    if (isFingerSwipe) {
                        isFingerSwipe=!isFingerSwipe;
                        userAction = "FingerSwipe";
                    }
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("UserNavigation").setAction(userAction).build());

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The listener is added after setCurrentItem, so the first page never reaches
            // onPageSelected; its like glyph is set here instead.
            Post post      = mPosts.get(mPosition);
            Realm realm = Realm.getDefaultInstance();
            if (post.isLiked(realm)!=null) {
                likeImage.setText("\uE800");
            }
            else {
                likeImage.setText("\uE801");
            }
            realm.close();

            // Returns RESULT_OK. ListActivity reacts to the request code alone.
            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);

        }

        // Both receivers are registered once per instance and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(PhotoLoadedListener, new IntentFilter("PhotoLoadedListener"));
        LocalBroadcastManager.getInstance(this).registerReceiver(RestartDetailListener, new IntentFilter("RestartDetailListener"));



    }

    /**
     * Loads one interstitial per detail screen. Because onAdClosed finishes the activity, showing
     * the ad always ends the screen once it is dismissed.
     */
    private void fillInterstitialAd() {
        // Prepare an Interstitial Ad Listener
        mInterstitialAdmobAd = new InterstitialAd(mContext);
        mInterstitialAdmobAd.setAdUnitId(mContext.getString(R.string.admob_interstitial));
        mInterstitialAdmobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                DetailActivity.this.finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAdmobAd.loadAd(adRequest);
    }

    /**
     * Counts one exit and saves it synchronously with commit, so the next detail screen reads the
     * new value.
     */
    private void decrementAdCounter() {
        SharedPreferences prefs = mContext.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        --detailViewAdCounter;
        editor.putInt("detail", detailViewAdCounter);
        editor.commit();
    }

    /**
     * Called only with a loaded ad. Example with a configured interval of 3 and a fresh counter:
     * the first two exits lower it to 2 and then 1, and each simply finishes. The third exit
     * lowers it to 0, which resets it to 3, saves it and shows the ad.
     */
    private void showInterstitial() {

        // Show the ad only once the counter has run out, otherwise just close
        if (detailViewAdCounter<=0) {

            // Reset before showing, so the next screen counts from the full interval again.
            detailViewAdCounter=mConfig.getAdDetailView();

            SharedPreferences prefs = mContext.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("detail", detailViewAdCounter);
            editor.commit();

            mInterstitialAdmobAd.show();
        }
        else {
            finish();
        }
    }

    @Override
    public
    void onBackPressed() {
        // The counter drops on every exit, whether or not an ad is loaded, so it can go below
        // zero. The first exit that finds a loaded ad then shows it.
        decrementAdCounter();


        if ( mInterstitialAdmobAd!=null && mInterstitialAdmobAd.isLoaded()) {
            showInterstitial();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PhotoLoadedListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(RestartDetailListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each pause runs an AppStatus task with this context.
        AppStatus appStatus = new AppStatus(mContext);
        appStatus.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = this.getSharedPreferences( "APPSTATUS", Context.MODE_PRIVATE);
        // A missing flag counts as a restart, so the splash screen opens unless "restart" was
        // stored as false.
        boolean isRestart = prefs.getBoolean("restart", true);

        if (isRestart) {
            gotoSplash();
        }
        else {
            mTracker.setScreenName("Screen-DetailActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            RateManager.showDialogIfNeeded(this);
            mTracker.send(new HitBuilders.EventBuilder().setCategory("UserNavigation").setAction("DetailView").build());
        }

    }

    private void gotoSplash() {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task, removing this
        // activity and the rest of the old stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up runs the same counter decrement and loaded-ad check as a back press.
            case android.R.id.home:
                decrementAdCounter();
                if (mInterstitialAdmobAd!=null && mInterstitialAdmobAd.isLoaded()) {
                    showInterstitial();
                }
                break;
            default:
                // All other items go to Settings.action before the default handling.
                Settings.action(this, item);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPageClick(View v) {

        // Starts from the pager's shown page rather than the stored field.
        mPosition = mPager.getCurrentItem();
        // Tag 0 steps back and tag 1 steps forward, clamped to the list ends. For example, on page
        // 0 of 5, tag 0 stays at 0 and tag 1 moves to 1.
        switch (Integer.parseInt(v.getTag().toString())) {
            case 0:
                if (mPosition>0) {
                    --mPosition;
                }
                break;
            case 1:
                if (mPosition<mPosts.size()-1) {
                    ++mPosition;
                }
                break;

        }
        // The flag is set only when the page really changes. ViewPager fires no onPageSelected for
        // the same page, so a set flag would otherwise carry over and mislabel a later swipe.
        isFingerSwipe=mPosition!=mPager.getCurrentItem();
        mPager.setCurrentItem(mPosition, true);

    }

    public void onActionClick(View v) {


        // Tag 0 toggles the like. Tags 1 to 3 pick SHAREPHOTO, DOWNLOADPHOTO or SETWALLPAPER, and
        // any other tag leaves INIT.
        int userAction=Integer.parseInt(v.getTag().toString());
        if (userAction==0) {
            incrLikes(mPager.getCurrentItem());
        }
        else {
            Action.Actions     action = Action.Actions.INIT;
            switch (userAction) {

                case 1:
                    action = Action.Actions.SHAREPHOTO;
                    break;
                case 2:
                    action = Action.Actions.DOWNLOADPHOTO;
                    break;
                case 3:
                    action = Action.Actions.SETWALLPAPER;
                    break;
                default:
                    break;

            }
            mAction.setAction(action);
            Post post=mPosts.get(mPager.getCurrentItem());
            // The current post's image is loaded into the hidden imagehide view through Volley's
            // shared ImageLoader. That view is then handed to Action.run together with the post.
            NetworkImageView image = findViewById(R.id.imagehide);
            ImageLoader imageLoader=Net.getInstance(mContext).getImageLoader();
            image.setImageUrl(post.getImage(), imageLoader);
            mAction.run(post, image);
        }

    }

    /**
     * Counts a view on the post at this index, puts the post back at the same index and tells the
     * adapter which page changed.
     */
    private void incrViews(int position) {
        Post post = mPosts.get(position);
        post.incrView();
        // Removing and then adding at the same index keeps the list order unchanged.
        mPosts.remove(position);
        mPosts.add(position,post);
        mAdapter.onDataChanged(mPosts,position);
    }

    /**
     * Flips the glyph from the stored like state. An already liked post shows the unliked glyph;
     * otherwise the liked glyph appears, the like count rises by one and a toast confirms it.
     */
    private void incrLikes(int position) {
        TextView likeImage = findViewById(R.id.like);
        Post post      = mPosts.get(position);

        Realm realm = Realm.getDefaultInstance();
        if (post.isLiked(realm)!=null) {
            likeImage.setText("\uE801");
        }
        else {

            likeImage.setText("\uE800");

            post.incrLike();
            Toast.makeText(mContext, mContext.getString(R.string.likesaved), Toast.LENGTH_LONG).show();
        }
        // post.like runs in both branches, using the same Realm before it is closed.
        post.like(mContext, realm);
        realm.close();
        mPosts.remove(position);
        mPosts.add(position,post);
        mAdapter.onDataChanged(mPosts, position);

    }


}
