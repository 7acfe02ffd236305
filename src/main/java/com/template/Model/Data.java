/*
 * Keeps the app's post lists in memory as a process-wide singleton. It holds all fetched posts,
 * the posts with likes, the posts with views, and the posts the user liked locally in Realm. On
 * success, fetch has formatArrays rebuild every list before the listener receives null. On failure
 * the lists keep their earlier contents and the listener gets the error text. Getters hand out the
 * live list objects, so changes made through them or through addPost are seen by every caller.
 */
package com.template.Model;

import android.content.Context;

import com.template.Data.net.dao.DataNetDAO;
import com.template.Listeners.OnDataPostsListener;
import com.template.Listeners.OnDataRequestListener;
import com.template.Utils.LikesComparator;
import com.template.Utils.ViewsComparator;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Data {

    private String TAG = "DATA";

    private static Data singleton;
    /**
     * Static and set only when the singleton is first built, so contexts passed to later
     * getInstance calls are ignored.
     */
    private static Context mContext;
    private List<Post> mPosts = new ArrayList<>();
    private List<Post> mLikes = new ArrayList<>();
    private List<Post> mViews = new ArrayList<>();
    private List<Post> mUserLikes = new ArrayList<>();

    private DataNetDAO mDataNetDAO;

    public enum Array {
        LIKES, VIEWS
    }

    private Data(Context context) {
        mContext = context;
    }

    public static synchronized Data getInstance(Context context) {
        if (singleton == null) {
            singleton = new Data(context);
        }
        return singleton;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public List<Post> getLikes() {
        return mLikes;
    }

    public List<Post> getViews() {
        return mViews;
    }

    public List<Post> getUserLikes() {
        return mUserLikes;
    }

    /**
     * Add the post passed by parameter to the given list
     *
     * @param p   Post
     * @param to  List to add the post to
     */
    public void addPost(Array to, Post p) {
        // Appends without re-sorting, so the order set by formatArrays is not kept for added
        // posts.
        if (to == Array.LIKES) {
            mLikes.add(p);
        } else if (to == Array.VIEWS) {
            mViews.add(p);
        }
    }

    public void setUserLikes(List<Post> userLikes) {
        mUserLikes = userLikes;
    }


    /**
     * Fetch posts and likes/views posts from server
     *
     * @param listener    OnDataPostsListener
     */
    public void fetch(final OnDataPostsListener listener) {
        mDataNetDAO = new DataNetDAO(mContext);
        mDataNetDAO.getData(new OnDataRequestListener() {
            @Override
            public void onResponseOk(List<Post> posts) {
                formatArrays(posts);
                listener.onResponse(null);
            }

            @Override
            public void onResponseKo(String error) {
                listener.onResponse(error);
            }
        });
    }

    /**
     * Create posts and likes/views posts arrays
     *
     * @param posts   List of posts
     */
    private void formatArrays(List<Post> posts) {
        // Every post must carry Stats, because getLikes and getViews dereference it; posts from
        // the network mapper always do. A post with 0 likes and 5 views goes only into the views
        // list.
        mPosts = posts;

        List<Post> tempLikes = new ArrayList<>();
        List<Post> tempViews = new ArrayList<>();
        for (Post post : mPosts) {
            if (post.getLikes() > 0) {
                tempLikes.add(post);
            }
            if (post.getViews() > 0) {
                tempViews.add(post);
            }
        }

        Collections.sort(tempLikes, new LikesComparator());
        Collections.sort(tempViews, new ViewsComparator());
        // The new lists replace the old references instead of being filled in place, so lists
        // handed out earlier keep their old contents.
        this.mLikes = tempLikes;
        this.mViews = tempViews;

        // A Realm is opened only for this read and closed right after it.
        Realm realm = Realm.getInstance(mContext);
        this.mUserLikes = fetchUserLikes(realm);
        realm.close();
    }

    /**
     * Get likes on the model in realm
     *
     * @param realm   Realm database
     */
    public List<Post> fetchUserLikes(Realm realm) {
        return Post.getUserLikes(realm);
    }

}
