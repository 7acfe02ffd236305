/*
 * Tests of the detail screen opened from the list's grid. Each test checks what the screen shows
 * and also what reaches the backend, Realm and the list afterwards. Pages are found through the
 * Photo fragment whose index matches the pager's current item, and texts are read from that page's
 * views. The expected counts follow from the starting likes and views noted on the list field;
 * each arrival on a page adds one view, both on screen and on the backend.
 */
package com.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.template.Activities.DetailActivity;
import com.template.Activities.ListActivity;
import com.template.Fragments.Photo;
import com.template.Model.Data;
import com.template.Model.realmobject.PostRO;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The detail pager, like, share, save, wallpaper and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    // Recent tab order of the shipped data: 0 Red, 1 Green, 2 Blue (0 likes, 45 views), 3 Orange (27 likes, 0 views).
    private ActivityController<ListActivity> list;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        list = AppDriver.list();
    }

    /**
     * Returns the page the pager is showing now; page throws if that fragment has no view yet.
     */
    private static View photo(DetailActivity detail) {
        return page(detail, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
    }

    private static View page(DetailActivity detail, int current) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by index because the manager can hold several pages at once,
            // such as the neighbours of the current one.
            if (fragment instanceof Photo && ((Photo) fragment).getIndex() == current && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no photo shown");
    }

    private static String shown(DetailActivity detail, int id) {
        return ((TextView) photo(detail).findViewById(id)).getText().toString();
    }

    /**
     * The share, save and wallpaper tests wait for a real bitmap on the current page before they
     * tap anything.
     */
    private static void waitForImage(DetailActivity detail) {
        AppDriver.waitFor(() -> AppDriver.hasBitmap(photo(detail).findViewById(R.id.image)));
    }

    @Test
    public void pagesCountViewsAndTheListFollows() throws Exception {
        // The grid asks for a rebuild, as when filling its labels fails; the rebuilt list still counts each view once.
        LocalBroadcastManager.getInstance(list.get()).sendBroadcast(new Intent("RestartGridListener"));
        // The rebuild replaces the grid, so the test waits until the new grid of tab 0 has
        // children before tapping.
        AppDriver.waitFor(() -> AppDriver.grid(list.get(), 0) != null && AppDriver.grid(list.get(), 0).getChildCount() > 0);
        ActivityController<DetailActivity> controller = AppDriver.detail(list, 2);
        DetailActivity detail = controller.get();
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("0", shown(detail, R.id.textLikes));
        // Blue starts with 45 views, and opening it counts one, so the screen shows 46.
        assertEquals("46", shown(detail, R.id.textViews));

        detail.findViewById(R.id.right).performClick();
        AppDriver.waitFor(() -> ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem() == 3);
        // Orange starts at 0 views, so its first view shows 1 and the backend count for 104
        // reaches 1.
        assertEquals("1", shown(detail, R.id.textViews));
        AppDriver.waitFor(() -> AppDriver.backendCount("104", "views") == 1);

        detail.findViewById(R.id.left).performClick();
        AppDriver.waitFor(() -> ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem() == 2);
        // Coming back to Blue counts again, so 46 becomes 47: every arrival on a page is a view.
        assertEquals("47", shown(detail, R.id.textViews));
        AppDriver.waitFor(() -> AppDriver.backendCount("103", "views") == 47);

        detail.onBackPressed();
        AppDriver.returnTo(list, controller);
        ((ViewPager) list.get().findViewById(R.id.pager)).setCurrentItem(2);
        AppDriver.waitFor(() -> AppDriver.grid(list.get(), 2) != null);
        // Tab 2 of the list holds seven posts from the shipped data.
        assertEquals(7, AppDriver.grid(list.get(), 2).getAdapter().getItemCount());
        // Data's posts, ordered as in the recent tab, now hold Blue at 47 and Orange at 1, the
        // same as the backend.
        assertEquals(47, Data.getInstance(detail).getPosts().get(2).getViews());
        assertEquals(1, Data.getInstance(detail).getPosts().get(3).getViews());
    }

    @Test
    public void likeAndUnlikeStoreTheLikeAndTheListFollows() {
        ActivityController<DetailActivity> controller = AppDriver.detail(list, 2);
        DetailActivity detail = controller.get();
        TextView like = detail.findViewById(R.id.like);
        // Blue is not liked yet, so the like view holds the first of the two texts it switches
        // between.
        assertEquals("\uE801", like.getText().toString());

        like.performClick();
        assertEquals("\uE800", like.getText().toString());
        assertEquals(detail.getString(R.string.likesaved), ShadowToast.getTextOfLatestToast());
        // Only the current page's count changes: Blue goes from 0 to 1 while Orange's page stays
        // at 27.
        assertEquals("1", shown(detail, R.id.textLikes));
        assertEquals("27", ((TextView) page(detail, 3).findViewById(R.id.textLikes)).getText().toString());
        // A like is stored in Realm as one PostRO carrying the post's id.
        assertEquals(1, Realm.getDefaultInstance().where(PostRO.class).equalTo("id", "103").findAll().size());
        AppDriver.waitFor(() -> AppDriver.backendCount("103", "likes") == 1);
        ViewPager listPager = list.get().findViewById(R.id.pager);
        // The list's pager gains a fourth page after the like; the count changes some time later,
        // so the test waits for it.
        AppDriver.waitFor(() -> listPager.getAdapter().getCount() == 4);
        // The new like is the last entry in Data's likes.
        assertEquals("103", Data.getInstance(detail).getLikes().get(Data.getInstance(detail).getLikes().size() - 1).getId());

        detail.onBackPressed();
        AppDriver.returnTo(list, controller);
        // The tab layout's first child is its strip, and the strip's children are the tab titles;
        // the fourth title is tab4.
        ViewGroup strip = (ViewGroup) ((ViewGroup) list.get().findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(list.get().getString(R.string.tab4), ((TextView) strip.getChildAt(3)).getText().toString());
        strip.getChildAt(3).performClick();
        // The fourth tab's grid shows exactly one cell, the liked Blue post.
        AppDriver.waitFor(() -> AppDriver.grid(list.get(), 3) != null && AppDriver.grid(list.get(), 3).getChildCount() == 1);

        controller = AppDriver.detail(list, 0);
        detail = controller.get();
        // The statsbar is hidden on a page opened from this tab.
        assertEquals(View.GONE, photo(detail).findViewById(R.id.statsbar).getVisibility());
        like = detail.findViewById(R.id.like);
        assertEquals("\uE800", like.getText().toString());
        like.performClick();
        assertEquals("\uE801", like.getText().toString());
        // Unliking removes the PostRO and leaves Realm empty, and the list then drops back to
        // three pages.
        assertEquals(0, Realm.getDefaultInstance().where(PostRO.class).findAll().size());
        AppDriver.waitFor(() -> listPager.getAdapter().getCount() == 3);
        // The backend count is still 1 after the unlike.
        assertEquals(1, AppDriver.backendCount("103", "likes"));
        // The adapter is kept so the test can show below that the pager was not given a new one.
        PagerAdapter tabs = listPager.getAdapter();
        detail.onBackPressed();
        AppDriver.returnTo(list, controller);
        AppDriver.waitFor(() -> strip.getChildCount() == 3);
        // The fourth tab's page leaves the pager in place; no failure made the list rebuild its screen.
        assertSame(tabs, listPager.getAdapter());
    }

    @Test
    public void theListCountsALikeOnceWhateverRealmWritesFollow() {
        DetailActivity detail = AppDriver.detail(list, 2).get();
        detail.findViewById(R.id.like).performClick();
        // Waits until Data's copy of Blue shows the like before making the empty write.
        AppDriver.waitFor(() -> Data.getInstance(detail).getPosts().get(2).getLikes() == 1);
        Realm realm = Realm.getDefaultInstance();
        // Even an empty commit notifies Realm change listeners, and the list must not count the
        // like a second time when it hears of it.
        realm.beginTransaction();
        realm.commitTransaction();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Data.getInstance(detail).getPosts().get(2).getLikes());
    }

    @Test
    public void shareWritesTheShownImageAndOpensAChooser() {
        DetailActivity detail = AppDriver.detail(list, 0).get();
        waitForImage(detail);
        // The share writes into DCIM/Camera on external storage, so the test creates that folder
        // first; mkdirs returns false when the folder already exists, hence the isDirectory check.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(camera.mkdirs() || camera.isDirectory());

        detail.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // EXTRA_STREAM is a file URI that points to image.jpg in that folder, and a non-empty file
        // shows the bitmap was written.
        File written = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(camera, "image.jpg"), written);
        assertTrue(written.length() > 0);
    }

    @Test
    public void saveInsertsTheImageIntoTheGalleryAndKeepsItShown() {
        DetailActivity detail = AppDriver.detail(list, 0).get();
        waitForImage(detail);

        detail.findViewById(R.id.download).performClick();
        assertEquals(detail.getString(R.string.storeimagetoast), ShadowToast.getTextOfLatestToast());
        // The first insert is the gallery entry, made under the external images URI with the post
        // title as its display name.
        ShadowContentResolver.InsertStatement insert = shadowOf(detail.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("Red", insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // There is no delete and the bitmap is not recycled, so saving leaves the shown image
        // usable.
        assertTrue(shadowOf(detail.getContentResolver()).getDeleteStatements().isEmpty());
        ImageView shown = photo(detail).findViewById(R.id.image);
        assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void wallpaperIsSetOnlyWhenConfirmed() {
        DetailActivity detail = AppDriver.detail(list, 0).get();
        waitForImage(detail);
        WallpaperManager wallpapers = WallpaperManager.getInstance(detail);

        detail.findViewById(R.id.setwallpaper).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button must leave no system wallpaper file.
        assertNull(wallpapers.getWallpaperFile(WallpaperManager.FLAG_SYSTEM));

        detail.findViewById(R.id.setwallpaper).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.setwallpaperdialog), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming writes a system wallpaper, which the manager's shadow reports as a file.
        assertNotNull(wallpapers.getWallpaperFile(WallpaperManager.FLAG_SYSTEM));
        assertEquals(detail.getString(R.string.setwallpapertoast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingCountsDownTheAdIntervalAndTheAdEndsTheScreen() {
        ActivityController<DetailActivity> controller = AppDriver.detail(list, 0);
        controller.get().onBackPressed();
        // The first leave finishes at once and sets the detail counter in APPCOUNTERS to 1.
        assertTrue(controller.get().isFinishing());
        assertEquals(1, counters().getInt("detail", -1));
        AppDriver.returnTo(list, controller);

        controller = AppDriver.detail(list, 0);
        controller.get().onBackPressed();
        // The second leave does not finish at once; the screen stays until something later
        // finishes it, and the counter reads 2.
        assertFalse(controller.get().isFinishing());
        AppDriver.waitFor(controller.get()::isFinishing);
        assertEquals(2, counters().getInt("detail", -1));
        AppDriver.returnTo(list, controller);

        controller = AppDriver.detail(list, 0);
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        // The third leave, through the home button, brings the counter back to 1 and finishes at
        // once, so the counter runs 1, 2, 1 and only the leave that reached 2 waited.
        assertEquals(1, counters().getInt("detail", -1));
        assertTrue(controller.get().isFinishing());
    }

    private static android.content.SharedPreferences counters() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE);
    }
}
