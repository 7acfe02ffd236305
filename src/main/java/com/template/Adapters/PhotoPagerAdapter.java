package com.template.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.template.Fragments.Photo;
import com.template.Model.Post;

import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    String TAG = "PHOTO_PAGER_ADAPTER";

    private List<Post> mPosts;
    private Context mContext;

    public PhotoPagerAdapter(FragmentManager fragmentManager, Context context, List<Post> posts) {
        super(fragmentManager);
        mContext = context;
        mPosts = posts;
    }

    @Override
    public Fragment getItem(int position) {
        Photo fragment = Photo.newInstance(mPosts.get(position));
        fragment.setIndex(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    /**
     * Runs for each live fragment on notifyDataSetChanged. Every Photo is given the post at its
     * own index. The super result keeps fragments in place, so they update rather than being
     * recreated.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof Photo) {
            Photo fragment = (Photo) object;

            fragment.onDataChanged(mPosts.get(fragment.getIndex()));
        }

        return super.getItemPosition(object);
    }

    /**
     * position is the page whose post changed; every live page is refreshed from posts, each
     * from its own index.
     */
    public void onDataChanged(List<Post> posts, int position) {
        mPosts = posts;
        notifyDataSetChanged();
    }
}
