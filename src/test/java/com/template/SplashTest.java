/*
 * Runs SplashActivity against the backend data that AppDriver.freshStart loads, sometimes from
 * another data file or with the backend stopped. It checks what the splash shows once posts
 * arrive, and the path from its button through the interstitial to ListActivity. It checks the ad
 * intervals stored in the CONFIG preferences and the values Config gives once they are removed.
 * After failed fetches it checks the error toast and the list left loading. Each button path first
 * waits for an activity to be started, then follows it with AppDriver.follow.
 */
package com.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;
import com.template.Config.Config;
import com.template.Model.Data;
import com.template.Model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The splash screen, and the ad intervals it fetches. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    @Test
    public void launchShowsAPostThenTheButtonLeadsThroughTheAdToTheList() {
        SplashActivity splash = AppDriver.splash().get();
        ImageView image = splash.findViewById(R.id.splash_image);
        // The image ends with a 240-pixel-wide bitmap from a post. All 8 posts are in Data, and
        // the progress bar is hidden.
        AppDriver.waitFor(() -> AppDriver.hasBitmap(image));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(240, shown.getWidth());
        assertEquals(8, Data.getInstance(splash).getPosts().size());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.progressbar).getVisibility());

        splash.findViewById(R.id.splash_button).performClick();
        // The first click starts nothing at once: the list starts only on a later turn, after the
        // interstitial has been opened and closed.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        AppDriver.follow(splash, ListActivity.class);

        // Back on the splash screen, the interstitial has been shown: the button goes straight on.
        splash.findViewById(R.id.splash_button).performClick();
        AppDriver.follow(splash, ListActivity.class);
    }

    @Test
    public void aPostImageThatFailsShowsThePlaceholder() throws Exception {
        // Loads a data file named for a missing image. The splash must then fall back to the
        // imageapp drawable, checked by the resource it was made from.
        AppDriver.freshStart(new File("src/test/resources/backend/missing-image.json"));
        ImageView image = AppDriver.splash().get().findViewById(R.id.splash_image);
        AppDriver.waitFor(() -> AppDriver.hasBitmap(image)
                && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.imageapp);
    }

    @Test
    public void aBackendWithNoPostsLeavesTheImageEmptyAndTheButtonLeadsToAnEmptyList() throws Exception {
        AppDriver.freshStart(new File("src/test/resources/backend/no-posts.json"));
        // before keeps the Data list from before the launch. The wait compares lists by reference,
        // so it passes only once Data holds a new list, even an empty one.
        List<Post> before = Data.getInstance(RuntimeEnvironment.getApplication()).getPosts();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The test treats a fully opaque button and a replaced post list as the point where
        // loading has ended.
        AppDriver.waitFor(() -> splash.findViewById(R.id.splash_button).getAlpha() == 1f
                && Data.getInstance(splash).getPosts() != before);
        // With no posts the image stays without a bitmap.
        assertFalse(AppDriver.hasBitmap(splash.findViewById(R.id.splash_image)));

        splash.findViewById(R.id.splash_button).performClick();
        AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ListActivity list = AppDriver.follow(splash, ListActivity.class).get();
        // The list shows its pager and builds the first grid, but that grid has no items.
        AppDriver.waitFor(() -> list.findViewById(R.id.pager).getVisibility() == View.VISIBLE && AppDriver.grid(list, 0) != null);
        assertEquals(0, AppDriver.grid(list, 0).getAdapter().getItemCount());
    }

    @Test
    public void configStoresTheBackendsAdIntervals() {
        SplashActivity splash = AppDriver.splash().get();
        SharedPreferences config = splash.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // The wait lasts until the fetched intervals are stored. The backend's 4 and 2 are saved
        // under the Config keys, and Config.getInstance reads back the same values.
        AppDriver.waitFor(() -> config.contains(Config.ADGRIDVIEWKEY));
        assertEquals(4, config.getInt(Config.ADGRIDVIEWKEY, -1));
        assertEquals(2, config.getInt(Config.ADDETAILVIEWKEY, -1));
        assertEquals(4, Config.getInstance(splash).getAdGridView());
        assertEquals(2, Config.getInstance(splash).getAdDetailView());
    }

    @Test
    public void failedFetchesToastClearTheIntervalsAndLeaveTheListLoading() {
        // With the backend stopped, every fetch fails.
        AppDriver.stopBackend();
        SharedPreferences config = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // The 9s are stored first so the test can see a failed fetch remove them. Config then
        // gives 5 and 3, not the old 9s.
        config.edit().putInt(Config.ADGRIDVIEWKEY, 9).putInt(Config.ADDETAILVIEWKEY, 9).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        String error = splash.get().getString(R.string.errortoast);
        AppDriver.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()) && !config.contains(Config.ADGRIDVIEWKEY));
        assertEquals(5, Config.getInstance(splash.get()).getAdGridView());
        assertEquals(3, Config.getInstance(splash.get()).getAdDetailView());

        // The toast record is cleared so that the next wait sees a new toast from the list, not
        // the splash's.
        ShadowToast.reset();
        splash.get().findViewById(R.id.splash_button).performClick();
        AppDriver.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        ListActivity list = AppDriver.follow(splash.get(), ListActivity.class).get();
        AppDriver.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After its own failed fetch the list keeps the progress bar visible and the pager hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.progressbar).getVisibility());
        assertFalse(list.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
    }
}
