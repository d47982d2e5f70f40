/*
 * Robolectric tests for the download popup that works through the download APIs, opened from the
 * more menu of the first BEST card (id bst001aaaaa). For mp3, the popup saves the server's file
 * under the card title into Util.GetDownLoadFilePath(). It falls back to mp3_api_2 when mp3_api
 * fails, and asks whether to play or download again when the file already exists. For mp4, it
 * lists formats from the video APIs, or shows a store entry when the API setting holds no address.
 * The @Before method grants storage permissions and installs audio and video viewers, so chosen()
 * can find the play intents. openDownloadDialog stores the launched activity in the field, and
 * later assertions read its strings and shadow.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvarel.hellomusic.hellomusic.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

public class DownloadApiTest extends AppTestSupport {

    private MainListActivity activity;

    @Before
    public void allowDownloads() throws Exception {
        // Grants the permissions to every test up front; the permission test revokes them again.
        shadowOf(app).grantPermissions(MainListActivity.PERMISSIONS);
        installHandler(Intent.ACTION_VIEW, "audio/*");
        installHandler(Intent.ACTION_VIEW, "video/*");
    }

    /** Opens the download dialog from the more menu of the first BEST card. */
    private View openDownloadDialog() throws Exception {
        activity = launch();
        click(cards(activity, 0).getChildAt(0), R.id.video_options);
        clickMenuItem("Download");
        // Cleared after the menu click, so the next started activity is one caused by the popup's
        // buttons.
        shadowOf(activity).clearNextStartedActivities();
        return popup();
    }

    private static File downloaded(String name) {
        // Resolves a name inside the download folder, where the tests expect saved files to
        // appear.
        return new File(Util.GetDownLoadFilePath(), name);
    }

    private static androidx.appcompat.app.AlertDialog question() {
        // The prompt shown for an existing file is expected to be an AppCompat AlertDialog and the
        // latest dialog.
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        question().getButton(button).performClick();
        // idleFor(0) runs the work the button posted, such as opening the play chooser, before the
        // test asserts on it.
        idleFor(0);
    }

    @Test
    public void mp3DownloadsTheServersFileThenOffersToPlayIt() throws Exception {
        click(openDownloadDialog(), R.id.btn_mp3);
        // The download ends off the main thread, so the test polls until the finish toast appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.download_finish_ok), ShadowToast.getTextOfLatestToast());
        // The bytes served at the mp3 path for bst001aaaaa are the reference; the saved file is
        // named after the card title plus ".mp3".
        byte[] sent = IOUtils.toByteArray(new URL(server.baseUrl() + "mp3/bst001aaaaa"));
        assertArrayEquals(sent, FileUtils.readFileToByteArray(downloaded("Morning Song for Piano.mp3")));
        Intent play = chosen(activity);
        assertEquals("audio/*", play.getType());
        // The play intent uses the file provider URI of the saved file, with spaces encoded as
        // %20.
        assertEquals("content://com.lanvarel.hellomusic.hellomusic.fileprovider/external/Music/HelloMusic/Morning%20Song%20for%20Piano.mp3",
                play.getDataString());
    }

    @Test
    public void mp3FallsBackToTheSecondApiAndAnExistingFileAsksToPlayOrDownloadAgain() throws Exception {
        // mp3_api points to a path that fails, so the finish_ok toast and the non-empty file show
        // the second API was used.
        setting("mp3_api", server.baseUrl() + "gone/");
        View dialog = openDownloadDialog();
        click(dialog, R.id.btn_mp3);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.download_finish_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(downloaded("Morning Song for Piano.mp3").length() > 0);
        // Cleared so that chosen() below sees only the play intent caused by the negative answer.
        shadowOf(activity).clearNextStartedActivities();

        click(dialog, R.id.btn_mp3);
        // The file now exists, so the click asks the download_message question instead of
        // downloading.
        assertEquals(activity.getString(R.string.download_message), ((TextView) question().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("audio/*", chosen(activity).getType());

        // Overwriting with three bytes lets the positive answer prove a fresh download: the file
        // must grow past 1000 bytes. The second toast is awaited because the first one came from
        // the earlier download.
        FileUtils.writeStringToFile(downloaded("Morning Song for Piano.mp3"), "old", "UTF-8");
        click(dialog, R.id.btn_mp3);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(downloaded("Morning Song for Piano.mp3").length() > 1000);
    }

    @Test
    public void anMp3ReplyCutOffIsAnErrorAndOneWithoutALengthIsComplete() throws Exception {
        // A 6000-byte body of 'm'. mediaServer(body, true) serves the reply the test name calls
        // cut off. mp3_api_2 points to a failing path, so no fallback can rescue the download, and
        // the toast must be download_finish_error.
        byte[] body = new byte[6000];
        java.util.Arrays.fill(body, (byte) 'm');
        setting("mp3_api", mediaServer(body, true));
        setting("mp3_api_2", server.baseUrl() + "gone/");
        View dialog = openDownloadDialog();
        click(dialog, R.id.btn_mp3);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.download_finish_error), ShadowToast.getTextOfLatestToast());

        // This reply has no length. The click meets the existing-file prompt, so the positive
        // answer starts the download. All 6000 bytes must be saved, and the toast count of 2
        // includes the earlier error toast.
        setting("mp3_api", mediaServer(body, false));
        click(dialog, R.id.btn_mp3);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.download_finish_ok), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(body, FileUtils.readFileToByteArray(downloaded("Morning Song for Piano.mp3")));
    }

    @Test
    public void showingADownloadDialogAgainClosesIt() throws Exception {
        activity = launch();
        VideoItem item = new VideoItem();
        item.setId("bst001aaaaa");
        // Built directly, without the menu, to show that calling showSelectDlg_All while its popup
        // is showing closes it.
        PopupPlayerSelecter api = new PopupPlayerSelecter(activity);
        api.showSelectDlg_All(item);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        api.showSelectDlg_All(item);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // PopupPlayerSelecter_Web follows the same rule: the second call dismisses the popup the
        // first call opened.
        PopupPlayerSelecter_Web web = new PopupPlayerSelecter_Web(activity);
        web.showSelectDlg_All(item);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        web.showSelectDlg_All(item);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void withoutStoragePermissionMp3AsksForIt() throws Exception {
        // Overrides the grant from @Before, so mp3 must request PERMISSIONS and leave the download
        // folder empty.
        shadowOf(app).denyPermissions(MainListActivity.PERMISSIONS);
        click(openDownloadDialog(), R.id.btn_mp3);

        assertArrayEquals(MainListActivity.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, Util.GetDownLoadFilePath().list().length);
    }

    @Test
    public void mp4ListsTheFormatsAndOpensTheChosenOneOrAsksForAnExistingFile() throws Exception {
        // The first video API fails, so the two formats come from video_api_2.
        setting("video_api", server.baseUrl() + "gone/");
        setting("video_api_2", server.baseUrl() + "formats2/");
        View dialog = openDownloadDialog();
        click(dialog, R.id.btn_mp4);
        ListView formats = dialog.findViewById(R.id.list_dialog);
        // The formats arrive asynchronously, so the test waits until the list has an adapter.
        waitFor(() -> formats.getAdapter() != null);

        assertEquals(2, formats.getAdapter().getCount());
        assertTrue(formats.getAdapter().getItem(1).toString().startsWith("mp4 720p    Filesize : "));
        // No mp4 file exists yet, so choosing row 1 opens the server's media URL for 720p with
        // type video/mp4.
        formats.performItemClick(null, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/mp4", open.getType());
        assertEquals(server.baseUrl() + "media/bst001aaaaa.mp4?quality=720p", open.getDataString());

        FileUtils.writeStringToFile(downloaded("bst001aaaaa.mp4"), "video", "UTF-8");
        formats.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("video/*", chosen(activity).getType());
    }

    @Test
    public void aVideoApiWithoutAnAddressShowsTheStoreEntry() throws Exception {
        // A video_api without an address is shown as list_text. The entry "Player||<url>" is split
        // into a label and a store link, and clicking it opens that link in the store package.
        setting("video_api", "Get the player app");
        setting("video_api_2", "Player||https://play.google.com/store/apps/details?id=org.example.player");
        View dialog = openDownloadDialog();
        click(dialog, R.id.btn_mp4);
        ListView entries = dialog.findViewById(R.id.list_dialog);

        assertEquals("Get the player app", ((TextView) dialog.findViewById(R.id.list_text)).getText().toString());
        assertEquals("Player", entries.getAdapter().getItem(0));
        entries.performItemClick(null, 0, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=org.example.player", store.getDataString());
    }
}
