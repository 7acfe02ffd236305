/*
 * Handles the app's options-menu choices by item id: share a store link to the app, open the app's
 * or the developer's store page, toggle push-notification subscription, or show a privacy notice.
 * Ids that match no branch do nothing. Store URLs come from string resources used as format
 * patterns, filled with the package name or the developer string. The notification toggle has no
 * local state. It reads the current OneSignal tags and flips the subscription according to whether
 * any tags come back.
 */
package com.template.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.onesignal.OneSignal;
import com.template.R;

import org.json.JSONObject;

public class Settings {

    public static void action(Activity activity, MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The subject names the app from the app_name resource, and the body is the web store
            // URL built from the package name.
            share.putExtra(Intent.EXTRA_SUBJECT, "Check out " +activity.getString(R.string.app_name)+ " in Google Play!");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            activity.startActivity(Intent.createChooser(share, "Share via"));

        } else if (id == R.id.action_rate) {
            // market_url serves as a format pattern, with the package name as its single argument.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(activity.getString(R.string.market_url), activity.getPackageName()))));

        } else if (id == R.id.action_more) {
            // market_dev is filled with the developer resource string instead of the package name.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(activity.getString(R.string.market_dev), activity.getString(R.string.developer)))));

        } else if (id == R.id.action_nots) {

            // getTags answers through a callback. The toasts are posted with runOnUiThread, so
            // they appear on the UI thread whichever thread calls tagsAvailable.
            OneSignal.getTags(new OneSignal.GetTagsHandler() {
                @Override
                public void tagsAvailable(JSONObject tags) {

                    // Any returned tag counts as subscribed, so a null or empty set turns
                    // notifications on. Turning them on adds the broadcast tag, and turning them
                    // off deletes it, so the next toggle flips back.
                    if (tags != null && tags.length() > 0) {
                        OneSignal.setSubscription(false);
                        OneSignal.deleteTag("broadcast");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.nots_alert_off), Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        OneSignal.setSubscription(true);
                        OneSignal.sendTag("broadcast", "yes");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.nots_alert_on), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });

        } else if (id == R.id.action_privacy) {
            // Html.fromHtml renders the notice's markup, and the "See Details" link takes its
            // address from the privacy_policy_url resource.
            new AlertDialogWrapper.Builder(activity)
            .setTitle(R.string.menu_privacy)
            .setMessage(
                Html.fromHtml(
                "<p><b>Ads, Analytics & Social Media</b></p>" +
                "<p>We use device identifiers to personalise content and ads, to provide social media features " +
                "and to analyse our traffic. We also share such identifiers and other information from your " +
                "device with our social media, advertising and analytics partners.</p>" +
                "<a href=\"" +activity.getString(R.string.privacy_policy_url)+ "\">See Details</a>" +
                "<p><b>Notifications</b></p>" +
                "<p>" +
                "Notwithstanding anything else in this policy, we may work with partners who use mobile SDKs, " +
                "including the OneSignal Messaging SDK, to passively collect information (collectively, " +
                "“SDK Information”), which generally helps us deliver personalized notifications. This data may " +
                "also be used to identify you in a unique manner across other devices or browsers for the " +
                "purposes of customizing ads or content. " +
                "Depending on the permissions granted to this application, this information may include " +
                "personally identifiable information (PII) including your e-mail address. This information may " +
                "also include precise location (i.e. GPS-level data) or WiFi information, apps you have " +
                "installed and enabled, and your mobile identifier (e.g., Android Advertising ID).<br/><br/>" +
                "Consumer Control & Opt-Out Options<br/><br/>" +
                "a. Opting-out of OneSignal Push Notifications<br/><br/>" +
                "You may in most cases opt out of receiving push notifications by going to your device " +
                "“Settings” and clicking on “Notifications,” and then changing those settings for some or all " +
                "of the apps on your device. (Different device configurations, or updates to devices, may " +
                "affect or change how these settings work.)<br/><br/>" +
                "b. Opting Out of “Cross-App” Advertising on Mobile Devices<br/><br/>" +
                "You can opt out of having your mobile advertising identifiers used for certain types of " +
                "interest-based (also called “cross-app”) mobile behavioral advertising, by accessing the " +
                "“settings” on your Apple or Android mobile device, as follows: By opening the Google Settings " +
                "app on your device, selecting Ads, and then selecting the option to opt-out of interest-based " +
                "ads. (Different device configurations, or updates to devices, may affect or change how these " +
                "settings work.)</p>"))
            .setPositiveButton(R.string.privacy_policy_agree, new DialogInterface.OnClickListener() {
                // The only button just dismisses the dialog; nothing about the choice is stored.
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    }
                })
            .show();

        }
    }
}
