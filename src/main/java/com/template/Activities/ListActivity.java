/*
 * Hosts tabbed photo grids fed by the shared Data cache and opens DetailActivity for a tapped
 * item. loadView builds the pager, tab strip, Realm listener, local receivers and ads. fillView
 * then fills them from cached posts or a network fetch, revealing the pager once data is in. A tap
 * picks the tab's list, counts a view and lowers a persisted counter; it then either shows an
 * interstitial, whose close opens the detail, or opens the detail at once. Likes seen through
 * Realm and views broadcast back from the detail update the Data lists, their sort order, and a
 * fourth tab that is present only while the user has likes.
 */
package com.template.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Adapters.ViewPagerAdapter;
import com.template.Application.App;
import com.template.Application.AppStatus;
import com.template.Config.Config;
import com.template.Listeners.OnClickItemTabListener;
import com.template.Listeners.OnDataPostsListener;
import com.template.Model.Data;
import com.template.Model.Post;
import com.template.R;
import com.template.UI.MaterialProgressBar;
import com.template.Utils.LikesComparator;
import com.template.Utils.RateManager;
import com.template.Utils.Settings;
import com.template.Utils.ViewsComparator;
import com.template.Widgets.SlidingTabLayout;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListActivity extends AppCompatActivity  {

    private final static String TAG = "LISTACTIVITY";
    /**
     * Request code for DetailActivity; onActivityResult reacts to this code alone.
     */
    private static final int DETAILKEY = 123;

    private ViewPager mPager;
    private Data mData;
    private ViewPagerAdapter mAdapter;
    private SlidingTabLayout mTabs;
    private Config mConfig;
    /**
     * Index of the tapped item in mListToView, sent to the detail screen as ITEM.
     */
    private int mPosition;

    /**
     * The list of the last tap. DetailActivity pages through the same positions, so indices it
     * broadcasts map into this list.
     */
    private List<Post> mListToView;
    /**
     * Set by a tap or a page-change broadcast, and read by onLikeChange and onViewChange.
     */
    private Post mPostToView;

    /**
     * Makes onResume build and fill the view only once per instance.
     */
    private boolean wasFilled=false;
    private Tracker mTracker;
    private Context mContext;
    private Realm mRealm;
    private RealmChangeListener mRealmListener;
    private AdView mAdView;
    private MaterialProgressBar mProgressbar;
    private InterstitialAd mInterstitialAdmobAd;
    /**
     * Copy of the APPCOUNTERS "list" count, counting taps until the next grid interstitial.
     */
    private int gridViewAdCounter;

    private Toolbar mToolbar;

    private List<String> mTabTitles;

    private BroadcastReceiver PostStatsChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no list from a tap yet, the whole view is rebuilt. Otherwise the post at the
            // broadcast index gets a view.
            if (mListToView.size()==0) {
                loadView();
                fillView();
            }
            else {
                int position=intent.getIntExtra("POSITION", -1);

                // A position of -1 means the broadcast carried no POSITION, so it is ignored.
                if (position!=-1) {
                    mPostToView=mListToView.get(position);
                    mPostToView.incrView();
                    onViewChange();
                }
            }
        }
    };
    private BroadcastReceiver RestartGridListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A RestartGridListener broadcast rebuilds and refills every tab.
            loadView();
            fillView();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // No saved fragments are restored (nor, in the layout, the pager's state): a tab the system
        // recreated would lack its items, layout and listener, and onResume builds every tab anew.
        super.onCreate(null);

        // The list and titles exist before any receiver or tap can read them.
        mListToView = new ArrayList<>();
        mTabTitles   = new ArrayList<>();

        setContentView(R.layout.activity_list);

        mContext=this;

    }

    /**
     * Runs again from the receivers and from onActivityResult, so each call rebuilds the adapter
     * and tab strip and reconnects its listeners. The pager stays hidden behind the progress bar
     * until setDataInView.
     */
    private void loadView() {

        mProgressbar = findViewById(R.id.progressbar);

        // Cleared first so every call starts from the three fixed tabs; setTabs adds the fourth.
        mTabTitles.clear();
        mTabTitles.add(getString(R.string.tab1));
        mTabTitles.add(getString(R.string.tab2));
        mTabTitles.add(getString(R.string.tab3));

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Taps in any tab come back here as a tab and position. The listener interface also
        // carries Parcelable methods, implemented here with no contents.
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mTabTitles, mTabTitles.size(), new OnClickItemTabListener() {
            @Override
            public void onClickItemTabListener(int tab, int position) {
                onItemTabSelected(tab,position);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });


        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setVisibility(View.INVISIBLE);
        mProgressbar.setVisibility(View.VISIBLE);

        mTabs = findViewById(R.id.tabs);
        mTabs.setDistributeEvenly(true);

        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
            }
        });

        mTabs.setViewPager(mPager);

        mData = Data.getInstance(mContext);

        // A repeated call first lets go of the Realm and listener of the last one.
        if (mRealm != null) {
            mRealm.removeChangeListener(mRealmListener);
            mRealm.close();
        }
        // One Realm instance stays open for the activity's life, and every change on it runs
        // onLikeChange.
        mRealm = Realm.getDefaultInstance();
        mRealmListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                onLikeChange();
            }
        };
        mRealm.addChangeListener(mRealmListener);

        // Unregistering first keeps repeated calls from stacking a second registration, which
        // would deliver each broadcast twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PostStatsChangeListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(RestartGridListener);
        LocalBroadcastManager.getInstance(this).registerReceiver(PostStatsChangeListener, new IntentFilter("PostStatsChangeListener"));
        LocalBroadcastManager.getInstance(this).registerReceiver(RestartGridListener, new IntentFilter("RestartGridListener"));


        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();

        mConfig = Config.getInstance(mContext);

        SharedPreferences prefs = mContext.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE);
        // Starts from the configured grid ad interval when nothing has been saved yet.
        gridViewAdCounter = prefs.getInt("list", mConfig.getAdGridView());

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        fillInterstitialAd();

    }

    /**
     * Closing the ad opens the detail for the tap that triggered it. onItemTabSelected calls this
     * again right after showing an ad, so a fresh one loads for the next time.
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
                gotoDetail();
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

    private void fillView() {

        // Cached posts are shown at once. Otherwise a fetch runs, and on error a toast appears
        // while the progress bar stays visible.
        if (mData.getPosts().size()>0) {
            setDataInView();
        }
        else {
            mData.fetch(new OnDataPostsListener() {
                @Override
                public void onResponse(String error) {

                    if (error != null) {
                        Toast toast= Toast.makeText(ListActivity.this.mContext, R.string.errortoast, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else {
                        setDataInView();
                    }
                }
            });
        }


    }

    private void setDataInView() {

        // Tabs are settled before the data reaches the adapter.
        setTabs();
        mAdapter.onDataChanged(mData);
        mPager.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PostStatsChangeListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(RestartGridListener);
        // loadView never ran when the restart check sent the user to the splash screen.
        if (mRealm != null) {
            mRealm.removeChangeListener(mRealmListener);
            mRealm.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStatus appStatus = new AppStatus(mContext);
        appStatus.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE);
        boolean isRestart = prefs.getBoolean("restart", true);

        if (isRestart) {
            gotoSplash();
        }
        else {
            // Set before building, so later resumes only log the screen.
            if (!wasFilled) {
                wasFilled=true;
                loadView();
                fillView();
            }

            // The screen name is built from TAG.
            mTracker.setScreenName("Screen-" + TAG);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            RateManager.showDialogIfNeeded(this);
            mTracker.send(new HitBuilders.EventBuilder().setCategory("UserNavigation").setAction("ListView").build());
        }



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Settings.action(this, item);

        return super.onOptionsItemSelected(item);
    }


    /**
     * Tabs 0 to 3 map to posts, likes, views and user likes. Example with a configured grid
     * interval of 4 and a fresh counter: the first three taps lower it to 3, 2 and 1 and open the
     * detail directly. The fourth tap reaches 0 and, if an ad is loaded, resets the counter to 4
     * and shows the ad, with the detail opening when the ad closes. Without a loaded ad, the
     * counter keeps falling below zero.
     */
    private void onItemTabSelected(int tab, int position) {

        mListToView=new ArrayList<>();
        switch (tab) {
            case 0:
                mListToView=mData.getPosts();
                break;
            case 1:
                mListToView=mData.getLikes();
                break;
            case 2:
                mListToView=mData.getViews();
                break;
            case 3:
                mListToView=mData.getUserLikes();
                break;
            default:
                break;
        }

        // The view is counted before navigating, so onViewChange sees the new count.
        mPostToView=mListToView.get(position);
        mPostToView.incrView();
        mPosition=position;

        SharedPreferences prefs = mContext.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        --gridViewAdCounter;
        editor.putInt("list", gridViewAdCounter);
        editor.commit();

        if (mInterstitialAdmobAd!=null && mInterstitialAdmobAd.isLoaded()) {
            if (gridViewAdCounter<=0) {
                gridViewAdCounter=mConfig.getAdGridView();
                editor.putInt("list", gridViewAdCounter);
                editor.commit();
                mInterstitialAdmobAd.show();
                // Replaces the ad just shown with a new one that starts loading.
                fillInterstitialAd();
            }
            else {
                gotoDetail();
            }

        }
        else {
            gotoDetail();
        }

        // Stats update and re-sort run on the UI thread, which the grids read the lists on, after the
        // navigation decision.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onViewChange();
            }
        };

        runOnUiThread(runnable);

    }


    private void gotoSplash() {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void gotoDetail() {

        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("ITEM", mPosition);
        // The raw cast needs mListToView to be an ArrayList at runtime.
        intent.putParcelableArrayListExtra("DATA", (ArrayList) mListToView);
        startActivityForResult(intent, DETAILKEY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DETAILKEY:
                // If refreshing the adapter throws, the whole view is rebuilt and refilled.
                try {
                    mAdapter.onDataChanged(mData);
                }
                catch (Exception e) {
                    loadView();
                    fillView();
                }
                break;

        }
    }

    /**
     * Adds a fourth tab whenever the user has liked posts and deletes tab 3 otherwise. The tab
     * strip is then rebound so it matches the adapter's tabs.
     */
    private void setTabs() {
        if (mData.getUserLikes().size()>0) {
            mTabTitles.add(getString(R.string.tab4));
            mAdapter.addTab(getString(R.string.tab4));
        }
        else {
            mTabTitles.remove(getString(R.string.tab4));
            mAdapter.deleteTab(3);
        }

        mTabs.setViewPager(mPager);


    }

    /**
     * mPostToView must be set by a tap first. When user likes grew and this post is liked, its
     * count rises; if it had zero likes, it first joins the LIKES list.
     */
    private void onLikeChange() {

        // Compared against the cached list before that list is replaced, so the size checks detect
        // growth since the last change.
        List<Post> userLikes=mData.fetchUserLikes(mRealm);

        if (userLikes.size()>mData.getUserLikes().size() && mPostToView.getStats()!=null) {
            // Checked before incrLike, so a post with no likes joins the LIKES list before its
            // first like is counted.
            if (mPostToView.getLikes()==0) {
                mData.addPost(Data.Array.LIKES, mPostToView);
            }
        }

        if (userLikes.size()>mData.getUserLikes().size() && mPostToView.isLiked(mRealm)!=null) {
            mPostToView.incrLike();
        }

        mData.setUserLikes(userLikes);
        setTabs();
        // Re-sorts the LIKES list after any count or membership change.
        Collections.sort(mData.getLikes(), new LikesComparator());
    }

    private void onViewChange() {

        // Runs after incrView, so a view count of 1 marks the first view and adds the post to
        // VIEWS. Posts without stats are skipped.
        if (mPostToView.getStats()!=null) {
            if (mPostToView.getViews()==1) {

                mData.addPost(Data.Array.VIEWS, mPostToView);
            }
        }

        mPostToView.view(mContext);
        // Re-sorts the VIEWS list after the count and membership change.
        Collections.sort(mData.getViews(), new ViewsComparator());
    }

}
