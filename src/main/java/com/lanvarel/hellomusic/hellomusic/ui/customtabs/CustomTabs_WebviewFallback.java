package com.lanvarel.hellomusic.hellomusic.ui.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Fallback that opens the URL in the app's own WebView activity.
 */
public class CustomTabs_WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {
    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, CustomTabs_WebviewActivity.class);
        // The WebView activity reads the address back under the "extra.url" key, so both sides
        // must use the same key.
        intent.putExtra("extra.url", uri.toString());

        activity.startActivity(intent);
    }
}
