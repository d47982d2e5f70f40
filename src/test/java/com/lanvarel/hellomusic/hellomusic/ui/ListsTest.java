/*
 * Robolectric tests for the BEST and NEW channel pages (pages 0 and 1). Both show the cards they
 * load from their youtube_ch setting. When a load fails, the page shows a copy saved from an
 * earlier launch. With no copy, it shows error_msg_toast instead, and the edit button still works.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvarel.hellomusic.hellomusic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class ListsTest extends AppTestSupport {

    /**
     * Reads the title text of one visible row of a card list.
     */
    private static String title(RecyclerView cards, int row) {
        return ((TextView) cards.getChildAt(row).findViewById(R.id.video_title)).getText().toString();
    }

    @Test
    public void bestAndNewShowTheirChannelListsAsCards() throws Exception {
        MainListActivity activity = launch();

        RecyclerView best = cards(activity, 0);
        RecyclerView fresh = cards(activity, 1);
        assertEquals(6, best.getAdapter().getItemCount());
        assertEquals("Morning Song for Piano", title(best, 0));
        assertEquals("First Snow Song", title(fresh, 0));
    }

    @Test
    public void aFailedLoadShowsTheCachedCopyElseTheErrorToast() throws Exception {
        // A second server on port 0, which takes any free port, serves the BEST list once so that
        // launch saves a copy. Stopping it makes the next launch's BEST load fail.
        StandInServer other = StandInServer.start(0);
        setting("youtube_ch1", other.baseUrl() + "list?type=best");
        cards(launch(), 0);
        other.stop();

        // NEW now points to a failing list type with no saved copy, which is what brings up the
        // error toast.
        setting("youtube_ch2", server.baseUrl() + "list?type=gone");
        MainListActivity activity = launch();
        RecyclerView best = cards(activity, 0);
        assertEquals(6, best.getAdapter().getItemCount());
        assertEquals("Morning Song for Piano", title(best, 0));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_msg_toast), ShadowToast.getTextOfLatestToast());

        // Clicking the edit button on the failed NEW page must still switch its label to
        // mylist_edit_text_2.
        TextView edit = view(page(activity, 1), R.id.btn_edit);
        click(edit, R.id.btn_edit);
        assertEquals(activity.getString(R.string.mylist_edit_text_2), edit.getText().toString());
    }
}
