/*
 * Opens the popup ad activity with a popup_url extra and drives its WebView client directly
 * through shouldOverrideUrlLoading. The first test covers a web ad: its page loads, and links on
 * the test server stay in the WebView. A link to another domain falls back to the app's own
 * WebView activity, and the close button finishes the popup. The second test installs a browser
 * that offers Custom Tabs, so a link elsewhere goes to that browser. It then shows that an ad unit
 * id shows a banner instead of the WebView, whether passed in or taken from the popup_web_url
 * setting.
 */
package com.lanvarel.hellomusic.hellomusic.ui.webbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.AppTestSupport;
import com.lanvarel.hellomusic.hellomusic.ui.customtabs.CustomTabs_WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

public class PopupAdTest extends AppTestSupport {

    private PopupAdActivity_Web open(String popupUrl) {
        Intent intent = new Intent(app, PopupAdActivity_Web.class).putExtra("popup_url", popupUrl);
        return Robolectric.buildActivity(PopupAdActivity_Web.class, intent).setup().get();
    }

    private static boolean follow(PopupAdActivity_Web popup, String url) {
        WebView web = popup.findViewById(R.id.ad_webview);
        // Returns the client's answer for the URL. True means the client took the load itself,
        // which the first test shows as a load in the same WebView.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void aWebAdShowsItsPageAndOpensOtherDomainsOutsideOrInTheAppsWebView() {
        PopupAdActivity_Web popup = open(server.baseUrl() + "ad/popup");
        WebView web = popup.findViewById(R.id.ad_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(server.baseUrl() + "ad/popup", shadowOf(web).getLastLoadedUrl());

        // A link on the same test server is kept and loaded in the popup's WebView.
        assertTrue(follow(popup, server.baseUrl() + "ad/banner"));
        assertEquals(server.baseUrl() + "ad/banner", shadowOf(web).getLastLoadedUrl());

        // With no Custom Tabs browser installed, a link to another domain starts
        // CustomTabs_WebviewActivity.
        follow(popup, "https://example.org/offer");
        Intent fallback = shadowOf(popup).getNextStartedActivity();
        assertEquals(CustomTabs_WebviewActivity.class.getName(), fallback.getComponent().getClassName());
        CustomTabs_WebviewActivity page = Robolectric.buildActivity(CustomTabs_WebviewActivity.class, fallback).setup().get();
        // That activity's WebView is the first child of its content view.
        WebView pageView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/offer", shadowOf(pageView).getLastLoadedUrl());

        popup.findViewById(R.id.btn_close).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aCustomTabsBrowserOpensOtherDomainsAndAnAdUnitShowsTheBanner() throws Exception {
        // Registers a browser activity with a VIEW and BROWSABLE filter for http and https, plus a
        // service answering the Custom Tabs action. Together they make the package count as a
        // Custom Tabs browser.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));

        PopupAdActivity_Web popup = open(server.baseUrl() + "ad/popup");
        follow(popup, "https://example.org/offer");
        // The link now goes to that browser's package as a VIEW intent for the same URL.
        Intent tab = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("org.example.browser", tab.getPackage());
        assertEquals(Uri.parse("https://example.org/offer"), tab.getData());

        // The first pass puts an ad unit id in the extra. The second passes null after that id has
        // been stored as popup_web_url, so a missing extra falls back to the setting.
        for (String passed : new String[] {"ca-app-pub-0000000000000000/0000000009_popup01", null}) {
            PopupAdActivity_Web banner = open(passed);
            LinearLayout bannerView = banner.findViewById(R.id.adView);
            // For an ad unit id the WebView is gone and an AdView is the banner's first child,
            // even though its loads never fill.
            assertEquals(View.GONE, banner.findViewById(R.id.ad_webview).getVisibility());
            assertEquals(View.VISIBLE, bannerView.getVisibility());
            assertTrue(bannerView.getChildAt(0) instanceof AdView);
            setting("popup_web_url", "ca-app-pub-0000000000000000/0000000009_popup01");
        }
    }
}
