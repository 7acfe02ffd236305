package com.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    @Test
    public void launchShowsAPostThenTheButtonLeadsThroughTheAdToTheList() {
        ActivityController<SplashActivity> splash = AppDriver.splash();
        ImageView image = splash.get().findViewById(R.id.splash_image);
        AppDriver.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        ActivityController<ListActivity> list = AppDriver.list();
        assertEquals(3, ((ViewPager) list.get().findViewById(R.id.pager)).getAdapter().getCount());
        assertNotNull(AppDriver.grid(list.get(), 0));
    }
}
