/*
 * Starts the main screen and checks its first state: the application class, a five-page main
 * pager, and a four-tab home strip with the tab at index 1 selected and labelled with the
 * gymnasium string. Once the home page reports it has loaded, it checks that the province list is
 * not empty.
 */
package com.quavitix.jubajia.ui.home;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.TestApp;
import com.quavitix.jubajia.application.BaseApplication;
import com.quavitix.jubajia.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheLauncherWithHomeTabsAndProvinces() {
        MainActivity activity = TestApp.startMain().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.vp_main)).getAdapter().getCount());
        TabLayout homeTabs = activity.findViewById(R.id.action_bar_title);
        assertEquals(4, homeTabs.getTabCount());
        assertEquals(1, homeTabs.getSelectedTabPosition());
        assertEquals(activity.getString(R.string.gymnasium), homeTabs.getTabAt(1).getText().toString());
        // The province list is filled by the home page's load, so its size is checked only after
        // isIsLoaded turns true.
        TestApp.waitFor(HomeFragment::isIsLoaded);
        assertTrue(HomeFragment.options1Items.size() > 0);
    }
}
