/*
 * Drives the site search tab end to end. Each test sets the tab layout and the ad_rate_2 setting,
 * launches the activity and submits a query. It then reports a watch-page navigation in the
 * results WebView and acts on the options dialog that appears. The tests check which options the
 * dialog offers and what each option does. They also check how the ad rate changes, and that
 * nothing is started when the activity is torn down right after a failed ad.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.lanvarel.hellomusic.hellomusic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SiteSearchTest extends AppTestSupport {

    /** Searches on the SEARCH tab, opens a watch page there and returns the options dialog's list. */
    private static ListView openWatchPage(MainListActivity activity, String videoId) {
        // Page 0 is the search page because every test here puts SEARCH first in main_tabs.
        Fragment page = page(activity, 0);
        ((SearchView) view(page, R.id.searchView)).setQuery("city lights", true);
        // The 600 ms wait before the URL check is longer than NoFill's 500 ms answer delay.
        idleFor(600);
        WebView web = view(page, R.id.videos_found);
        // The space in the query is percent-encoded, so "city lights" becomes city%20lights in the
        // results URL.
        assertEquals("https://m.youtube.com/results?search_query=city%20lights&app=m", shadowOf(web).getLastLoadedUrl());
        // Reporting a watch URL is what opens the options dialog. The trailing time parameter is
        // dropped: the first test shows the added entry is titled with the bare id.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://m.youtube.com/watch?v=" + videoId + "&t=5", false);
        // The list is read from the latest dialog, so it must be the options dialog opened by the
        // line above.
        return ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
    }

    private static String item(ListView options, int position) {
        // Adapter items are SideBar_ListData, and the label the tests compare is their mTitle.
        return ((SideBar_ListData) options.getAdapter().getItem(position)).mTitle;
    }

    @Test
    public void aWatchPageOffersAddShareAndDownloadAndAddFallsBackToTheId() throws Exception {
        setting("main_tabs", "SEARCH,MYLIST");
        CommonSharedPreferences.savePreferencesIntData(app, "settings", "ad_rate_2", 0);
        MainListActivity activity = launch();
        ListView options = openWatchPage(activity, "bst002bbbbb");

        // The normal version offers three options; the cover version in the last test offers only
        // two.
        assertEquals(3, options.getAdapter().getCount());
        assertEquals("Add to my list,Share,Download", item(options, 0) + "," + item(options, 1) + "," + item(options, 2));
        // Position 0 adds the video to the queue. Its entry is titled with the video id, and the
        // toast shows videodown_error_message3.
        options.performItemClick(null, 0, 0);
        waitFor(() -> activity.mPlaybackQueueAdapter.getItemCount() == 1);
        assertEquals("bst002bbbbb", activity.mPlaybackQueueAdapter.ExportPlayQueueData().get(0).getTitle());
        assertEquals(activity.getString(R.string.videodown_error_message3), ShadowToast.getTextOfLatestToast());
        // After 1500 ms the snackbar's action is clicked, and it switches the pager to page 1, the
        // My list tab.
        idleFor(1500);
        ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        assertEquals(1, activity.pager.getCurrentItem());

        // A fresh dialog is opened for each remaining option, so the watch page is reported again.
        openWatchPage(activity, "bst002bbbbb").performItemClick(null, 1, 1);
        // Share hands the chooser a text that contains the short share link built from the id.
        assertTrue(chosen(activity).getStringExtra(Intent.EXTRA_TEXT).contains("https://youtu.be/bst002bbbbb"));

        openWatchPage(activity, "bst002bbbbb").performItemClick(null, 2, 2);
        // The add step's toast was the first, so a count of 2 means download has shown its own
        // toast before the popup with the mp3 button.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(popup().findViewById(R.id.btn_mp3) != null);
    }

    @Test
    public void leavingWithinASecondOfAFailedAdOpensNoPopup() throws Exception {
        setting("main_tabs", "SEARCH,MYLIST");
        // A rate of 100 leads to an ad attempt, and InterstitialAd here never fills.
        CommonSharedPreferences.savePreferencesIntData(app, "settings", "ad_rate_2", 100);
        ActivityController<MainListActivity> controller = Robolectric.buildActivity(MainListActivity.class).setup();
        ((SearchView) view(page(controller.get(), 0), R.id.searchView)).setQuery("city lights", true);
        idleFor(600);
        // Clears the splash and any other earlier starts, so only an activity started after
        // teardown could be seen below.
        shadowOf(controller.get()).clearNextStartedActivities();
        // The activity is torn down right after the failed ad; 1000 ms then pass, and nothing may
        // be started in that time.
        controller.pause().stop().destroy();
        idleFor(1000);

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void theCoverVersionOnlyOpensOnYouTubeAndAShownAdLowersTheAdRate() throws Exception {
        setting("main_tabs", "SEARCH,MYLIST");
        // A cover_ prefix followed by the app's own version name selects the cover version.
        setting("cover_ver", "cover_" + Util.getVersionName(app));
        CommonSharedPreferences.savePreferencesIntData(app, "settings", "ad_rate_2", 100);
        MainListActivity activity = launch();
        ListView options = openWatchPage(activity, "new004jjjjj");
        // The rate of 100 drops to 90 once the ad path has run on the watch page.
        assertEquals(90, CommonSharedPreferences.getPreferencesIntData(app, "settings", "ad_rate_2"));

        assertEquals(2, options.getAdapter().getCount());
        shadowOf(activity).clearNextStartedActivities();
        // Position 1 of the two options opens the watch page outside the app, without the time
        // parameter in the URL.
        options.performItemClick(null, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://m.youtube.com/watch?v=new004jjjjj", open.getDataString());
    }
}
