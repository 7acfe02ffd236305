/*
 * Builds a scrolling row of TextView tabs, one for each page of a ViewPager's adapter, and keeps
 * the row and the pager in step in both directions. The strip stays empty until setViewPager runs.
 * That call moves the page listener to the new pager, rebuilds the tabs and selects the pager's
 * current item. The inner TabStrip holds the selected index and draws the underline under that
 * child.
 */
package com.template.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip above a ViewPager: one tab per adapter page, titled by getPageTitle. The selected tab
 * is underlined in the colorizer's colour; tapping a tab moves the pager, and a moved pager moves
 * the mark.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Both values are in dp and are multiplied by the display density where they are used; at
     * density 2 the padding is 24 px and the underline is 6 px.
     */
    private static final int TAB_PADDING_DIPS = 12;
    private static final int INDICATOR_DIPS = 3;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;

    /**
     * Only one listener exists for the life of the view; setViewPager takes it off the old pager
     * before adding it to the new one, so an old pager stops moving this strip.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mTabStrip.select(position);
            View tab = mTabStrip.getChildAt(position);
            if (tab != null) {
                smoothScrollTo(tab.getLeft(), 0);
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the view's width, which evenly distributed
        // tabs need in order to share the space.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Takes effect on the next setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /**
     * Rebuilds the strip from the pager's adapter; call it again whenever the pages change.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // Clearing the old tabs first keeps a second call from adding a duplicate set.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        // An adapter with no pages leaves the strip without tabs, and onDraw then draws no
        // underline.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the width equally among the tabs; otherwise each tab is
            // as wide as its title plus padding.
            LinearLayout.LayoutParams lp = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mTabStrip.addView(tab, lp);
        }
        mTabStrip.select(viewPager.getCurrentItem());
    }

    private static class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        private TabColorizer mColorizer;
        private int mSelected;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, so drawing has to be turned back on or the
            // underline never appears.
            setWillNotDraw(false);
            mIndicatorHeight = (int) (INDICATOR_DIPS * getResources().getDisplayMetrics().density);
        }

        /**
         * Only the matching child is marked selected; an index past the last child leaves every
         * tab unselected.
         */
        void select(int position) {
            mSelected = position;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(mSelected);
            // With no colorizer there is no colour to use, so no underline is drawn.
            if (tab != null && mColorizer != null) {
                mPaint.setColor(mColorizer.getIndicatorColor(mSelected));
                // The rectangle runs from the tab's left edge to its right edge and covers the
                // bottom mIndicatorHeight pixels of the strip.
                canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mPaint);
            }
        }
    }
}
