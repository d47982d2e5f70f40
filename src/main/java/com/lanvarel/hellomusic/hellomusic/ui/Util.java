/*
 * Static helpers for the download folder, URL encoding, file sizes, the app version, dp conversion
 * and the banner size.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {

    /**
     * The app's download folder in the public Music directory, created when missing.
     */
    public static File GetDownLoadFilePath() {
        // The folder sits under the shared public Music directory rather than the app's private
        // storage.
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "HelloMusic");
        if (!path.exists()) {
            // mkdirs also creates any missing parent folders.
            path.mkdirs();
        }
        return path;
    }

    public static String getURLEncode(String str) {
        try {
            // Form encoding turns a space into "+" and "a&b" into "a%26b". Java guarantees UTF-8
            // support, so the fallback that returns the input unchanged is not reached in
            // practice.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * The installed version name, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int changeIntToDpi(int dp) {
        // Uses the system density rather than an activity's; at density 2.0, 16 dp gives 32 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A banner as wide as the screen.
     */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        // Width in dp is pixels divided by density, so 1080 px at 2.625 gives 411 dp after
        // truncation; the height is a fixed 50 dp.
        return new AdSize((int) (outMetrics.widthPixels / outMetrics.density), 50);
    }
}
