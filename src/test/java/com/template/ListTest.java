/*
 * Drives ListActivity under Robolectric, each test from AppDriver.freshStart, so stored counters
 * and backend counts begin from the same data. The first test checks the tab strip and the order
 * of counts in each tab's grid. The second checks that an activity rebuilt by recreate still fills
 * its grid and opens the tapped post. The third checks that every tap counts a view, in the
 * APPCOUNTERS preferences and on the backend, and that every fourth tap opens the detail only
 * after a delay. The later tabs' grids are read only after a waitFor on their child count, since
 * the test allows them to be absent until their page is shown.
 */
package com.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.template.Activities.DetailActivity;
import com.template.Activities.ListActivity;
import com.template.Model.Data;
import com.template.Model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The tabbed grid and opening a post from it. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    /**
     * Returns, in adapter order, the text of the view with id label in each item.
     * findViewHolderForAdapterPosition gives null for a position with no bound view, so this works
     * only while every item is laid out, as with the 8, 5 and 6 items read here.
     */
    private static List<String> cells(RecyclerView grid, int label) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(label)).getText().toString());
        }
        return texts;
    }

    @Test
    public void tabsShowCountsAndRankingsHighestFirstWithoutZeroCounts() {
        ListActivity list = AppDriver.list().get();
        // The first child of the tabs view holds one view per tab, three here; the first is
        // selected on launch.
        ViewGroup strip = (ViewGroup) ((ViewGroup) list.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals(list.getString(R.string.tab1), ((TextView) strip.getChildAt(0)).getText().toString());
        assertTrue(strip.getChildAt(0).isSelected());
        RecyclerView recent = AppDriver.grid(list, 0);
        // In the first grid the top item shows 15.0k in textTitle1 and 32.0k in textTitle2. By
        // formatStat, counts of 10000 and more show as thousands with one decimal.
        assertEquals("15.0k", cells(recent, R.id.textTitle1).get(0));
        assertEquals("32.0k", cells(recent, R.id.textTitle2).get(0));
        assertEquals(8, recent.getAdapter().getItemCount());

        // A click on the second tab has to move the pager to page 1.
        strip.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
        AppDriver.waitFor(() -> AppDriver.grid(list, 1) != null && AppDriver.grid(list, 1).getChildCount() == 5);
        // The second tab lists 5 of the 8 posts by textTitle1, highest first. Counts under 10000,
        // such as 27, show as plain numbers.
        assertEquals(List.of("15.0k", "27", "8", "3", "1"), cells(AppDriver.grid(list, 1), R.id.textTitle1));

        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(2);
        // Setting the pager's page selects the matching tab, so the tab and the page stay in step
        // both ways.
        assertTrue(strip.getChildAt(2).isSelected());
        AppDriver.waitFor(() -> AppDriver.grid(list, 2) != null && AppDriver.grid(list, 2).getChildCount() == 6);
        // The third tab lists 6 posts, again highest first.
        assertEquals(List.of("32.0k", "980", "120", "45", "12", "7"), cells(AppDriver.grid(list, 2), R.id.textTitle1));
    }

    @Test
    public void aListThatAndroidRecreatesFillsItsGridAndOpensTheTappedPost() {
        ActivityController<ListActivity> controller = AppDriver.list();
        // recreate destroys the activity and builds it again, as on a configuration change. The
        // grid must refill without a new launch from the splash screen.
        controller.recreate();
        ListActivity list = controller.get();
        AppDriver.waitFor(() -> AppDriver.grid(list, 0) != null && AppDriver.grid(list, 0).getChildCount() > 0);
        AppDriver.grid(list, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The started intent carries the tapped position, 1, under "ITEM".
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("ITEM", -1));
    }

    @Test
    public void tapCountsAViewOpensTheDetailAndEveryFourthTapShowsTheAdFirst() {
        ListActivity list = AppDriver.list().get();
        RecyclerView recent = AppDriver.grid(list, 0);
        // The same item is tapped four times. The "list" counter in APPCOUNTERS reads 3, 2 and 1
        // after taps 1 to 3, and 4 again after tap 4.
        for (int tap = 1; tap <= 4; tap++) {
            recent.findViewHolderForAdapterPosition(1).itemView.performClick();
            if (tap == 4) {
                // On the fourth tap no activity starts at once. The detail starts only after a
                // later turn, which the waitFor below allows.
                assertNull(shadowOf(list).peekNextStartedActivity());
                assertEquals(4, list.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE).getInt("list", -1));
                AppDriver.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
            } else {
                assertEquals(4 - tap, list.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE).getInt("list", -1));
            }
            Intent detail = shadowOf(list).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(1, detail.getIntExtra("ITEM", -1));
            // The intent passes the whole post list under "DATA", and index 1 is the tapped post,
            // "Green".
            Post post = detail.<Post>getParcelableArrayListExtra("DATA").get(1);
            assertEquals("Green", post.getTitle());
            // The post's views start at 120 and each tap adds one before the detail opens, so tap
            // n sees 120 + n.
            assertEquals(120 + tap, post.getViews());
            // The lambda can't capture tap, which changes each round, so the expected count is
            // copied to a final local.
            final int views = 120 + tap;
            // Backend post "102" must reach the same count. The test waits because the request can
            // end after the detail has started.
            AppDriver.waitFor(() -> AppDriver.backendCount("102", "views") == views);
        }
        // After four taps the shared Data list holds 124, so the in-memory post and the backend
        // agree.
        assertEquals(124, Data.getInstance(list).getPosts().get(1).getViews());
    }
}
