/*
 * Robolectric tests for the WebView form of the download popup, used when video_api is empty. It
 * is opened from the fourth NEW card, id new004jjjjj. The mp4 and mp3 buttons load the download
 * site's page for that id. A link handed to the WebViewClient's shouldOverrideUrlLoading is saved
 * as "<id>.mp3" in the download folder, followed by a finish toast and a play chooser. A reply cut
 * off early ends in videodown_error_message2.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lanvarel.hellomusic.hellomusic.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadWebTest extends AppTestSupport {

    private MainListActivity activity;

    /** Opens the download dialog from the more menu of the fourth NEW card. */
    private View openDownloadDialog() throws Exception {
        // Permissions are granted inside the helper, since this class has no @Before method.
        shadowOf(app).grantPermissions(MainListActivity.PERMISSIONS);
        setting("video_api", "");
        activity = launch();
        // Row 3 of page 1 is the fourth NEW card, so every URL below ends with new004jjjjj.
        click(cards(activity, 1).getChildAt(3), R.id.video_options);
        clickMenuItem("Download");
        return popup();
    }

    @Test
    public void theDownloadSitesLinkSavesTheFileThenOffersToPlayIt() throws Exception {
        installHandler(Intent.ACTION_VIEW, "audio/*");
        View dialog = openDownloadDialog();
        WebView site = dialog.findViewById(R.id.list_dialog);

        click(dialog, R.id.btn_mp4);
        // Each button loads the site path for its format followed by the card id.
        assertEquals(server.baseUrl() + "site/mp4/new004jjjjj", shadowOf(site).getLastLoadedUrl());
        click(dialog, R.id.btn_mp3);
        String page = shadowOf(site).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "site/mp3/new004jjjjj", page);

        // The shadow WebView does not follow links, so the test reads the first href on the mp3
        // page and passes it to the client, as a tap would.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(IOUtils.toString(new URL(page), "UTF-8"));
        assertTrue(link.find());
        shadowOf(site).getWebViewClient().shouldOverrideUrlLoading(site, link.group(1));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // Only the prefix is compared, because the toast adds more text after
        // videodown_finish_message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.videodown_finish_message)));
        File file = new File(Util.GetDownLoadFilePath(), "new004jjjjj.mp3");
        // The saved file is named by the card id, not the title, and holds exactly the bytes the
        // link serves.
        assertArrayEquals(IOUtils.toByteArray(new URL(link.group(1))), FileUtils.readFileToByteArray(file));
        assertEquals("audio/*", chosen(activity).getType());
    }

    @Test
    public void aFileReplyCutOffIsAnError() throws Exception {
        // The cut-off reply is served under a base address set as fileurl; the overridden link is
        // that base plus the id and ".mp3".
        String files = mediaServer(new byte[6000], true);
        setting("fileurl", files);
        View dialog = openDownloadDialog();
        WebView site = dialog.findViewById(R.id.list_dialog);
        click(dialog, R.id.btn_mp3);
        shadowOf(site).getWebViewClient().shouldOverrideUrlLoading(site, files + "new004jjjjj.mp3");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.videodown_error_message2), ShadowToast.getTextOfLatestToast());
    }
}
