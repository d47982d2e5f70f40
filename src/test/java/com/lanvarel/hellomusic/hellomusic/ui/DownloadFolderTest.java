/*
 * Robolectric tests for Activity_DownLoadFolder. The main menu opens it, and its grid lists the
 * media files of Util.GetDownLoadFilePath(); choosing a file plays it through a chooser with a
 * file provider URI. The first test also checks that the ad bar's child is gone after 500 ms. It
 * then checks that destroying the activity ends the Timer thread the activity started. The second
 * test replaces the folder with a plain file and expects an empty grid.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lanvarel.hellomusic.hellomusic.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Set;

public class DownloadFolderTest extends AppTestSupport {

    @Test
    public void theMenuOpensTheFolderWhoseFilesOpenInAPlayer() throws Exception {
        installHandler(Intent.ACTION_VIEW, "video/*");
        // Writes two files, but only the .mp4 is expected in the grid, so the .txt must be left
        // out.
        for (String name : new String[] {"Summer Song.mp4", "notes.txt"}) {
            FileUtils.writeStringToFile(new File(Util.GetDownLoadFilePath(), name), "data", "UTF-8");
        }
        MainListActivity main = launch();
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_DownLoadFolder.class.getName(), open.getComponent().getClassName());

        // Snapshots the live threads before the activity starts, so the timer thread it creates
        // can be found later by difference.
        Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
        // Builds the folder activity from the same intent the main activity started.
        ActivityController<Activity_DownLoadFolder> controller = Robolectric.buildActivity(Activity_DownLoadFolder.class, open).setup();
        Activity_DownLoadFolder folder = controller.get();
        GridView grid = folder.findViewById(R.id.list_dialog);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Summer Song.mp4", grid.getAdapter().getItem(0));
        grid.performItemClick(null, 0, 0);
        Intent play = chosen(folder);
        assertEquals("video/*", play.getType());
        assertEquals("content://com.lanvarel.hellomusic.hellomusic.fileprovider/external/Music/HelloMusic/Summer%20Song.mp4",
                play.getDataString());

        LinearLayout adBar = folder.findViewById(R.id.adView);
        // The ad bar holds one child at first and none after 500 ms of idling.
        assertEquals(1, adBar.getChildCount());
        idleFor(500);
        assertEquals(0, adBar.getChildCount());

        // java.util.Timer names its threads "Timer-" plus a number; the one absent from the
        // snapshot belongs to this activity.
        Thread refreshTimer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !threadsBefore.contains(t)).findFirst().get();
        // After the full teardown, the thread must end within 5 seconds, so destroy has to stop
        // the timer.
        controller.pause().stop().destroy();
        refreshTimer.join(5000);
        assertFalse(refreshTimer.isAlive());
    }

    @Test
    public void aFolderThatCannotBeListedOpensEmpty() throws Exception {
        File folder = Util.GetDownLoadFilePath();
        // Replacing the folder with a regular file at the same path makes File.list return null;
        // the activity must still open with an empty grid.
        folder.delete();
        FileUtils.writeStringToFile(folder, "not a folder", "UTF-8");
        try {
            GridView grid = Robolectric.buildActivity(Activity_DownLoadFolder.class).setup().get().findViewById(R.id.list_dialog);
            assertEquals(0, grid.getAdapter().getCount());
        } finally {
            // The finally block deletes the file so the path is free for other tests.
            folder.delete();
        }
    }
}
