/*
 * Shows the audio and video files in the app's download folder in a grid and opens the tapped one
 * in an external player. onCreate wires things in order: first a banner ad, then the toolbar, then
 * the file list. If the ad fails to load, it is swapped for a web page banner built by
 * make_webBannber and refreshed by a timer. One files array backs both the adapter rows and the
 * click handler, so a grid position indexes the same file in both. The static Main_Activity is set
 * first and serves as the Context for the ad, adapter, web views and custom tabs.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.customtabs.CustomTabActivityHelper;
import com.lanvarel.hellomusic.hellomusic.ui.customtabs.CustomTabs_WebviewFallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_DownLoadFolder extends AppCompatActivity {
    /**
     * Reassigned to the current instance in each onCreate; the anonymous listeners and helpers
     * below use it as their Context.
     */
    public static Activity Main_Activity;
    private Toolbar mToolbar;
    // Refreshes the web banner that replaces a failed ad; cancelled when the screen is destroyed.
    private Timer mTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadfolder);
        // Assigned before anything else because Util.getAdSize and the later listeners read
        // Main_Activity.
        Main_Activity=this;

        //배너광고 보기페이지 여부
        AdView bannerAdView = new AdView(getApplicationContext());
        // The ad unit id is read from the "settings" preferences under banner_ad_unit_id, and the
        // size comes from Util.getAdSize for this activity.
        bannerAdView.setAdUnitId(CommonSharedPreferences.getPreferencesStringData(getApplicationContext(),"settings", "banner_ad_unit_id"));
        bannerAdView.setAdSize(Util.getAdSize(Main_Activity));
        LinearLayout Admob_bar = (LinearLayout) findViewById(R.id.adView);
        Admob_bar.addView(bannerAdView);
        // The two addTestDevice entries mark those devices as test devices for this request only.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("DDFF195A19E6FA6F70E2C330FDAC613C")
                .addTestDevice("1E195F691D5CEBAA5AECF71FA51E6BF2")
                .build();
        bannerAdView.loadAd(adRequest);
        // The listener is attached after loadAd; only the failure callback does any work, while
        // onAdLoaded leaves the banner as it is.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // 다른 광고를 띄운다.
                final WebView webView = new WebView(Main_Activity);
                // The fallback page URL comes from the banner_web_url_sub preference. A value not
                // starting with "http" (a test that also matches "https") leaves the empty ad bar
                // as it is and schedules nothing.
                String sub_AdUrl = CommonSharedPreferences.getPreferencesStringData(Main_Activity,"settings", "banner_web_url_sub");
                if(sub_AdUrl.startsWith("http")) {
                    TimerTask mTask = null;
                    try {
                        mTask = new TimerTask() {
                            @Override
                            public void run() {
                                // 웹 배너가 화면에 붙어 있으면 주기적으로 새로고침
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ViewGroup parent = (ViewGroup) webView.getParent();
                                        if (parent != null) {
                                            webView.reload();
                                        }
                                    }
                                });
                            }
                        };
                    } catch (Exception e) {
                    }
                    // A repeated failure cancels the earlier Timer first, so at most one refresh
                    // timer is live and onDestroy can stop it through mTimer.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = new Timer();
                    if(mTask!=null ) {
                        // The first reload comes after 120000 ms and then every 120000 ms, that is
                        // every two minutes.
                        mTimer.schedule(mTask, 120000L, 120000L);
                    }
                    // The failed ad view is taken out of the bar so that only the web banner will
                    // occupy it.
                    ViewGroup parent = (ViewGroup) bannerAdView.getParent();
                    if (parent != null) {
                        parent.removeView(bannerAdView);
                    }
                    ViewGroup parent2 = (ViewGroup) webView.getParent();
                    if (parent2 != null) {
                        parent2.removeView(webView);
                    }
                    // The web view is added to Admob_bar only when its page finishes loading,
                    // inside make_webBannber.
                    make_webBannber(Admob_bar, webView, sub_AdUrl);
                }
            }
        });

        //툴바
        // 액션바를 표시하고 타이틀, 홈버튼 표시
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        String titlename = getString(R.string.downloadfolder_title);
        if(!titlename.equals("")) {
            mToolbar.setTitle(titlename);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setSubtitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(R.string.downloadfolder_title);
        getSupportActionBar().setIcon(getResources().getDrawable(android.R.drawable.ic_menu_save));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tapping the up arrow finishes the screen with a left-to-right slide.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 액티비티 종료
                finish();
                // Called right after finish so the slide pair replaces the default exit animation.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        File dir = Util.GetDownLoadFilePath();
        // listFiles returns null when the folder is missing or unreadable; the list is then
        // empty. The suffix test is case-insensitive, so "SONG.MP3" is listed.
        final File[] files = new File(dir.getPath()).listFiles(
                new FileFilter() {
                    public boolean accept(File file) {
                        return file.getName().toLowerCase(Locale.US).endsWith(".mp3")||file.getName().toLowerCase(Locale.US).endsWith(".mp4");
                    }
                }
        );

        // 다운로드 폴더에 있는 리스트 가져오기
        ArrayList<String> media = new ArrayList<String>();
        // The files != null check covers a missing folder. Names are added in the same order as
        // files, so media.get(i) is always the name of files[i].
        for (int i = 0 ; files != null && i < files.length; i++) {
            media.add(files[i].getName());
        }
        ArrayAdapter<String> MediaAdapter = new ArrayAdapter<String>(
                Main_Activity,
                R.layout.videodown_dlg_item,
                R.id.lable,
                media
        ) {
            // 항목마다 앨범아트와 파일명 표시
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses a videodown_dlg_item row and fills R.id.lable
                // with the name, which is set again below.
                View view = super.getView(position, convertView, parent);

                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                // Album art is read from the file each time a row is bound, with nothing cached,
                // so scrolling back reads it again.
                final Bitmap mAlbumArt = getAlbumArtFromMP3File(files[position].getPath());

                // When no art is found, the row shows the launcher icon, not a recycled row's art.
                if( mAlbumArt != null) {
                    try {
                        imageView.setImageBitmap(mAlbumArt);
                    } catch (Exception e) {
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_launcher);
                }
                TextView textView = (TextView) view.findViewById(R.id.lable);
                // Html.fromHtml turns entities such as "&amp;" in file names into plain
                // characters.
                textView.setText(Html.fromHtml(media.get(position)).toString());
                return view;
            }
        };

        GridView gridView = (GridView) findViewById(R.id.list_dialog);
        gridView.setAdapter(MediaAdapter);
        //그리드뷰에 이벤트 연결
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            // index is the grid position, which matches the files array because the adapter was
            // filled from it in order.
            public void onItemClick(AdapterView<?> parentView, View itemView, int index, long id) {

                // Case-insensitive like the filter above, so "A.MP3" plays too.
                if(files[index].getPath().toLowerCase(Locale.US).endsWith("mp3")) {
                    playFile(files[index].getPath(), "mp3");
                } else if(files[index].getPath().toLowerCase(Locale.US).endsWith("mp4")) {
                    // 동영상 재생
                    playFile(files[index].getPath(), "mp4");
                }
            }
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the web banner refresh; otherwise the Timer thread would keep posting reloads
        // after the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Saves the bitmap into the shared image store under the title "Title" and parses the returned
     * path into a Uri. insertImage returns null when the insert fails, and Uri.parse then throws.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns a thumbnail for a media file: the decoded embedded picture if the file has one,
     * otherwise a frame from getFrameAtTime. That frame is a video image for mp4 files and null
     * when there is none. A path the retriever cannot open prints the stack trace and yields null,
     * and the grid row then shows the launcher icon.
     */
    public static Bitmap getAlbumArtFromMP3File(String path) {
        MediaMetadataRetriever metaData = new MediaMetadataRetriever();

        try {
            metaData.setDataSource(path);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();

            return null;
        } catch(Exception e) {
            e.printStackTrace();

            return null;
        }

        byte[] art = metaData.getEmbeddedPicture();
        if( art != null ) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
            return bitmap;
        } else {
            return metaData.getFrameAtTime();
        }
    }

    public void playFile(String play_filename, String Ftype) {
        File file = new File(play_filename);
        Uri uri = FileProvider.getUriForFile(Main_Activity, getString(R.string.app_packname) + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Ftype.equals("mp3")) {
            intent.setDataAndType(uri, "audio/*");
        } else if (Ftype.equals("mp4")) {
            intent.setDataAndType(uri, "video/*");
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The read grant lets the chosen player open the content Uri, which it could not read
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, null));
        }
    }


    // 광고 배너 웹으로 뛰우기
    public WebView make_webBannber(final LinearLayout adlayout, final WebView mWebView, final String strUrl) {
        // A transparent background lets the bar show through until the page paints.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // 웹뷰 초기화
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // make_webBannber configures mWebView, starts loading strUrl and returns the same view;
        // the view is attached to adlayout only in onPageFinished. Scroll bars are hidden because
        // the page fills a fixed banner slot.
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        WebSettings mWebSettings = mWebView.getSettings();
        // JavaScript, DOM storage and the database are enabled so script-driven banner pages run,
        // while file access and file-URL access are turned off.
        mWebSettings.setJavaScriptEnabled(true);     //javascript 지원
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDatabaseEnabled(true);
        // With multiple windows supported, window.open and target=_blank requests reach
        // onCreateWindow below instead of loading in this view.
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setSaveFormData(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        mWebView.loadUrl(strUrl);
        //웹클라이언트 연결
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                try {
                    // 다른 도메인은 커스텀탭으로 열고, 같은 도메인은 웹뷰에서 연다.
                    if (!MainListActivity.getDomainName(url).equals(MainListActivity.getDomainName(strUrl))) {
                        try {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.enableUrlBarHiding();
                            CustomTabActivityHelper.openCustomTab(Main_Activity, builder.build(), Uri.parse(url), new CustomTabs_WebviewFallback());
                        }catch (Exception e){}
                    } else {
                        mWebView.loadUrl(url);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                return true;
            }
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every load, including each timer reload, so the view is first
                // removed from its current parent; addView throws if the child still has one.
                // adlayout is then made visible.
                if ( adlayout != null ) {
                    ViewGroup parent = (ViewGroup) mWebView.getParent();
                    if (parent != null) {
                        parent.removeView(mWebView);
                    }
                    adlayout.addView(mWebView);
                    adlayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // 새 창 요청은 커스텀탭으로 연다.
                final WebView newWebView = new WebView(Main_Activity);
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                        try {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.enableUrlBarHiding();
                            CustomTabActivityHelper.openCustomTab(Main_Activity, builder.build(), Uri.parse(url), new CustomTabs_WebviewFallback());
                        }catch (Exception e){}
                        return true;
                    }
                });
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport)resultMsg.obj;
                webViewTransport.setWebView(newWebView);
                // sendToTarget returns the transport so the engine loads the new window into
                // newWebView, and returning true tells WebView that a window was created.
                resultMsg.sendToTarget();
                return true;
            }
        });
        return mWebView;
    }

}
