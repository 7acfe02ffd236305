/*
 * Stand-in for the OneSignal push SDK, whose service needs its own server: this device's tags and
 * subscription, kept in memory for the process. Only the members that the app calls.
 */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static final JSONObject TAGS = new JSONObject();
    private static boolean subscribed = true;

    /** Answers with a copy of the current tags, or null when there are none. */
    public static synchronized void getTags(GetTagsHandler handler) {
        JSONObject tags = null;
        if (TAGS.length() > 0) {
            try {
                tags = new JSONObject(TAGS.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        // Calls back at once on the caller's thread. OneSignal's SDK answers asynchronously, on a
        // background thread.
        handler.tagsAvailable(tags);
    }

    public static synchronized void sendTag(String key, String value) {
        try {
            TAGS.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void deleteTag(String key) {
        TAGS.remove(key);
    }

    public static synchronized void setSubscription(boolean enable) {
        subscribed = enable;
    }
}
