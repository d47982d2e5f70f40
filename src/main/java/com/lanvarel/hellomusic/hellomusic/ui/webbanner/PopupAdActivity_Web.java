/*
 * Shows a popup screen that holds either a web page or a Google Mobile Ads unit, chosen by a
 * string taken from the launching intent or, failing that, from stored preferences. Width and
 * height extras size the border frame, the web view and the banner container. A string containing
 * "http" is loaded in the WebView, where same-domain links stay inside and other links go to a
 * Chrome Custom Tab. Any other string is split on "_" into an ad unit ID and a type that picks a
 * banner or an interstitial. The mClickAd flag is shared by the listeners so a close after a click
 * does not call finish again.
 */
package com.lanvarel.hellomusic.hellomusic.ui.webbanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.browser.customtabs.CustomTabsIntent;

import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.CommonSharedPreferences;
import com.lanvarel.hellomusic.hellomusic.ui.MainListActivity;
import com.lanvarel.hellomusic.hellomusic.ui.Util;
import com.lanvarel.hellomusic.hellomusic.ui.customtabs.CustomTabActivityHelper;
import com.lanvarel.hellomusic.hellomusic.ui.customtabs.CustomTabs_WebviewFallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

/**
 * 수신 받은 무작위의 배너 데이터로 웹뷰 형식의 팝업 화면
 */
public class PopupAdActivity_Web extends AppCompatActivity {

