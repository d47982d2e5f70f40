/*
 * Robolectric tests for the search page (page 3). A query submitted through the SearchView fills
 * the videos_found list. The next page loads when the list's scroll listener reports an idle
 * state, until the server has no more. A title click puts the result at the head of the playback
 * queue, and ticking plus OK adds ticked results the same way. Each test stores ad_rate_2 in the
 * "settings" preferences before launch. The ad test uses 100 and expects the web popup ad; the
 * others use 0.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.webbanner.PopupAdActivity_Web;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SearchTest extends AppTestSupport {

    /**
     * Passing true as the submit flag runs the search at once; the result list view is returned
     * for the test to watch.
     */
    private static ListView search(Fragment page, String query) {
        ((SearchView) view(page, R.id.searchView)).setQuery(query, true);
        return view(page, R.id.videos_found);
    }

    private static String title(ListView results, int row) {
        return ((TextView) results.getChildAt(row).findViewById(R.id.video_title)).getText().toString();
    }

    @Test
    public void resultsFillPageByPageAndGoToMyList() throws Exception {
        CommonSharedPreferences.savePreferencesIntData(app, "settings", "ad_rate_2", 0);
        MainListActivity activity = launch();
        Fragment page = page(activity, 3);
        ListView results = search(page, "song");
        // The first page brings five rows; the rows appear asynchronously, so the test polls.
        waitFor(() -> results.getChildCount() == 5);
        assertEquals("Morning Song for Piano", title(results, 0));

        // The list's scroll listener is a private field read by reflection. Reporting
        // SCROLL_STATE_IDLE asks for the next page, so the adapter count goes from 5 to 6 and then
        // the sixth row is laid out.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(results, "mOnScrollListener");
        scroll.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> results.getAdapter().getCount() == 6);
        waitFor(() -> results.getChildCount() == 6);
        assertEquals("Late Night Song", title(results, 5));

        // The queue was empty, so clicking the sixth result's title puts Late Night Song at
        // position 0.
        click(results.getChildAt(5), R.id.video_title);
        assertEquals("Late Night Song", activity.mPlaybackQueueAdapter.ExportPlayQueueData().get(0).getTitle());

        // Ticking a result shows the edit_setting_bak bar; OK puts Morning Song for Piano at the
        // head, beside Late Night Song, for two items.
        click(results.getChildAt(0), R.id.select_bt_editcheckbox);
        assertEquals(View.VISIBLE, view(page, R.id.edit_setting_bak).getVisibility());
        click(page.getView(), R.id.btn_editok);
        assertEquals("Morning Song for Piano", activity.mPlaybackQueueAdapter.ExportPlayQueueData().get(0).getTitle());
        assertEquals(2, activity.mPlaybackQueueAdapter.getItemCount());

        click(results.getChildAt(2), R.id.video_options);
        clickMenuItem("Share");
        // Row 2 is the result with id bst005eeeee, and its share text holds that short link.
        assertTrue(chosen(activity).getStringExtra(Intent.EXTRA_TEXT).contains("https://youtu.be/bst005eeeee"));
        click(results.getChildAt(2), R.id.video_options);
        clickMenuItem("Download");
        assertTrue(popup().findViewById(R.id.btn_mp3) != null);
    }

    @Test
    public void theListCanBeLaidOutWhileAPageIsUnderWay() throws Exception {
        CommonSharedPreferences.savePreferencesIntData(app, "settings", "ad_rate_2", 0);
        // This test checks that a layout pass while the next page is loading works and the list
        // still reaches six rows.
        ListView results = search(page(launch(), 3), "song");
        waitFor(() -> results.getChildCount() == 5);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(results, "mOnScrollListener");
        scroll.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Real time passes so the page request is under way when the list is laid out one pixel
        // shorter, which forces a new layout.
        Thread.sleep(1000);
        results.layout(0, 0, results.getWidth(), results.getHeight() - 1);

        waitFor(() -> results.getChildCount() == 6);
    }

    @Test
    public void aFailedInterstitialBringsTheWebPopupAdAndTheSearchStillRuns() throws Exception {
        // A rate of 100 takes the ad path. Per the test name, the interstitial fails, and the web
        // popup ad is expected instead.
        CommonSharedPreferences.savePreferencesIntData(app, "settings", "ad_rate_2", 100);
        MainListActivity activity = launch();
        shadowOf(activity).clearNextStartedActivities();
        ListView results = search(page(activity, 3), "lights");

        // Nothing is started within the first 500 ms; after another 1000 ms, PopupAdActivity_Web
        // starts with the server's ad/popup address.
        idleFor(500);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(1000);
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupAdActivity_Web.class.getName(), ad.getComponent().getClassName());
        assertEquals(server.baseUrl() + "ad/popup", ad.getStringExtra("popup_url"));
        // The search for "lights" still completes, with two results.
        waitFor(() -> results.getChildCount() == 2);
        assertEquals("City Lights", title(results, 0));
    }

    @Test
    public void aFailedSearchShowsTheSearchErrorAndScrollingAtTheEndFetchesNothingMore() throws Exception {
        CommonSharedPreferences.savePreferencesIntData(app, "settings", "ad_rate_2", 0);
        MainListActivity activity = launch();
        // "guitar" gives only two results, so an idle scroll followed by 300 ms and an idle pass
        // must leave the count at 2.
        ListView results = search(page(activity, 3), "guitar");
        waitFor(() -> results.getChildCount() == 2);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(results, "mOnScrollListener");
        scroll.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Thread.sleep(300);
        idleFor(0);
        assertEquals(2, results.getAdapter().getCount());

        // The search API now points to a missing path. A new search shows search_error and must
        // empty the list that still held the guitar results.
        setting("youtube_api_url", server.baseUrl() + "missing/");
        search(page(activity, 3), "song");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
        assertTrue(results.getAdapter().isEmpty());
    }
}
