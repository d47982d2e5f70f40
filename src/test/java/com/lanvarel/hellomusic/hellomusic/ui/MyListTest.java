/*
 * Robolectric tests for my list (page 2), which shows the playback queue held in
 * activity.mPlaybackQueueAdapter. addToMyList fills the queue by ticking BEST cards and pressing
 * OK. The tests then check edit mode with OK and cancel, drag and swipe through the list's
 * ItemTouchHelper callback, and the more menu's share. queueTitles gives the queue as
 * comma-separated titles for order checks.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvarel.hellomusic.hellomusic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class MyListTest extends AppTestSupport {

    /** Adds the BEST cards in these rows to my list the way a user does, and returns my list. */
    private static RecyclerView addToMyList(MainListActivity activity, int... rows) throws Exception {
        RecyclerView best = cards(activity, 0);
        for (int row : rows) click(best.getChildAt(row), R.id.select_bt_editcheckbox);
        click(page(activity, 0).getView(), R.id.btn_editok);
        // Idles 1500 ms so the queue update and my list's redraw are done before the list is
        // returned.
        idleFor(1500);
        return cards(activity, 2);
    }

    @Test
    public void myListShowsTheQueueAndOkRemovesTheSelectedInEditMode() throws Exception {
        MainListActivity activity = launch();
        RecyclerView myList = addToMyList(activity, 0, 1, 2);
        Fragment page = page(activity, 2);

        assertEquals("Morning Song for Piano,City Lights,Summer Song", queueTitles(activity));
        // Only the first card of my list is selected, the subtitle counts 3 items, and checkboxes
        // stay hidden outside edit mode.
        assertTrue(myList.getChildAt(0).isSelected());
        assertTrue(!myList.getChildAt(1).isSelected());
        assertEquals("3 in my list", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.GONE, myList.getChildAt(0).findViewById(R.id.select_bt_editcheckbox).getVisibility());

        click(page.getView(), R.id.btn_edit);
        // idleFor(0) lets the cards rebind, so their checkboxes show together with the
        // edit_setting_bak bar.
        idleFor(0);
        assertEquals(View.VISIBLE, view(page, R.id.edit_setting_bak).getVisibility());
        assertEquals(View.VISIBLE, myList.getChildAt(0).findViewById(R.id.select_bt_editcheckbox).getVisibility());
        // Ticking row 1 (City Lights) and pressing OK leaves only City Lights, so the subtitle
        // drops to 1 and the bar hides.
        click(myList.getChildAt(1), R.id.select_bt_editcheckbox);
        click(page.getView(), R.id.btn_editok);

        assertEquals("City Lights", queueTitles(activity));
        assertEquals("1 in my list", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.GONE, view(page, R.id.edit_setting_bak).getVisibility());
        idleFor(0);
        assertEquals(View.GONE, myList.getChildAt(0).findViewById(R.id.select_bt_editcheckbox).getVisibility());

        // On a my-list card, the title click also shows the no-browser toast, and the download
        // button opens the popup with btn_mp3.
        click(myList.getChildAt(0), R.id.video_title);
        assertEquals("Sorry, there is no web browser available", ShadowToast.getTextOfLatestToast());
        click(myList.getChildAt(0), R.id.select_bt_download);
        assertTrue(popup().findViewById(R.id.btn_mp3) != null);
    }

    @Test
    public void cancelKeepsTheQueueDragMovesSwipeRemovesAndMoreShares() throws Exception {
        MainListActivity activity = launch();
        RecyclerView myList = addToMyList(activity, 0, 1, 2);
        Fragment page = page(activity, 2);

        click(page.getView(), R.id.btn_edit);
        // Cancel keeps the three titles in order, clears the first item's selection and turns edit
        // mode off.
        click(page.getView(), R.id.btn_editcancel);
        assertEquals("Morning Song for Piano,City Lights,Summer Song", queueTitles(activity));
        assertEquals(View.GONE, view(page, R.id.edit_setting_bak).getVisibility());
        List<VideoItem> queue = activity.mPlaybackQueueAdapter.ExportPlayQueueData();
        assertTrue(!queue.get(0).isSelected() && !activity.mPlaybackQueueAdapter.Get_EditMode());

        // The ItemTouchHelper is the list's item decoration 0; its private mCallback is read by
        // reflection so drag and swipe run without touch events.
        ItemTouchHelper.Callback touch = ReflectionHelpers.getField(myList.getItemDecorationAt(0), "mCallback");
        // Moving position 0 to 2 gives City Lights, Summer Song, Morning Song; swiping position 1
        // then removes Summer Song.
        touch.onMove(myList, myList.findViewHolderForAdapterPosition(0), myList.findViewHolderForAdapterPosition(2));
        assertEquals("City Lights,Summer Song,Morning Song for Piano", queueTitles(activity));
        touch.onSwiped(myList.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals("City Lights,Morning Song for Piano", queueTitles(activity));

        // Lets the list rebind after the swipe, so row 0 is City Lights when its more menu is
        // used.
        idleFor(0);
        click(myList.getChildAt(0), R.id.video_options);
        clickMenuItem("Share");
        Intent share = chosen(activity);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("City Lights"));
        assertEquals("City Lights", ((TextView) myList.getChildAt(0).findViewById(R.id.video_title)).getText().toString());
    }
}
