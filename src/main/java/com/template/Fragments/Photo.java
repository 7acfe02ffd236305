/*
 * Shows one post's image and its like and view counts in a fragment. newInstance puts the Post
 * into the arguments bundle, onCreate reads it back, and onViewCreated keeps the root view and
 * fills in both the image and the stats. onDataChanged later swaps in a new Post but refreshes
 * only the stats, reusing the stored view, so it must come after onViewCreated. If setting up the
 * image throws, a local broadcast named "RestartDetailListener" is sent instead.
 */
package com.template.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.template.Data.net.Net;
import com.template.Model.Post;
import com.template.R;

public class Photo extends Fragment {

    private final static String TAG = "PHOTO";

    private Post mPost;
    private View mView;
    /**
     * Position assigned by the owner through setIndex; unlike the post, it is not kept in the
     * arguments bundle.
     */
    private int index;
    private boolean isLoaded = false;

    public static final Photo newInstance(Post post) {
        Photo fragment = new Photo();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("POST", post);
        fragment.setArguments(bundle);

        return fragment;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must match the one written by newInstance. A fragment created without
        // newInstance has no arguments, so getArguments() would return null here.
        mPost = getArguments().getParcelable("POST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;
        loadView();
    }

    public void onDataChanged(Post post) {
        this.mPost = post;
        loadStats();
    }

    private void loadView() {
        loadImage();
        loadStats();
    }

    private void loadImage() {
        final NetworkImageView image = mView.findViewById(R.id.image);
        final Context context = image.getContext();

        try {
            final ImageLoader imageLoader = Net.getInstance(context).getImageLoader();
            // Volley's loader fetches the URL and sets the bitmap asynchronously, so the drawable
            // may still be absent right after this call.
            image.setImageUrl(mPost.getImage(), imageLoader);

            image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // isLoaded becomes true on the first layout pass after a bitmap has arrived
                    // and is not reset here.
                    if (image.getDrawable() != null) {
                        if (!isLoaded) {
                            isLoaded = true;
                        }
                    }
                }

            });

        } catch (Exception e) {
            Intent intent = new Intent("RestartDetailListener");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private void loadStats() {
        if (mPost != null) {
            // Posts rebuilt from stored likes have no Stats, so the bar is hidden for them instead
            // of showing counts.
            if (mPost.getStats() == null) {
                LinearLayout statsBar = mView.findViewById(R.id.statsbar);
                statsBar.setVisibility(View.GONE);
            } else {
                // Needs an attached activity, and the font is read from assets on every call.
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/feedsfont.ttf");

                TextView imageLikes = mView.findViewById(R.id.imageLikes);
                imageLikes.setTypeface(font);
                TextView imageViews = mView.findViewById(R.id.imageViews);
                imageViews.setTypeface(font);

                TextView likes = mView.findViewById(R.id.textLikes);
                likes.setText(String.valueOf(mPost.getLikes()));

                TextView views = mView.findViewById(R.id.textViews);
                views.setText(String.valueOf(mPost.getViews()));
            }
        }
    }

}
