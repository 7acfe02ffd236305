/*
 * Every test begins in setUp from a fresh process state, with the list already opened through the
 * splash. Menu items are fired through the shadow activity. Their effects are read back as the
 * next started intent, the latest dialog or toast, a OneSignal tag or a stored preference.
 */
package com.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.template.Activities.DetailActivity;
import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;
import com.template.Application.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The overflow menu, notifications, the rate-us prompt and the restart guard. */
@RunWith(RobolectricTestRunner.class)
public class AppWideTest {

    private ActivityController<ListActivity> list;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        list = AppDriver.list();
    }

    /**
     * Clicks the item and returns the data URI of the ACTION_VIEW intent it started; that intent
     * is taken off the queue, and the helper fails if the intent has another action.
     */
    private static Uri viewed(android.app.Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void overflowMenuSharesRatesShowsMoreAppsAndThePrivacyPolicy() {
        ListActivity activity = list.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.menu_privacy),
                toolbar.getMenu().findItem(R.id.action_privacy).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share goes through a chooser, and the shared text sits in the wrapped intent under
        // EXTRA_INTENT, not on the chooser itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.template",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=com.template", viewed(activity, R.id.action_rate).toString());
        // The search URI is built from the developer string resource, so changing that resource
        // changes the expected URI.
        assertEquals("market://search?q=pub:" + activity.getString(R.string.developer),
                viewed(activity, R.id.action_more).toString());

        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        MaterialDialog privacy = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.menu_privacy), privacy.getTitleView().getText().toString());
        // Tapping the positive button must dismiss the dialog.
        privacy.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(privacy.isShowing());

        DetailActivity detail = AppDriver.detail(list, 0).get();
        Toolbar detailBar = detail.findViewById(R.id.toolbar);
        // The detail's toolbar menu has exactly five items, and rate starts the same market URI
        // there as it does from the list.
        assertEquals(5, detailBar.getMenu().size());
        assertEquals("market://details?id=com.template", viewed(detail, R.id.action_rate).toString());
    }

    @Test
    public void notificationsToggleTheBroadcastTag() throws Exception {
        ListActivity activity = list.get();
        // A one-element array lets the lambda hand the tags back; the next line reads it at once,
        // so the callback must already have run.
        JSONObject[] tags = new JSONObject[1];
        shadowOf(activity).clickMenuItem(R.id.action_nots);
        assertEquals(activity.getString(R.string.nots_alert_on), ShadowToast.getTextOfLatestToast());
        OneSignal.getTags(t -> tags[0] = t);
        assertEquals("yes", tags[0].getString("broadcast"));

        shadowOf(activity).clickMenuItem(R.id.action_nots);
        assertEquals(activity.getString(R.string.nots_alert_off), ShadowToast.getTextOfLatestToast());
        OneSignal.getTags(t -> tags[0] = t);
        // After the second toggle getTags reports null, not a broadcast tag with some other value.
        assertNull(tags[0]);
    }

    @Test
    public void thirteenthScreenVisitPromptsOnceToRate() {
        // Opening the list in setUp was visit 1, so this loop of 11 resumes reaches visit 12
        // without showing a prompt.
        for (int visit = 2; visit <= 12; visit++) {
            list.pause().resume();
        }
        // One second of fake time gives any delayed dialog the chance to appear before the test
        // asserts that there is none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        // Visit 13 brings the prompt; it can appear after a delay, so the test waits for it.
        list.pause().resume();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.get().getString(R.string.rateus_dialog_title), prompt.getTitleView().getText().toString());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.template", shadowOf(list.get()).getNextStartedActivity().getData().toString());

        // Seventeen more visits, numbered 14 to 30, must show no new dialog: the latest dialog is
        // still the same prompt object.
        for (int visit = 14; visit <= 30; visit++) {
            list.pause().resume();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        // The tracker's &cd parameter holds the last screen name that was set, and after these
        // resumes it names the list screen.
        assertEquals("Screen-LISTACTIVITY", ((App) list.get().getApplication()).getDefaultTracker().get("&cd"));
    }

    @Test
    public void leavingTheAppSendsTheListAndTheDetailBackToTheSplashScreen() {
        ActivityController<DetailActivity> detail = AppDriver.detail(list, 0);
        // Replaces freshStart's foreground entry with a cached one, as Android reports an app that
        // is no longer in use.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                list.get().getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) list.get().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(background));
        // Pausing the detail while the process reads as cached leads to the restart flag in the
        // APPSTATUS preferences; the flag is set later, so the test waits for it.
        detail.pause();
        AppDriver.waitFor(() -> list.get().getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).getBoolean("restart", false));

        // With the flag set, the resumed detail starts the splash with NEW_TASK and CLEAR_TASK,
        // which replaces the whole task.
        detail.resume();
        Intent splash = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        // The stopped list also starts the splash when it comes back.
        list.restart().resume();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());

        // A list that Android starts anew while the flag is up leaves before building its screen, and closes.
        ActivityController<ListActivity> restarted = Robolectric.buildActivity(ListActivity.class).setup();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(restarted.get()).getNextStartedActivity().getComponent().getClassName());
        // This controller did not go through AppDriver, so freshStart would not destroy it and the
        // test closes it here.
        restarted.pause().stop().destroy();
    }
}
