/*
 * A mutable pair of counters for one post's likes and views. It is written to a Parcel and read
 * back as two ints, so it can travel inside an intent.
 */
package com.template.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Like and view counts of a post. Parcelable so posts can carry them in an intent.
 */
public class Stats implements Parcelable {

    private int mLikes;
    private int mViews;

    public Stats(int likes, int views) {
        mLikes = likes;
        mViews = views;
    }

    /**
     * Reads in the same order that writeToParcel writes, likes first and then views; swapping
     * either side would exchange the two counts.
     */
    protected Stats(Parcel in) {
        mLikes = in.readInt();
        mViews = in.readInt();
    }

    public static final Creator<Stats> CREATOR = new Creator<Stats>() {
        @Override
        public Stats createFromParcel(Parcel in) {
            return new Stats(in);
        }

        @Override
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };

    public int getLikes() {
        return mLikes;
    }

    public int getViews() {
        return mViews;
    }

    /**
     * Increments in place with no upper bound, so a count at Integer.MAX_VALUE wraps to a negative
     * value.
     */
    public void incrLike() {
        mLikes++;
    }

    public void incrView() {
        mViews++;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLikes);
        dest.writeInt(mViews);
    }
}
