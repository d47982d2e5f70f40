/*
 * Robolectric tests for how MainListActivity handles the back key. A first press only shows the
 * finish_button_toast. A second press shortly after opens a popup window, which the tests read as
 * the shadow application's latest popup through closeDialog. The first test runs with the default
 * settings and finishes the app from the popup. The second test empties banner_ad_unit_id, which
 * brings up a variant with a share button, and then checks the share, cancel and market buttons.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.lanvarel.hellomusic.hellomusic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BackKeyTest extends AppTestSupport {

    /**
     * Returns the latest popup the shadow application recorded, so it can be null before any popup
     * appears or a popup that has since been dismissed.
     */
    private PopupWindow closeDialog() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private boolean closeDialogShowing() {
        // The null check comes first because no popup exists before the second press.
        return closeDialog() != null && closeDialog().isShowing();
    }

    @Test
    public void aSecondPressWithinTwoSecondsOpensTheCloseDialogWithTheAdAndFinishCloses() throws Exception {
        MainListActivity activity = launch();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.finish_button_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(closeDialogShowing());

        activity.onBackPressed();
        View dialog = closeDialog().getContentView();
        assertTrue(closeDialogShowing());
        assertTrue(dialog.findViewById(R.id.btn_share) == null);
        // Runs 600 ms of posted work on the main looper before ad_layout is checked, so the test
        // sees the popup's visibility after that delayed work has run.
        idleFor(600);
        assertEquals(View.GONE, dialog.findViewById(R.id.ad_layout).getVisibility());

        dialog.findViewById(R.id.btn_finish).performClick();
        assertFalse(closeDialogShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnAdUnitTheDialogSharesAndCancelKeepsTheApp() throws Exception {
        // With an empty ad unit id, the popup has a btn_share, unlike in the first test where that
        // view is null.
        setting("banner_ad_unit_id", "");
        MainListActivity activity = launch();
        activity.onBackPressed();
        // Real time passes here, not idle looper time, so the two-second window lapses and the
        // next press again only shows a toast; that gives the two toasts counted below.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(closeDialogShowing());
        assertEquals(2, ShadowToast.shownToastCount());

        // This press comes right after the previous one, so it falls inside the window and opens
        // the popup.
        activity.onBackPressed();
        View dialog = closeDialog().getContentView();
        dialog.findViewById(R.id.btn_share).performClick();
        Intent share = chosen(activity);
        assertEquals("http://play.google.com/store/apps/details?id=com.lanvarel.hellomusic.hellomusic",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Two presses with 500 ms of idling between them reopen the popup for the cancel check.
        activity.onBackPressed();
        idleFor(500);
        activity.onBackPressed();
        closeDialog().getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(closeDialogShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // checkActivities(true) makes startActivity throw when nothing resolves the intent; the
        // market button must still close the popup without finishing the activity.
        shadowOf(app).checkActivities(true);
        closeDialog().getContentView().findViewById(R.id.btn_market).performClick();
        assertFalse(closeDialogShowing());
        assertFalse(activity.isFinishing());
    }
}
