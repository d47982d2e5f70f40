/*
 * Delivers pushes to the app's notification extender service the way NotificationExtenderService
 * expects them: an intent with title, alert and JSON additionalData. Each test then checks what
 * reached the notification manager. The default time zone is shifted so the local clock reads a
 * chosen hour, because whether an automatic push shows depends on that hour. The zone is restored
 * after every test.
 */
package com.lanvarel.hellomusic.hellomusic.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanvarel.hellomusic.hellomusic.ui.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.TimeZone;

public class PushTest extends AppTestSupport {

    /**
     * Captured when JUnit creates the instance for a test, before clockReads moves the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /** Picks the default time zone in which the clock now reads this hour. */
    private static void clockReads(int hour) {
        // The result is always in -12..11. Example: for hour 12 at 20 UTC, (12 - 20 + 36) % 24 -
        // 12 = -8, and 20 - 8 reads 12. For hour 3 at 20 UTC the offset is +7, and 27 wraps to 3.
        int offset = ((hour - Instant.now().atZone(ZoneOffset.UTC).getHour() + 36) % 24) - 12;
        // %+03d gives a sign and two digits, so -8 becomes GMT-08:00 and 7 becomes GMT+07:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private ShadowNotificationManager deliver(String data) throws Exception {
        Intent push = new Intent(app, NotificationExtenderBareBonesExample.class)
                .putExtra("title", "HelloMusic").putExtra("alert", "Something new").putExtra("additionalData", data);
        Robolectric.buildService(NotificationExtenderBareBonesExample.class, push).create().startCommand(0, 1);
        // The real 300 ms sleep and idleFor(0) both come before the manager is read. The first
        // test still polls with waitFor.
        Thread.sleep(300);
        idleFor(0);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification notification, String key) {
        // Throws NullPointerException if the notification has no text under the key.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void aNewVideosPushPostsTheChannelsFirstVideo() throws Exception {
        clockReads(12);
        ShadowNotificationManager notifications = deliver("{\"auto\":\"new\"}");
        waitFor(() -> notifications.getAllNotifications().size() == 1);

        Notification posted = notifications.getAllNotifications().get(0);
        String title = text(posted, Notification.EXTRA_TITLE);
        // Either channel may be picked, so both titles pass, but the text must be that channel's
        // first video.
        assertTrue(title, title.equals("Best") || title.equals("New"));
        assertEquals(title.equals("Best") ? "Morning Song for Piano" : "First Snow Song", text(posted, Notification.EXTRA_TEXT));
    }

    @Test
    public void beforeSevenOrWithAShortListNothingShowsAndOtherPushesShowAsSent() throws Exception {
        clockReads(3);
        // At three o'clock a new-videos push posts nothing.
        assertEquals(0, deliver("{\"auto\":\"new\"}").getAllNotifications().size());

        clockReads(12);
        String shortList = "[{\"title\":\"Only One\",\"description\":\"\",\"videoId\":\"one00000000\",\"duration\":\"PT1M\","
                + "\"thumbnails\":{\"url\":\"\",\"width\":\"1\",\"height\":\"1\"}}]";
        // Both channel settings point at one list URL, and the setting keyed by that URL holds a
        // one-item list. A new-videos push therefore finds only a short list on either channel.
        for (String key : new String[] {"youtube_ch1", "youtube_ch2"}) {
            setting(key, server.baseUrl() + "list?type=short");
        }
        setting(server.baseUrl() + "list?type=short", shortList);
        assertEquals(0, deliver("{\"auto\":\"new\"}").getAllNotifications().size());

        // An event push shows with the push's own title and alert, taken straight from the
        // intent's extras.
        ShadowNotificationManager notifications = deliver("{\"auto\":\"event\"}");
        assertEquals(1, notifications.getAllNotifications().size());
        assertEquals("HelloMusic", text(notifications.getAllNotifications().get(0), Notification.EXTRA_TITLE));
        assertEquals("Something new", text(notifications.getAllNotifications().get(0), Notification.EXTRA_TEXT));
    }
}
