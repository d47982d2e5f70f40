/*
 * Robolectric tests for the buttons on a list card, mostly the first BEST card (cards(activity,
 * 0)). A title or thumbnail click starts a web search for the card's title. The info button shows
 * a dialog with the title and description. The more menu shares the video link with the store
 * link, or opens a download popup whose form depends on video_api. A cover version of the app
 * hides the more and download buttons.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvarel.hellomusic.hellomusic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CardActionsTest extends AppTestSupport {

    @Test
    public void titleSearchesTheWebInfoShowsTheDescriptionAndMoreShares() throws Exception {
        MainListActivity activity = launch();
        View card = cards(activity, 0).getChildAt(0);
        // Clears the activities started during launch, so getNextStartedActivity below returns the
        // search intent.
        shadowOf(activity).clearNextStartedActivities();

        click(card, R.id.video_title);
        // No handler for web search is installed yet, so the title click shows the no-browser
        // toast instead of starting an activity.
        assertEquals("Sorry, there is no web browser available", ShadowToast.getTextOfLatestToast());
        // After a handler for ACTION_WEB_SEARCH is registered, the thumbnail click starts the
        // search with the card title as SearchManager.QUERY.
        installHandler(Intent.ACTION_WEB_SEARCH, null);
        click(card, R.id.video_thumbnail);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Morning Song for Piano", search.getStringExtra(SearchManager.QUERY));

        // select_bt_share opens the info dialog rather than sharing; btn_noshow dismisses it.
        click(card, R.id.select_bt_share);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Morning Song for Piano", ((TextView) info.findViewById(R.id.dlg_title)).getText().toString());
        assertEquals("A calm piano song to start the day.", ((TextView) info.findViewById(R.id.text_info)).getText().toString());
        info.findViewById(R.id.btn_noshow).performClick();
        assertTrue(!info.isShowing());

        click(card, R.id.video_options);
        clickMenuItem("Share");
        Intent share = chosen(activity);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text carries both the short video link built from the card id and the store
        // link of the app.
        assertTrue(text, text.contains("YouTube: https://youtu.be/bst001aaaaa"));
        assertTrue(text, text.contains("http://play.google.com/store/apps/details?id=com.lanvarel.hellomusic.hellomusic"));
    }

    @Test
    public void moreMenuDownloadOpensTheApiOrTheWebDownloadDialog() throws Exception {
        MainListActivity activity = launch();
        View card = cards(activity, 0).getChildAt(0);
        click(card, R.id.video_options);
        clickMenuItem("Download");
        View api = popup();
        assertTrue(api.findViewById(R.id.list_dialog) instanceof android.widget.ListView);

        // The same card is used again without relaunching, so the empty video_api is expected to
        // switch the popup from the ListView form to the WebView form at the next click.
        setting("video_api", "");
        click(card, R.id.video_options);
        clickMenuItem("Download");
        View web = popup();
        assertTrue(web.findViewById(R.id.list_dialog) instanceof android.webkit.WebView);
    }

    @Test
    public void theCoverVersionHidesTheMoreAndDownloadButtons() throws Exception {
        // A cover_ver equal to "cover_" plus the running version name marks this build as the
        // cover version.
        setting("cover_ver", "cover_" + Util.getVersionName(app));
        MainListActivity activity = launch();
        RecyclerView best = cards(activity, 0);
        assertEquals(View.GONE, best.getChildAt(0).findViewById(R.id.video_options).getVisibility());

        // Adding the first BEST card through its checkbox and OK gives my list (page 2) a card
        // whose download button can be checked.
        click(best.getChildAt(0), R.id.select_bt_editcheckbox);
        click(page(activity, 0).getView(), R.id.btn_editok);
        RecyclerView myList = cards(activity, 2);
        assertEquals(View.GONE, myList.getChildAt(0).findViewById(R.id.select_bt_download).getVisibility());
    }
}
