/*
 * Base for the app's Robolectric tests. One local HTTP server runs per test class. Before each
 * test, the storage, the providers and the "settings" keys that point at that server are set up.
 * loadSettings never overwrites a stored key, so the launched MainListActivity keeps these values.
 * The helpers drive the app as a user would: launch it, find pages by their "position" argument,
 * wait on the main looper while network work runs in the background, click views and popup menu
 * entries, and inspect started intents. mediaServer and installHandler add a throwaway HTTP server
 * and a registered handler app for tests that need them.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvarel.hellomusic.hellomusic.R;


import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server on a free port and points the settings at it before
 * MainListActivity loads the shipped ones; the host's part (Picasso's provider) is set up too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public abstract class AppTestSupport {
    protected static StandInServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server bind any free port; baseUrl then carries the address it got.
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointSettingsAtServer() throws Exception {
        // Robolectric creates a fresh application for each test, so app is read again here.
        app = RuntimeEnvironment.getApplication();
        // As on a device, the public directories lie in the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile().toPath());
        // Each test has its own storage directory, so FileProvider's roots are found anew.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // PicassoProvider supplies the context that Picasso.get() relies on, so list cards can
        // load images only once it is registered under the app's authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanvarel.hellomusic.hellomusic.com.squareup.picasso");
        Properties shipped = new Properties();
        // The path is relative to the working directory, so the tests have to run from the module
        // folder.
        try (InputStream in = new FileInputStream("src/main/res/raw/settings.properties")) {
            shipped.load(in);
        }
        for (String key : shipped.stringPropertyNames()) {
            String value = shipped.getProperty(key);
            // Only values starting with the shipped local prefix are rewritten, keeping their
            // path: the prefix followed by "list" becomes server.baseUrl() followed by "list".
            // Other keys stay unset and are copied from the shipped file at launch.
            if (value.startsWith("http://127.0.0.1:8765/")) {
                // Stored as strings, so these keys have to be read with getPreferencesStringData,
                // and loadSettings then skips them.
                setting(key, value.replace("http://127.0.0.1:8765/", server.baseUrl()));
            }
        }
    }

    @After
    public void emptyDownloadFolder() {
        // Deletes the files only; delete leaves a subfolder that is not empty in place. The call
        // relies on GetDownLoadFilePath having created the folder.
        for (File file : Util.GetDownLoadFilePath().listFiles()) file.delete();
    }

    protected void setting(String key, String value) {
        CommonSharedPreferences.savePreferencesStringData(app, "settings", key, value);
    }

    protected MainListActivity launch() {
        // setup runs create, start, resume and visible, so onCreate's settings copy and the tab
        // pages are ready on return.
        return Robolectric.buildActivity(MainListActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds of wall-clock time; the sleep gives background threads time
        // between idles.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs work posted to the main thread, including results handed back from
            // background threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // fail throws, so a caller never goes on after a timeout.
        fail("timed out");
    }

    protected static void idleFor(long millis) {
        // Moves the paused looper's clock forward and runs the messages that come due in that
        // time; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T page(MainListActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without arguments are skipped, and the default of -1 keeps them from
            // matching position 0.
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == position) return (T) f;
        }
        // Reached when no fragment has that position, such as a page the pager has not created.
        throw new AssertionError("no page " + position);
    }

    protected static <T extends View> T view(Fragment fragment, int id) {
        // The fragment's view has to exist; it is null before onCreateView.
        return fragment.getView().findViewById(id);
    }

    /** The titles in the play queue, in order. */
    protected static String queueTitles(MainListActivity activity) {
        StringBuilder titles = new StringBuilder();
        for (VideoItem item : activity.mPlaybackQueueAdapter.ExportPlayQueueData()) {
            // Entries titled "A" and "B" give "A,B"; an empty queue gives "".
            titles.append(titles.length() > 0 ? "," : "").append(item.getTitle());
        }
        return titles.toString();
    }

    /** The cards of a list page, once its channel list has loaded. */
    protected static RecyclerView cards(MainListActivity activity, int position) throws Exception {
        RecyclerView list = view(page(activity, position), R.id.youtube_recycler_view);
        // Waits until the adapter is set and at least one row is laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    protected static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Runs the work the click posted, so the test sees its effects.
        idleFor(0);
    }

    /** Clicks the entry with this title in the popup menu that is showing. */
    protected static void clickMenuItem(String title) {
        // Uses the first ListView found inside the popup.
        ListView menu = find(popup(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                // No row view is passed; the row position also serves as the item id.
                menu.performItemClick(null, i, i);
                idleFor(0);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        // Robolectric records each popup window that is shown; only the latest one is read.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    protected static <T> T find(View view, Class<T> type) {
        // Depth-first search in child order: the view itself is returned first if it matches, then
        // the first matching descendant, otherwise null.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Starts a server that answers every request with this body: without a Content-Length
     * header, or with it and then a connection reset halfway through the body.
     */
    protected static String mediaServer(byte[] body, boolean cutOff) throws IOException {
        // Port 0 takes a free port, with a backlog of 50, and binding to loopback makes the server
        // reachable only from this machine.
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Serves one client at a time until accept or a write throws; then the thread ends.
            while (true) {
                try (Socket client = listener.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    // Reads and discards the request line and headers up to the blank line, so the
                    // request never changes the answer.
                    while ((line = request.readLine()) != null && !line.isEmpty()) { }
                    OutputStream out = client.getOutputStream();
                    // Without Content-Length, "Connection: close" lets the client take the end of
                    // the stream as the end of the body.
                    out.write(("HTTP/1.1 200 OK\r\n" + (cutOff ? "Content-Length: " + body.length + "\r\n" : "")
                            + "Connection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    // With cutOff only the first half is sent, for example 500 of 1000 bytes
                    // against a promised length of 1000.
                    out.write(body, 0, cutOff ? body.length / 2 : body.length);
                    out.flush();
                    // Linger on with timeout 0 makes the close in try-with-resources send a reset
                    // instead of a normal end, so the client sees a reset rather than a short
                    // body.
                    if (cutOff) client.setSoLinger(true, 0);
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread, so the endless accept loop does not keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        // The port is read from the bound socket.
        return "http://127.0.0.1:" + listener.getLocalPort() + "/";
    }

    /** Makes an app that takes this intent action, and optionally this data type, available. */
    protected void installHandler(String action, String mimeType) throws Exception {
        // Named after the action's hash, so handlers for different actions get distinct component
        // names, and a second call with the same action reuses the component.
        ComponentName handler = new ComponentName("org.example.viewer", "org.example.viewer." + action.hashCode());
        IntentFilter filter = new IntentFilter(action);
        // startActivity matches implicit intents with CATEGORY_DEFAULT, so a filter without it
        // would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (mimeType != null) filter.addDataType(mimeType);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** The intent inside the chooser that was started last. */
    protected static Intent chosen(Activity activity) {
        // Takes the most recent started intent off Robolectric's record, so a second call sees the
        // one started before it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Gives null when the started intent carries no EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
