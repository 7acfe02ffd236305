/*
 * Represents one post: its text fields, image address, dates and optional like/view Stats, plus a
 * PostRO copy of the same fields that serves as the Realm record for a local like. It is passed
 * between components as a Parcelable, can be turned into JSON, and sends likes and views to the
 * server through LikeNetDAO and ViewNetDAO. like toggles the stored Realm record for this id, and
 * getUserLikes rebuilds Posts from every stored record. Posts built from the network carry Stats,
 * while posts rebuilt from Realm have none.
 */
package com.template.Model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.template.Data.net.dao.LikeNetDAO;
import com.template.Data.net.dao.ViewNetDAO;
import com.template.Listeners.OnPostRequestListener;
import com.template.Model.realmobject.PostRO;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Parcelable {

    private String TAG = "POST";
    /**
     * Realm-side copy of this post's fields. like() stores it with copyToRealm, and it is rebuilt
     * from the fields when a Post is read from a Parcel.
     */
    private PostRO post;
    private String mId;
    private String mTitle;
    private String mDescription;
    private String mImage;
    private String mType;
    private String mPubdate;
    private String mTimestamp;
    private Stats stats;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value.
     */
    protected Post(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mImage = in.readString();
        mType = in.readString();
        mPubdate = in.readString();
        mTimestamp = in.readString();
        stats = in.readParcelable(Stats.class.getClassLoader());
        // PostRO takes type and image before description, which differs from the parcel order.
        post = new PostRO(mId, mTitle, mType, mImage, mDescription, mPubdate, mTimestamp);
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    public Post(PostRO postRO) {
        mId = postRO.getId();
        mTitle = postRO.getTitle();
        mDescription = postRO.getDescription();
        // The record's content becomes the image and its pubtime the timestamp. No counts are
        // stored, so stats stays null.
        mImage = postRO.getContent();
        mType = postRO.getType();
        mPubdate = postRO.getPubdate();
        mTimestamp = postRO.getPubtime();
        this.post = postRO;
        this.stats = null;
    }

    public Post(
        String id, String title, String type, String image,
        String pubdate, String timestamp, String description, int likes, int views
    ) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mImage = image;
        mType = type;
        mPubdate = pubdate;
        mTimestamp = timestamp;
        this.stats = new Stats(likes, views);
        this.post = new PostRO(id, title, type, image, description, pubdate, timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mImage);
        dest.writeString(mType);
        dest.writeString(mPubdate);
        dest.writeString(mTimestamp);
        // A null Stats is written as null and read back as null.
        dest.writeParcelable(stats, flags);
    }


    public String getTitle() {
        return mTitle;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getImage() {
        return mImage;
    }

    public Stats getStats() {
        return stats;
    }

    /**
     * Throws NullPointerException for posts built from a PostRO, because their stats is null;
     * getStats tells the two cases apart.
     */
    public int getLikes() {
        return stats.getLikes();
    }

    public int getViews() {
        return stats.getViews();
    }

    /**
     * Only the local counters change; nothing is sent to the server, and a post without Stats is
     * left as it is.
     */
    public void incrLike() {
        if (stats != null) {
            stats.incrLike();
        }
    }

    public void incrView() {
        if (stats != null) {
            stats.incrView();
        }
    }

    /**
     * Converts Post to JSON object
     *
     * @return JSON
     */
    public JSONObject toJSONObject() {
        // Only title, id, type and image are included. On a JSONException the partly filled object
        // is still returned.
        JSONObject item = new JSONObject();
        try {
            item.put("title", this.getTitle());
            item.put("id", this.getId());
            item.put("type", this.getType());
            item.put("image", this.getImage());
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing Post to JSON");
        }

        return item;
    }

    /**
     * Add or remove the like to the model in realm
     *
     * @param context   Contexto
     * @param realm     Realm DB
     */
    public void like(Context context, Realm realm) {
        // A toggle. The lookup runs first, as it may remove duplicates in transactions of its own;
        // the insert or delete happen in one transaction.
        PostRO postRO = isLiked(realm);
        realm.beginTransaction();
        if (postRO == null) {
            // Only a new like is reported to the server, and the request is started while the
            // transaction is still open; removing a like stays local.
            realm.copyToRealm(this.post);

            LikeNetDAO netDAO = new LikeNetDAO(context);
            netDAO.postLike(this, new OnPostRequestListener() {
                @Override
                public void onResponseOk(String answer) {
                    Log.d(TAG, "VIEW " + answer);
                }

                @Override
                public void onResponseKo(String error) {
                    Log.d(TAG, "VIEW " + error);
                }
            });
        } else {
            postRO.removeFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Find in the model of Realm if the Post is liked
     *
     * @param realm     Realm DB
     */
    public PostRO isLiked(Realm realm) {
        // Matches on the id alone. Callers must not hold an open transaction on this realm,
        // because removing duplicates begins transactions of its own.
        RealmQuery<PostRO> query = realm.where(PostRO.class).equalTo("id", this.mId);
        RealmResults<PostRO> result = query.findAll();

        // Remove duplicates, keeping the first match
        for (int i = 1; i < result.size(); i++) {
            PostRO p = result.get(i);
            realm.beginTransaction();
            p.removeFromRealm();
            realm.commitTransaction();
        }

        // A non-null result means the post is liked; null means no stored record has this id.
        return (result.size() > 0) ? result.get(0) : null;
    }

    /**
     * Increment view in server
     *
     * @param context   Contexto
     */
    public void view(Context context) {
        // Only the server is told; the local Stats count is not changed here, and both outcomes
        // are just logged.
        ViewNetDAO netDAO = new ViewNetDAO(context);
        netDAO.postView(this, new OnPostRequestListener() {
            @Override
            public void onResponseOk(String answer) {
                Log.d(TAG, "VIEW " + answer);
            }

            @Override
            public void onResponseKo(String error) {
                Log.d(TAG, "VIEW " + error);
            }
        });
    }

    /**
     * Get likes on the model in realm
     *
     * @param realm   Realm database
     * @return List of posts
     */
    public static List<Post> getUserLikes(Realm realm) {
        // Every PostRO record in the realm counts as a user like. Each is wrapped with
        // Post(PostRO), so the returned posts carry no Stats.
        RealmQuery<PostRO> query = realm.where(PostRO.class);
        RealmResults<PostRO> result = query.findAll();

        List<Post> userLikes = new ArrayList<>();

        for (PostRO p : result) {
            Post item = new Post(p);
            userLikes.add(item);
        }

        return userLikes;
    }
}
