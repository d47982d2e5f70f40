/*
 * Checks which tabs the main activity opens by default and under a site layout setting, and that
 * the splash it starts finishes itself at five seconds.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.lanvarel.hellomusic.hellomusic.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestSupport {

    private static String tabs(MainListActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        // Joins the tab titles with commas and no spaces, the form the assertions compare against.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i > 0 ? "," : "").append(tabs.getTabAt(i).getText());
        return titles.toString();
    }

    @Test
    public void opensTheListedTabsWithTheSplashThatClosesItself() {
        MainListActivity activity = launch();

        assertEquals("Best,New,My list,YouTube search", tabs(activity));
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());

        SplashScreenActivity splashScreen = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        // At 4900 ms the splash is still open. Another 200 ms, 5100 ms in all, passes its 5 s
        // close.
        idleFor(4900);
        assertFalse(splashScreen.isFinishing());
        idleFor(200);
        assertTrue(splashScreen.isFinishing());
    }

    @Test
    public void siteLayoutShowsTheSiteSearchAndMyList() {
        // main_tabs lists the tabs in order, so SEARCH becomes page 0 and MYLIST becomes page 1.
        setting("main_tabs", "SEARCH,MYLIST");
        MainListActivity activity = launch();

        assertEquals("Search,My list", tabs(activity));
        assertTrue(page(activity, 0) instanceof SampleSearchFragment_Site);
        assertTrue(page(activity, 1) instanceof SampleMyListFragment);
    }
}
