/*
 * Starts the main activity on a 360 by 640 dp screen with native graphics and lets the splash
 * close. It prints the tab titles and the titles of the rows laid out on the first tab, then
 * writes a PNG of the whole window. It asserts nothing: it reports what it sees on standard output
 * and leaves the screenshot under target.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanvarel.hellomusic.hellomusic.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: MainListActivity under Robolectric with the shipped settings, so the stand-in server
 * must run on 127.0.0.1:8765 (see README). Run only by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        // PicassoProvider captures the context that Picasso needs. It is set up under the app's
        // authority before the activity starts, so thumbnail loads can find it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanvarel.hellomusic.hellomusic.com.squareup.picasso");
        ActivityController<MainListActivity> controller = Robolectric.buildActivity(MainListActivity.class).setup();
        MainListActivity activity = controller.get();

        // The splash closes itself after 5 s.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Five seconds is when the splash finishes itself, the boundary StartTest checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("Splash closed: " + splash.isFinishing());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());

        RecyclerView list = null;
        // The first tab is the fragment whose position argument is 0. If no fragment has it, list
        // stays null and the wait below fails.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("position") == 0) list = f.getView().findViewById(R.id.youtube_recycler_view);
        }
        // Polls for up to 10 s of wall-clock time. The short sleeps give other threads real time,
        // while idle() runs whatever is queued on the main looper.
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getChildCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("First tab shows " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " videos:");
        // Only rows laid out as children are printed, which can be fewer than the adapter's item
        // count.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.video_title)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view's size under the w360dp-h640dp qualifiers sets the bitmap size, and
        // native graphics mode makes draw() render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
