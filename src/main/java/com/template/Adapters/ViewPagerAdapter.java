/*
 * Supplies the Tab fragments of a tab pager, with one page per title. Each page's title picks its
 * post list from the shared Data and its grid layout. The first three titles map to recent, likes
 * and views; a fourth maps to user likes. onDataChanged stores new Data and triggers
 * getItemPosition for every live tab, which pushes fresh lists into the existing fragments and
 * drops any tab whose title no longer exists. addTab and deleteTab change the title list and the
 * count together.
 */
package com.template.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.template.Fragments.Tab;
import com.template.Listeners.OnClickItemTabListener;
import com.template.Model.Data;
import com.template.Model.Post;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    String TAG = "VIEWPAGEADAPTER";
    private List<String> mTitles = new ArrayList<>();
    private OnClickItemTabListener mListener;
    private Data mData;
    /**
     * getCount reports this value; addTab and deleteTab change it only together with mTitles.
     */
    public int mNumbOfTabs;

    public ViewPagerAdapter(FragmentManager fm, List<String> titles, int numbOfTabs, OnClickItemTabListener listener) {
        super(fm);
        mListener = listener;
        mTitles = titles;
        mNumbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        CharSequence title = getPageTitle(position);

        // Before any Data arrives, getItemsByPage returns an empty list, so the first tabs start
        // empty.
        Tab fragment = Tab.newInstance(getItemsByPage(title), getLayoutByPage(title), mListener);
        fragment.setIndex(position);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end of the titles yields null instead of throwing; getItemPosition
        // relies on this.
        return position > mTitles.size() - 1
            ? null :
            mTitles.get(position);
    }

    @Override
    public int getCount() {
        return mNumbOfTabs;
    }

    /**
     * The super call keeps the fragment in place, so a live tab is refreshed rather than
     * recreated.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof Tab) {
            Tab fragment = (Tab) object;
            CharSequence title = getPageTitle(fragment.getIndex());

            // A tab whose title was deleted leaves the pager.
            if (title == null)
                return POSITION_NONE;

            fragment.onDataChanged(getItemsByPage(title));
        }

        return super.getItemPosition(object);
    }

    /**
     * Titles are matched by equality against the first three titles, so two equal titles resolve
     * to the earlier slot. A fourth title falls through to DEFAULT.
     */
    private GridAdapter.Layout getLayoutByPage(CharSequence title) {
        GridAdapter.Layout layout = GridAdapter.Layout.DEFAULT;

        if (title.equals(mTitles.get(0)))
            layout = GridAdapter.Layout.RECENT;
        else if (title.equals(mTitles.get(1)))
            layout = GridAdapter.Layout.LIKES;
        else if (title.equals(mTitles.get(2)))
            layout = GridAdapter.Layout.VIEWS;

        return layout;
    }

    /**
     * Returns an empty list until onDataChanged supplies Data. The fourth title is checked only
     * when more than three titles exist, so mTitles.get(3) is never read out of range.
     */
    private List<Post> getItemsByPage(CharSequence title) {
        List<Post> posts = new ArrayList<>();

        if (mData != null) {
            if (title.equals(mTitles.get(0)))
                posts = mData.getPosts();
            else if (title.equals(mTitles.get(1)))
                posts = mData.getLikes();
            else if (title.equals(mTitles.get(2)))
                posts = mData.getViews();

            if (mTitles.size() > 3)
                if (title.equals(mTitles.get(3)))
                    posts = mData.getUserLikes();
        }

        return posts;
    }

    public void onDataChanged(Data data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Allows at most four tabs; calls beyond that are ignored.
     */
    public void addTab(String title) {
        if (mNumbOfTabs < 4) {
            mTitles.add(title);
            mNumbOfTabs++;
        }
    }

    /**
     * Works only while four tabs exist. For example, deleteTab(3) leaves three titles, and on the
     * next refresh the tab at index 3 gets a null title and is removed.
     */
    public void deleteTab(int index) {
        if (mNumbOfTabs == 4) {
            mTitles.remove(index);
            mNumbOfTabs--;
        }
    }
}
