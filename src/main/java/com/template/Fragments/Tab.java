/*
 * Displays a list of posts as a RecyclerView grid and reports item clicks together with the tab's
 * own index. newInstance assigns items, layout and listener straight to fields, so they live only
 * in this instance and are not part of saved state. onCreateView builds the adapter, after which
 * onDataChanged can push new items to it. Clicks arrive through onClickItemListener and go to the
 * tab listener as (index, position).
 */
package com.template.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.template.Adapters.GridAdapter;
import com.template.Listeners.OnClickItemListener;
import com.template.Listeners.OnClickItemTabListener;
import com.template.Model.Post;
import com.template.R;

import java.util.List;

public class Tab extends Fragment implements OnClickItemListener {

    String TAG = "TAB";

    private GridAdapter mAdapter;
    private GridAdapter.Layout mLayout;
    private List<Post> mItems;
    private OnClickItemTabListener mListener;
    private int index;

    public static final Tab newInstance(List<Post> items, GridAdapter.Layout layout, OnClickItemTabListener listener) {
        Tab fragment = new Tab();
        fragment.mItems = items;
        fragment.mLayout = layout;
        fragment.mListener = listener;

        return fragment;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab, container, false);

        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // The column count comes from a resource integer, so it can differ between device
        // configurations.
        Integer numColumns = getActivity().getResources().getInteger(R.integer.grid_num_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), numColumns);
        recyclerView.setLayoutManager(layoutManager);

        // Without an initial list, the adapter is built with no items and filled later through
        // onDataChanged.
        if (mItems != null) {
            mAdapter = new GridAdapter(getActivity(), mLayout, mItems, this);
        } else {
            mAdapter = new GridAdapter(getActivity(), mLayout, this);
        }
        recyclerView.setAdapter(mAdapter);

        return v;
    }

    public void onDataChanged(List<Post> items) {
        // mAdapter is set only in onCreateView, so calling this before then throws
        // NullPointerException.
        mAdapter.onDataChanged(items);
    }

    @Override
    public void onClickItemListener(int position) {
        mListener.onClickItemTabListener(index, position);
    }

}
