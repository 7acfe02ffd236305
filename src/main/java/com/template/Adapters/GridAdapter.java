/*
 * Shows posts as a grid of square tiles in a RecyclerView. The Layout mode, chosen at construction
 * and handed to every holder, decides which stat overlays a tile shows. Each bind stores the
 * item's position as the tile's view tag. A click passes from the holder through a
 * ViewHolderListener that reads that tag and forwards it to the OnClickItemListener. onDataChanged
 * swaps in a new list and redraws everything.
 */
package com.template.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.template.Data.net.Net;
import com.template.Listeners.OnClickItemListener;
import com.template.Model.Post;
import com.template.R;
import com.template.Utils.Utilities;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    String TAG = "GRID_ADAPTER";

    private Context mContext;
    private Layout mLayout;
    /**
     * Stays null until items are supplied; getItemCount reports 0 for null, so an empty grid binds
     * nothing.
     */
    private List<Post> mItems;
    private OnClickItemListener mListener;

    /**
     * DEFAULT shows no stats, LIKES shows likes, VIEWS shows views, and RECENT shows both.
     */
    public enum Layout {
        DEFAULT, RECENT, LIKES, VIEWS
    }

    /**
     * Without items the grid is empty until onDataChanged is called.
     */
    public GridAdapter(Context context, Layout layout, OnClickItemListener listener) {
        mContext = context;
        mLayout = layout;
        mListener = listener;
    }

    public GridAdapter(Context context, Layout layout, List<Post> items, OnClickItemListener listener) {
        mContext = context;
        mLayout = layout;
        mItems = items;
        mListener = listener;
    }

    /**
     * The list is replaced as a whole, and notifyDataSetChanged rebinds every visible tile.
     */
    public void onDataChanged(List<Post> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because the RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.post, viewGroup, false);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        // Each tile is a square whose side is the screen width divided by the column count. With
        // 1080 px and 3 columns that is 360 x 360; integer division drops any remainder.
        Integer numColumns = mContext.getResources().getInteger(R.integer.grid_num_columns);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
            dm.widthPixels / numColumns,
            dm.widthPixels / numColumns
        );
        v.setLayoutParams(lp);

        return new ViewHolder(
            v,
            mLayout,
            new ViewHolderListener() {
                @Override
                public void onClickViewHolder(View view) {
                    // The tag is the position stored at the last bind, so a recycled tile reports
                    // the item it currently shows.
                    mListener.onClickItemListener(((Integer) view.getTag()));
                }
            }
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        final Post item = mItems.get(i);

        // The tag is reset on every bind because holders are reused for other positions.
        viewHolder.itemView.setTag(i);

        final Context context = viewHolder.imageThumb.getContext();
        final ImageLoader imageLoader = Net.getInstance(context).getImageLoader();

        // The typeface is built from the asset font on each bind and is used for the loading text
        // and the stat glyphs.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/feedsfont.ttf");

        viewHolder.imageLoading.setTypeface(font);

        // If applying the overlay throws, a local "RestartGridListener" broadcast is sent for any
        // registered receiver. The thumbnail below is still set.
        try {
            switch (viewHolder.mLayout) {
                // Every case sets all four overlay views, so no visibility left over from an
                // earlier mode survives.
                case DEFAULT:
                    viewHolder.textTitle1.setVisibility(View.INVISIBLE);
                    viewHolder.textTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle1.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle2.setVisibility(View.INVISIBLE);
                    break;

                // The first slot shows a glyph from the asset font next to the like count
                // formatted by Utilities.formatStat.
                case LIKES:
                    viewHolder.textTitle1.setVisibility(View.VISIBLE);
                    viewHolder.textTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle1.setVisibility(View.VISIBLE);
                    viewHolder.imageTitle2.setVisibility(View.INVISIBLE);

                    viewHolder.imageTitle1.setTypeface(font);
                    viewHolder.imageTitle1.setText("\ue800");
                    viewHolder.textTitle1.setText(Utilities.formatStat(item.getLikes()));
                    break;

                // Uses the same single slot as LIKES, with a different glyph and the view count.
                case VIEWS:
                    viewHolder.textTitle1.setVisibility(View.VISIBLE);
                    viewHolder.textTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle1.setVisibility(View.VISIBLE);
                    viewHolder.imageTitle2.setVisibility(View.INVISIBLE);

                    viewHolder.imageTitle1.setTypeface(font);
                    viewHolder.imageTitle1.setText("\ue805");
                    viewHolder.textTitle1.setText(Utilities.formatStat(item.getViews()));
                    break;

                // Both slots are used: likes in the first and views in the second, with the same
                // glyphs as LIKES and VIEWS.
                case RECENT:
                    viewHolder.textTitle1.setVisibility(View.VISIBLE);
                    viewHolder.textTitle2.setVisibility(View.VISIBLE);
                    viewHolder.imageTitle1.setVisibility(View.VISIBLE);
                    viewHolder.imageTitle2.setVisibility(View.VISIBLE);

                    viewHolder.imageTitle1.setTypeface(font);
                    viewHolder.imageTitle1.setText("\ue800");
                    viewHolder.imageTitle2.setTypeface(font);
                    viewHolder.imageTitle2.setText("\ue805");
                    viewHolder.textTitle1.setText(Utilities.formatStat(item.getLikes()));
                    viewHolder.textTitle2.setText(Utilities.formatStat(item.getViews()));
                    break;
            }
        } catch (Exception e) {
            Intent intent = new Intent("RestartGridListener");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        viewHolder.imageThumb.setImageUrl(item.getImage(), imageLoader);
    }

    @Override
    public int getItemCount() {

        return (mItems != null ? mItems.size() : 0);
    }

    /**
     * Holds the tile's views and its layout mode, and registers itself as the click listener on
     * the whole tile.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewHolderListener mListener;
        public NetworkImageView imageThumb;
        public TextView textTitle1, textTitle2, imageTitle1, imageTitle2;
        public TextView imageLoading;
        public Layout mLayout;

        public ViewHolder(View itemView, Layout layout, ViewHolderListener listener) {
            super(itemView);
            mListener = listener;
            itemView.setOnClickListener(this);
            mLayout = layout;

            imageThumb = itemView.findViewById(R.id.imageThumb);
            textTitle1 = itemView.findViewById(R.id.textTitle1);
            textTitle2 = itemView.findViewById(R.id.textTitle2);
            imageTitle1 = itemView.findViewById(R.id.imageTitle1);
            imageTitle2 = itemView.findViewById(R.id.imageTitle2);
            imageLoading = itemView.findViewById(R.id.loading);
        }

        @Override
        public void onClick(View view) {
            mListener.onClickViewHolder(view);
        }
    }

    /**
     * Links a holder's click back to the adapter, which turns the clicked view's tag into a
     * position.
     */
    public interface ViewHolderListener {
        void onClickViewHolder(View view);
    }
}