    private RelativeLayout mRLParent;
    /**
     * Frame drawn around the content, sized 4 units larger than it in both directions.
     */
    private RelativeLayout mRLBorder;
    private LinearLayout mLiView;
    private WebView mWebView;
    private AppCompatButton btnClose;
    /**
     * Either a web address or an ad spec of the form "unitId_type"; it is also the reference
     * domain for link handling in shouldOverrideUrlLoading.
     */
    private String mAdverURL;
    /**
     * Set when the user clicks through an ad or a popup window link; onAdClosed reads it to skip a
     * second finish.
     */
    private boolean mClickAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popupad);

        mRLParent = findViewById(R.id.ad_layout_parent);
        // Registering a listener makes the parent clickable, so taps outside the frame are
        // consumed and do nothing.
        mRLParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        mRLBorder = findViewById(R.id.ad_borderlayout);
        mWebView = findViewById(R.id.ad_webview); //-  웹뷰 ui
        mLiView = findViewById(R.id.adView); //- 배너뷰 ui

        btnClose = findViewById(R.id.btn_close); //- 닫기 버튼
        btnClose.setOnClickListener(new View.OnClickListener() { //- 닫기
            public void onClick(View v) {
                finish();
            }
        });

        // These defaults match the 300 × 250 MEDIUM_RECTANGLE banner size used below.
        int width = 300; int height = 250; //- 기본값 (배너 기본 사이즈)
        // Any exception while reading the extras leaves the defaults in place.
        try {
            Intent i = getIntent(); //- 수신 데이터 (사이즈 가져오기)
            if (i != null) {
                width = i.getIntExtra("width", 300);
                height = i.getIntExtra("height", 250);
            }
        } catch (Exception ex) {}

        // The extra 40 makes room above the content inside the border, and the content views
        // subtract it again; for 300 × 250 the border is 304 × 294 and the content 300 × 250, both
        // before Util.changeIntToDpi.
        height += 40;
        RelativeLayout.LayoutParams _borderParams = new RelativeLayout.LayoutParams(
                Util.changeIntToDpi(width + 4), Util.changeIntToDpi(height + 4));
        mRLBorder.setLayoutParams(_borderParams); //- 팝업뷰에 나타나는 외곽선 (동적) //-  가로 + 4,  세로 + 4

        RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(
                Util.changeIntToDpi(width), Util.changeIntToDpi(height - 40));
        // Bottom alignment plus the 4-unit margin leaves the border visible below the page, while
        // the 40-unit strip stays at the top.
        _params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); //- 가로, 세로 사이즈 추가하고 하단 정렬
        _params.bottomMargin = 4;
        mWebView.setLayoutParams(_params); //- 웹뷰 마진

        RelativeLayout.LayoutParams _params02 = new RelativeLayout.LayoutParams(
                Util.changeIntToDpi(width), Util.changeIntToDpi(height - 40));
        // The banner container gets the same size but no alignment rule.
        mLiView.setLayoutParams(_params02); //- 배너뷰 마진


        //- 수신 데이터 URL
        Intent i = getIntent();
        if (i != null) this.mAdverURL = i.getStringExtra("popup_url");//- 수신 데이터 (광고 : "광고단위ID_popup01",  웹 : "http..." 주소)

        //- 수신 데이터가 없는 경우 프리퍼런스에서 가져오기
        if (this.mAdverURL == null || this.mAdverURL.isEmpty()) this.mAdverURL = CommonSharedPreferences.getPreferencesStringData(getApplicationContext(), "settings", "popup_web_url");
        // Both content views start hidden; only the branch chosen below reveals one.
        mWebView.setVisibility(View.GONE);
        mLiView.setVisibility(View.GONE);

        //- 웹 URL 설정
        if (this.mAdverURL.indexOf("http") > -1) {
            mWebView.setVisibility(View.VISIBLE);
            WebSettings _webSettings = mWebView.getSettings();
            // JavaScript with multiple windows enabled sends window-opening links to
            // onCreateWindow below instead of replacing the page.
            _webSettings.setJavaScriptEnabled(true);
            _webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            _webSettings.setUseWideViewPort(true);
            _webSettings.setDatabaseEnabled(true);
            _webSettings.setSupportMultipleWindows(true);
            _webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            _webSettings.setLoadWithOverviewMode(true);
            _webSettings.setDomStorageEnabled(true);
            // File access of every kind is turned off for the loaded page.
            _webSettings.setAllowFileAccessFromFileURLs(false);
            _webSettings.setAllowUniversalAccessFromFileURLs(false);
            _webSettings.setLoadsImagesAutomatically(true);
            _webSettings.setAllowFileAccess(false);
            _webSettings.setDomStorageEnabled(true);
            _webSettings.setSaveFormData(true);

            android.webkit.CookieManager.setAcceptFileSchemeCookies(true);
            android.webkit.CookieManager.getInstance().setAcceptCookie(true);
            mWebView.loadUrl(this.mAdverURL);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Only a DNS failure or a timeout closes the popup; other errors leave the
                    // WebView's error page showing.
                    if (description.indexOf("ERR_NAME_NOT_RESOLVED") > -1 ||
                        description.indexOf("ERR_CONNECTION_TIMED_OUT") > -1 ) {
                        finish();
                    }
                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						if (MainListActivity.getDomainName(url).equals( MainListActivity.getDomainName(mAdverURL) )) {
							mWebView.loadUrl(url);
						} else {
							try {
								CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(); //- 크롬 탭 (URL 바 자동 숨김)
								builder.enableUrlBarHiding(); //- URL 바 자동 숨김
								// Any exception while opening the tab is swallowed, so the link
								// then does nothing.
								CustomTabActivityHelper.openCustomTab(PopupAdActivity_Web.this, builder.build(), Uri.parse( url ), new CustomTabs_WebviewFallback());
							} catch (Exception ex) {}
						}
					} catch (URISyntaxException e) { e.printStackTrace();
					} catch (MalformedURLException e) { e.printStackTrace(); }
					return true;
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView newWebView = new WebView(getApplicationContext());
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
							try {
								CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(); //- 크롬 탭 (URL 바 자동 숨김)
								builder.enableUrlBarHiding(); //- URL 바 자동 숨김
								CustomTabActivityHelper.openCustomTab(PopupAdActivity_Web.this, builder.build(), Uri.parse( url ), new CustomTabs_WebviewFallback());
							} catch (Exception ex) {}
                            mClickAd = true;
    						return true;
    					}

                        @Override
                        public void onPageFinished(final WebView view, String url) {
                            super.onPageFinished(view, url);
                        }
                    });
                    // The transport must receive the new view before sendToTarget, and returning
                    // true reports that the window was created.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });

        } else {
            // With no underscore the whole string is the unit ID and the type stays popup01;
            // "X_popup02" gives ID "X" and type "popup02", and parts after the second are ignored.
            String _url = this.mAdverURL;
            String _type = "popup01";
            if (this.mAdverURL.contains("_")) { //- "광고단위ID_popup01"
                String[] _split = this.mAdverURL.split("_");
                _url = _split[0];
                _type = _split[1];
            }
            //- 광고
            if (_type.equals("popup01")) { //- 배너
                mLiView.setVisibility(View.VISIBLE);
                // The banner size is fixed at MEDIUM_RECTANGLE whatever width and height were
                // passed in.
                AdView mAdView = new AdView(getApplicationContext());
                mAdView.setAdUnitId(_url);
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE); //-  MEDIUM_RECTANGLE	: 300 × 250
                mLiView.addView(mAdView);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        mClickAd = true;
                        finish();
                    }
                });
                mAdView.loadAd(new AdRequest.Builder().build());

            } else if (_type.equals("popup02")) { //- 전면
                // For an interstitial the popup shows no frame of its own, only the full-screen
                // ad.
                btnClose.setVisibility(View.GONE); //- 닫기 버튼은 필요없다. (즉시 표시되고, 전면광고에서 자체적으로 가지고 있다.)
                mRLBorder.setVisibility(View.GONE);

                final InterstitialAd interstitial = new InterstitialAd(getApplicationContext());
                interstitial.setAdUnitId(_url);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                        mClickAd = true;
                        finish();
                    }
                    @Override
                    public void onAdClosed() {
                        // A plain close finishes here, but after a click the popup is already
                        // finishing, so this call is skipped.
                        if (!mClickAd) finish();
                    }

                    @Override
                    public void onAdLoaded() {
                        // The ad is shown as soon as it loads, so nothing visible appears until
                        // then.
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                });
            }
        }

    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour of their own.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() { //- Home 버튼 감지
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
