package com.lanvarel.hellomusic.hellomusic.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;


import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server on a free port and points the settings at it before
 * MainListActivity loads the shipped ones; the host's part (Picasso's provider) is set up too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static StandInServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointSettingsAtServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanvarel.hellomusic.hellomusic.com.squareup.picasso");
        Properties shipped = new Properties();
        try (InputStream in = new FileInputStream("src/main/res/raw/settings.properties")) {
            shipped.load(in);
        }
        for (String key : shipped.stringPropertyNames()) {
            String value = shipped.getProperty(key);
            if (value.startsWith("http://127.0.0.1:8765/")) {
                setting(key, value.replace("http://127.0.0.1:8765/", server.baseUrl()));
            }
        }
    }

    @After
    public void emptyDownloadFolder() {
        for (File file : Util.GetDownLoadFilePath().listFiles()) file.delete();
    }

    protected void setting(String key, String value) {
        CommonSharedPreferences.savePreferencesStringData(app, "settings", key, value);
    }

    protected MainListActivity launch() {
        return Robolectric.buildActivity(MainListActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T page(MainListActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == position) return (T) f;
        }
        throw new AssertionError("no page " + position);
    }

    protected static <T extends View> T view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }
}
