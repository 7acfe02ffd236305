/*
 * A test helper that returns the app to a process-start state and then walks it screen by screen
 * as a user would. freshStart must run before any other helper. It destroys the screens the
 * previous test opened, restarts the backend on the URL_BASE port, clears the Data, Config and Net
 * singletons, marks the app as a foreground process and deletes stored likes. splash, list, detail
 * and returnTo then build activities through Robolectric controllers and step the main looper
 * between actions.
 */
package com.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.template.Activities.DetailActivity;
import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;
import com.template.Config.Config;
import com.template.Data.net.Net;
import com.template.Fragments.Tab;
import com.template.Model.Data;
import com.template.Model.realmobject.PostRO;

import backend.Backend;
import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app in Robolectric as a user does, from the launcher activity, against the backend
 * stand-in of stubs/ on URL_BASE's port.
 */
public final class AppDriver {

    /**
     * Holds every controller built through opened, that is by follow and detail, so that
     * freshStart can destroy them; the controller that splash builds directly is not recorded
     * here.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private static Backend backend;
    /**
     * The request code the list used to start the detail; returnTo hands it back with the detail's
     * result, so detail must run before returnTo.
     */
    private static int detailRequestCode;

    private AppDriver() {
    }

    /** As at a process start: the backend with its shipped data, no app singletons, no stored likes. */
    public static void freshStart() throws Exception {
        freshStart(new File("stubs/backend/data.json"));
    }

    /** The same, with the backend serving another data file. */
    public static void freshStart(File data) throws Exception {
        // The last test's screens end with its process: their receivers and Realm listeners go.
        for (ActivityController<?> opened : OPENED) {
            // A second destroy on a controller can throw, and catching it lets the loop go on to
            // close the remaining screens.
            try {
                opened.destroy();
            } catch (RuntimeException alreadyDestroyed) {
                // destroyed by the test itself
            }
        }
        OPENED.clear();
        if (backend != null) {
            backend.stop();
        }
        // The port is parsed from URL_BASE, so the backend listens where the app sends its
        // requests; new URL throws on a malformed string.
        backend = new Backend(new URL(baseUrl()).getPort(), data);
        // Each of these classes must declare a static field named singleton, or getDeclaredField
        // throws; setting that field to null drops the state the last test left behind.
        for (Class<?> singletonClass : new Class<?>[] {Data.class, Config.class, Net.class}) {
            Field singleton = singletonClass.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Object instance = singleton.get(null);
            // instanceof is false for a null field, so a Net that was never made is skipped here.
            if (instance instanceof Net) { // its queue's threads end with the process too
                Field queue = Net.class.getDeclaredField("mRequestQueue");
                queue.setAccessible(true);
                ((RequestQueue) queue.get(instance)).stop();
            }
            singleton.set(null, null);
        }
        // The app's own process, in the foreground, as a device lists it.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // Every test starts from this foreground entry; AppWideTest's leaving test replaces it
        // with a cached process.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(app));
        // Deletes every stored PostRO so that no test sees likes made by another test.
        for (PostRO like : Realm.getDefaultInstance().where(PostRO.class).findAll()) {
            like.removeFromRealm();
        }
    }

    /** The backend goes away, as when the network is down. */
    public static void stopBackend() {
        backend.stop();
    }

