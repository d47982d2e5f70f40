/*
 * Robolectric tests of edit mode on the list pages and of adding checked cards to the play queue,
 * built on AppTestSupport's launch, page and click helpers. The first test goes through the
 * checkboxes, OK, the progress dialog and the snackbar in that order, then follows the snackbar
 * action to the queue page. The second toggles edit mode on a list page and checks that nothing
 * reaches the queue.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvarel.hellomusic.hellomusic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class AddToMyListTest extends AppTestSupport {

    @Test
    public void okAddsTheCheckedCardsToMyListAndTheSnackbarOpensIt() throws Exception {
        MainListActivity activity = launch();
        RecyclerView best = cards(activity, 0);
        Fragment bestPage = page(activity, 0);
        View bar = view(bestPage, R.id.edit_setting_bak);

        // Checking a single card is enough to show the edit bar, without pressing the edit button.
        click(best.getChildAt(1), R.id.select_bt_editcheckbox);
        click(best.getChildAt(3), R.id.select_bt_editcheckbox);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Rows 1 and 3 were checked, and their titles are what the queue shows below, in list
        // order.
        click(bestPage.getView(), R.id.btn_editok);

        // The progress dialog is already showing right after OK.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(View.GONE, bar.getVisibility());
        List<VideoItem> queue = activity.mPlaybackQueueAdapter.ExportPlayQueueData();
        assertEquals("City Lights,Rainy Window", queueTitles(activity));
        // The first added entry is marked as current, the second is not.
        assertTrue(queue.get(0).isSelected_List());
        assertFalse(queue.get(1).isSelected_List());
        assertFalse(((CheckBox) best.getChildAt(1).findViewById(R.id.select_bt_editcheckbox)).isChecked());

        // Moves the main looper's clock forward by 1500 ms so the dialog's delayed close and the
        // snackbar both run.
        idleFor(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TextView snack = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.youtube_list_click_item_snack), snack.getText().toString());
        ((View) activity.findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        // In the shipped tab order, page 2 is the queue page where the snackbar action leads.
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals("City Lights", ((TextView) cards(activity, 2).getChildAt(0).findViewById(R.id.video_title)).getText().toString());
    }

    @Test
    public void editSelectsAllOrNoneAndCancelClearsTheSelection() throws Exception {
        MainListActivity activity = launch();
        // Page 1 is another list page; the queue must stay empty while it is edited.
        RecyclerView fresh = cards(activity, 1);
        Fragment page = page(activity, 1);
        Button edit = view(page, R.id.btn_edit);
        View bar = view(page, R.id.edit_setting_bak);

        click(page.getView(), R.id.btn_edit);
        assertEquals(activity.getString(R.string.mylist_edit_text_4), edit.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Entering edit mode checks every card, here seen on row 5.
        assertTrue(((CheckBox) fresh.getChildAt(5).findViewById(R.id.select_bt_editcheckbox)).isChecked());

        click(page.getView(), R.id.btn_edit);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(((CheckBox) fresh.getChildAt(5).findViewById(R.id.select_bt_editcheckbox)).isChecked());

        // A card checked by hand is cleared again by cancel.
        click(fresh.getChildAt(2), R.id.select_bt_editcheckbox);
        click(page.getView(), R.id.btn_editcancel);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(((CheckBox) fresh.getChildAt(2).findViewById(R.id.select_bt_editcheckbox)).isChecked());
        // Neither toggling nor cancelling adds anything to the queue.
        assertEquals(0, activity.mPlaybackQueueAdapter.getItemCount());
    }
}
