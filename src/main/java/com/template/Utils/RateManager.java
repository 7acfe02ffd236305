/*
 * Counts calls to showDialogIfNeeded and, once enough have passed, shows a one-time prompt asking
 * the user to rate the app. All state lives in the private preferences file named TAG: a status
 * flag under STATUS that defaults to true, and a counter under INDEX that defaults to 0. Showing
 * the prompt resets the counter and clears the flag, so every later call does nothing. The prompt
 * logs analytics events through the application's tracker and, on accept, opens the app's store
 * page.
 */
package com.template.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Application.App;
import com.template.R;

public class RateManager {

    final static String STATUS = "rateus_status";
    final static String INDEX = "rateus_counter";
    final static String TAG = "RATEUS";
    final static int MAX_SCREENS = 12;

    public static void showDialogIfNeeded(Activity activity) {
        // Example: the counter starts at 0, calls 1 to 12 raise it to 12, and call 13 sees 12 and
        // prompts. The prompt therefore appears on the thirteenth eligible call.
        if (getStatus(activity)) {
            int num = getCounter(activity);
            // An equality test is enough because the counter only ever grows in steps of one from
            // 0.
            if (num == MAX_SCREENS) {
                promptUser(activity);
                resetCounter(activity);
                // Once STATUS is false, getStatus fails on every later call and the counter stops
                // changing.
                disablePrompt(activity);
            } else {
                incrementCounter(activity, num);
            }
        }
    }

    static void promptUser(final Activity activity) {
        // The activity's application must be an App, or the cast fails.
        App application = (App) activity.getApplication();
        final Tracker tracker = application.getDefaultTracker();
        // This event is logged when the prompt is scheduled, before the dialog is shown.
        tracker.send(new HitBuilders.EventBuilder().setCategory("RateUs").setAction("promptUser").setLabel("dialog").build());

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the dialog appears after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AlertDialogWrapper.Builder(activity)
                .setTitle(activity.getString(R.string.rateus_dialog_title))
                .setMessage(Html.fromHtml(activity.getString(R.string.rateus_dialog_body)))
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        gotoGooglePlay(activity);
                        tracker.send(new HitBuilders.EventBuilder().setCategory("RateUs").setAction("promptUser").setLabel("gotoGooglePlay").build());
                        }
                    })
                .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        tracker.send(new HitBuilders.EventBuilder().setCategory("RateUs").setAction("promptUser").setLabel("dismissDialog").build());
                    }
                })
                .show();
            }
        }, 500);
    }

    static int getCounter(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return settings.getInt(INDEX, 0);
    }

    static void incrementCounter(Context context, int num) {
        // The pre-increment means num + 1 is stored.
        setCounterValue(context, ++num);
    }

    static void resetCounter(Context context) {
        setCounterValue(context, 0);
    }

    static void disablePrompt(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(STATUS, false);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    static void setCounterValue(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(INDEX, num);
        editor.commit();
    }

    static void gotoGooglePlay(Activity activity) {
        final String appPackageName = activity.getPackageName();
        try {
            // The market: scheme is tried first; if no app can handle it,
            // ActivityNotFoundException triggers the web URL fallback, whose own failure is not
            // caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    static boolean getStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // The default of true makes a fresh install eligible for the prompt.
        return settings.getBoolean(STATUS, true);
    }
}