    public static String baseUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.URL_BASE);
    }

    /** Runs the main looper, in steps of fake and real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives the condition 20 seconds of wall-clock time. Each pass moves the looper's fake
        // clock on by 20 ms and then sleeps 5 ms of real time, so work on other threads, such as
        // network responses, can arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // A condition that never holds fails the test with a timeout instead of hanging
                // it.
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the view shows a loaded image: NetworkImageView first holds a BitmapDrawable with no bitmap. */
    public static boolean hasBitmap(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    /** The launcher activity, until its posts and interstitial have come and its button shows. */
    public static ActivityController<SplashActivity> splash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        View button = splash.get().findViewById(R.id.splash_button);
        // Waits for both the button to be fully opaque (alpha 1) and Data to hold posts, because
        // either one may happen first.
        waitFor(() -> button.getAlpha() == 1f && !Data.getInstance(splash.get()).getPosts().isEmpty());
        return splash;
    }

    /** The splash button, through its interstitial, to the list with its grid filled. */
    public static ActivityController<ListActivity> list() {
        SplashActivity splash = splash().get();
        // The tap comes only after ADGRIDVIEWKEY has been saved in the CONFIG preferences.
        waitFor(() -> splash.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).contains(Config.ADGRIDVIEWKEY));
        splash.findViewById(R.id.splash_button).performClick();
        // The next activity is started some looper steps after the tap, so the driver polls for
        // the intent instead of reading it at once.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<ListActivity> list = follow(splash, ListActivity.class);
        // The list counts as ready when its pager is visible and tab 0's grid has at least one
        // child laid out.
        waitFor(() -> list.get().findViewById(R.id.pager).getVisibility() == View.VISIBLE
                && grid(list.get(), 0) != null && grid(list.get(), 0).getChildCount() > 0);
        return list;
    }

    /** Taps a cell of the current tab and opens the detail that the list starts, its extras parcelled. */
    public static ActivityController<DetailActivity> detail(ActivityController<ListActivity> list, int position) {
        ListActivity activity = list.get();
        int tab = ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
        // A view holder exists only after the grid has bound that adapter position, so a position
        // that is never bound keeps this waiting until the timeout.
        waitFor(() -> grid(activity, tab) != null && grid(activity, tab).findViewHolderForAdapterPosition(position) != null);
        grid(activity, tab).findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The list is paused and stopped, as Android does when another activity covers it;
        // returnTo restarts it later.
        list.pause().stop();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), started.intent.getComponent().getClassName());
        detailRequestCode = started.requestCode;
        // Sending the intent through a Parcel makes the detail receive unparcelled extras, so any
        // Parcelable extra goes through its own writeToParcel and CREATOR, as it would between
        // processes.
        Parcel parcel = Parcel.obtain();
        started.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // The extras' class loader is set so that the app's Parcelable classes can be found when
        // the bundle is read.
        intent.setExtrasClassLoader(DetailActivity.class.getClassLoader());
        parcel.recycle();
        return opened(Robolectric.buildActivity(DetailActivity.class, intent).setup());
    }

    /** Back from the detail to the stopped list, which gets the detail's result and resumes. */
    public static void returnTo(ActivityController<ListActivity> list, ActivityController<DetailActivity> detail) {
        // The detail may finish some time after the back press, so the driver waits for it instead
        // of destroying the screen at once.
        waitFor(() -> detail.get().isFinishing());
        detail.pause().stop().destroy();
        list.restart();
        // The result reaches the list after restart and before resume, the order in which Android
        // delivers onActivityResult.
        shadowOf(list.get()).callOnActivityResult(detailRequestCode, shadowOf(detail.get()).getResultCode(),
                shadowOf(detail.get()).getResultIntent());
        list.resume();
    }

    /** Builds the activity that `from` started last, as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> activityClass) {
        // Takes the next started intent off the queue; if nothing was started, the intent is null
        // and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return opened(Robolectric.buildActivity(activityClass, intent).setup());
    }

    private static <T extends Activity> ActivityController<T> opened(ActivityController<T> controller) {
        OPENED.add(controller);
        return controller;
    }

    /** The grid of the list's tab, once the pager has made its page. */
    public static RecyclerView grid(ListActivity list, int tab) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            // Matches the Tab fragment whose index equals the tab number and whose view exists; a
            // page the pager has not created yet gives null.
            if (fragment instanceof Tab && ((Tab) fragment).getIndex() == tab && fragment.getView() != null) {
                // The fragment's root view is cast directly to RecyclerView, so a Tab with a
                // different root view would throw here.
                return (RecyclerView) fragment.getView();
            }
        }
        return null;
    }

    /** A post's count on the backend ("likes" or "views"), read as the app reads /items. */
    public static int backendCount(String id, String key) {
        try {
            // Reads the same /items list that the app loads and sends the App-Number header taken
            // from the app's resources.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "/items").openConnection();
            connection.setRequestProperty("App-Number", RuntimeEnvironment.getApplication().getString(R.string.APP_NUMBER));
            JSONArray items = new JSONObject(new String(connection.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8)).getJSONArray("results");
            for (int i = 0; i < items.length(); i++) {
                // Ids are compared as strings and the first matching item wins; if no item
                // matches, the loop falls through to the error below.
                if (items.getJSONObject(i).getString("id").equals(id)) {
                    return items.getJSONObject(i).getJSONObject("social").getInt(key);
                }
            }
        } catch (Exception e) {
            // Any network or JSON failure becomes an AssertionError, so the calling test fails
            // with the cause attached.
            throw new AssertionError(e);
        }
        throw new AssertionError("no post " + id);
    }
}
