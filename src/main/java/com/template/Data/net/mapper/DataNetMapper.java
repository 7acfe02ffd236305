/*
 * Turns post JSON from the server into Post objects. getItem parses one object and getList applies
 * it to each element of an array. Missing top-level keys become null strings or zero counts, while
 * an entry that fails to parse yields no Post at all.
 */
package com.template.Data.net.mapper;

import android.support.annotation.Nullable;

import com.template.Model.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataNetMapper {

    /**
     * Convert a post JSON
     * @param itemJsonResponse item JSON
     * @return Post object, or null if the JSON can't be parsed
     */
    public Post getItem(String itemJsonResponse) {
        // Stays null if any JSONException is thrown below, which is how unparseable input is
        // reported to the caller.
        Post post = null;
        try {
            final JSONObject jsonPost = new JSONObject(itemJsonResponse);
            // The url inside "info" is passed as the image argument, since the constructor order
            // is id, title, type, image, pubdate, timestamp, description, likes, views. When
            // "info" or "social" exists but lacks one of its inner keys, the getter throws and the
            // whole item becomes null; for example, {"info":{"title":"a"}} has no url, so null is
            // returned.
            post = new Post(
                jsonPost.has("id") ? jsonPost.getString("id") : null,
                jsonPost.has("info") ? (jsonPost.getJSONObject("info")).getString("title") : null,
                jsonPost.has("type") ? jsonPost.getString("type") : null,
                jsonPost.has("info") ? (jsonPost.getJSONObject("info")).getString("url") : null,
                jsonPost.has("pubdate") ? jsonPost.getString("pubdate") : null,
                jsonPost.has("timestamp") ? jsonPost.getString("timestamp") : null,
                jsonPost.has("info") ? (jsonPost.getJSONObject("info")).getString("description") : null,
                jsonPost.has("social") ? (jsonPost.getJSONObject("social")).getInt("likes") : 0,
                jsonPost.has("social") ? (jsonPost.getJSONObject("social")).getInt("views") : 0
            );
        } catch (JSONException e) {}

        return post;
    }

    /**
     * Convert a list of posts JSON
     *
     * @param jsonItems item JSON array
     * @return list of Post objects, or null on error
     */
    @Nullable
    public ArrayList<Post> getList(JSONArray jsonItems) {
        final ArrayList<Post> postEntityCollection = new ArrayList<>();
        try {
            for (int i = 0; i < jsonItems.length(); i++) {
                final JSONObject jsonItem = jsonItems.getJSONObject(i);
                // Each element is serialized back to a string so getItem's parsing can be reused,
                // and items it rejects are skipped without failing the list.
                final Post post = getItem(jsonItem.toString());
                if (post != null) {
                    postEntityCollection.add(post);
                }
            }
        } catch (JSONException e) {
            // Reached only when an element is not a JSON object, so one such entry discards the
            // whole list.
            return null;
        }
        return postEntityCollection;
    }
}
