/*
 * Shows the YouTube mobile search page in an embedded WebView and turns taps on videos into play,
 * share or download actions. Submitting a query may first load an interstitial ad, at a stored
 * percentage rate that drops after each attempt. Whether the ad loads, fails or is skipped,
 * searchOnYoutube then loads the results page. When the page goes to a watch address,
 * doUpdateVisitedHistory steps back to the results, pulls out the video ID and opens an option
 * dialog. Play and download choices first run GetYoutubeJSONDataTask for the title and thumbnail,
 * then hand a VideoItem to MainListActivity through its static mContext. searchOnYoutube uses
 * videosFound, so it may only run after onCreateView has bound the view.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.webbanner.PopupAdActivity_Web;
import com.lanvarel.hellomusic.hellomusic.ui.youtube.ApiKey;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class SampleSearchFragment_Site extends Fragment {
    private static final String ARG_POSITION = "position";

    /**
     * Stores the position in the argument bundle under ARG_POSITION; this class never reads it
     * back.
     */
    public static SampleSearchFragment_Site newInstance(int position) {
        SampleSearchFragment_Site f = new SampleSearchFragment_Site();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    private SearchView searchView;

    /**
     * Cleared at the start of every search; nothing in this class adds to it.
     */
    private List<VideoItem> searchResults = new ArrayList<VideoItem>();

    /**
     * The WebView that hosts the search page; it is null until onCreateView runs and is rebound
     * every time the view is recreated.
     */
    private WebView videosFound;
    private Handler handler = new Handler();

    /**
     * The last submitted query, kept so searchOnYoutube can build the results address from it.
     */
    String m_strKeyword = "";
    /**
     * Created once per fragment instance with the unit ID stored as popup_ad_unit_id; each query
     * submit builds its own separate interstitial instead.
     */
    InterstitialAd interstitial;
    /**
     * One request object, built once, reused by every per-query interstitial load in
     * onQueryTextSubmit.
     */
    AdRequest adRequest_Big;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the keyword and ad objects across configuration changes, but
        // the view is still rebuilt, so onCreateView must find videosFound again.
        setRetainInstance(true);

        interstitial = new InterstitialAd(getContext());
        interstitial.setAdUnitId(CommonSharedPreferences.getPreferencesStringData(getContext(),"settings","popup_ad_unit_id"));

        adRequest_Big = new AdRequest.Builder().addTestDevice("1E195F691D5CEBAA5AECF71FA51E6BF2").build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_youtube_search_3, container, false);

        TextView text_title_1 = rootView.findViewById(R.id.text_title_1);
        // The shared layout's title row is not used by this screen.
        text_title_1.setVisibility(View.GONE);

        videosFound = (WebView) rootView.findViewById(R.id.videos_found);

        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setQueryHint(getActivity().getResources().getString(R.string.search_hint));
        // The SearchView's inner text field is looked up by its framework ID so the typed text
        // shows black and the hint gray.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(Color.GRAY);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the collapsed widget expands it for typing, not only a tap on
                // its search icon.
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String final_query) {
                // Removing focus here hides the soft keyboard before the spinner and ad appear.
                searchView.clearFocus();

                // 새로운 광고 요청을 만들어 팝업형 광고 설정
                InterstitialAd interstitial_sub = new InterstitialAd(getContext());
                // A fresh interstitial is built per submit; the admob_sub_popup unit ID is used
                // only when it contains "ca-app-pub", and in every other case, including an empty
                // value, the general popup_ad_unit_id is used.
                String Sub_Popup_AdUnitID = CommonSharedPreferences.getPreferencesStringData(getContext(),"settings","admob_sub_popup");

                if(Sub_Popup_AdUnitID.contains("ca-app-pub")) {
                    interstitial_sub.setAdUnitId(Sub_Popup_AdUnitID);
                } else {
                    interstitial_sub.setAdUnitId(CommonSharedPreferences.getPreferencesStringData(getContext(), "settings", "popup_ad_unit_id"));
                }

                {
                    // A non-cancelable spinner covers the wait; the loaded, failed and skipped
                    // paths below each dismiss it before the search runs.
                    ProgressDialog Ad_LoadingDialog = new ProgressDialog(getContext());
                    Ad_LoadingDialog.setMessage("Loading..");
                    Ad_LoadingDialog.setCancelable(false);
                    Ad_LoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    Ad_LoadingDialog.show();

                    interstitial_sub.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // The search already started in onAdLoaded, so closing the ad only
                            // needs to clear the spinner if it is still up.
                            if(Ad_LoadingDialog.isShowing()) { Ad_LoadingDialog.dismiss(); }
                        }

                        @Override
                        public void onAdLoaded() {
                            if(Ad_LoadingDialog.isShowing()) { Ad_LoadingDialog.dismiss(); }
                            // The ad is shown and the search starts right away, so the results
                            // load behind the ad.
                            interstitial_sub.show();
                            searchOnYoutube(final_query);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed ad still leads to the search below; the web popup is
                            // scheduled alongside it, not in its place.
                            super.onAdFailedToLoad(errorCode);
                            if(Ad_LoadingDialog.isShowing()) { Ad_LoadingDialog.dismiss(); }

                            { // 새로운 팝업형 웹사이트 보여주기
                                final Handler handler = new Handler();
                                // The web popup opens one second after the ad fails, and only when
                                // the stored URL starts with "http" and the fragment is still in its
                                // activity; an empty or other value shows nothing.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may have left its activity during the
                                        // one-second delay, and getContext would then be null.
                                        if (getActivity() == null) return;
                                        String RsultUrlString = CommonSharedPreferences.getPreferencesStringData(getContext(),"settings","popup_web_url");
                                        if(RsultUrlString.startsWith("http")) {
                                            final ProgressDialog mLoadingDialog = new ProgressDialog(getContext());
                                            mLoadingDialog.setMessage("Loading..");
                                            mLoadingDialog.setCancelable(false);
                                            mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            mLoadingDialog.show();

                                            // The spinner is only cosmetic: startActivity returns
                                            // at once, so this timer clears it after 3.5 seconds.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(mLoadingDialog.isShowing()) {
                                                        mLoadingDialog.dismiss();
                                                    }
                                                }
                                            }, 3500);

                                            Intent intent = new Intent(getContext(), PopupAdActivity_Web.class);
                                            // The popup activity opens in a separate task, and the
                                            // type and video extras are sent empty.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                            intent.putExtra("popup_url", RsultUrlString);
                                            intent.putExtra("strType", "");
                                            intent.putExtra("strVideoUrl", "");
                                            getContext().startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.slide_in_right_nvshop, R.anim.slide_out_left_nvshop);
                                        }
                                    }
                                }, 1000);
                            }

                            searchOnYoutube(final_query);
                        }
                    });

                    // nextInt(100) gives 0 to 99, so with ad_rate_2 = 50 the values 0 to 49 (50 of
                    // 100) load an ad. A rate of 0 or below never loads one, and 100 or more
                    // always does.
                    Random ad_rnd = new Random();
                    int tmp_ad_rnd = ad_rnd.nextInt(100);
                    int nAd_Click_Percent = CommonSharedPreferences.getPreferencesIntData(getContext(),"settings","ad_rate_2");

                    if(tmp_ad_rnd < nAd_Click_Percent) {
                        interstitial_sub.loadAd(adRequest_Big);

                        { // 광고 보여주는 확률 조정하기
                            // The rate falls by 10 for each load request while it is above 20, for
                            // example 50 → 40 → 30 → 20, and then stays at 20. A rate of 25 drops
                            // to 15 and then stops falling. It falls when the load is requested,
                            // not when the ad is shown.
                            if(nAd_Click_Percent > 20) {
                                int new_rate = nAd_Click_Percent - 10;
                                CommonSharedPreferences.savePreferencesIntData(getContext(), "settings", "ad_rate_2", new_rate);
                            }
                        }
                    } else {
                        // Skipped-ad path: clear the spinner and search at once.
                        if(Ad_LoadingDialog.isShowing()) { Ad_LoadingDialog.dismiss(); }
                        searchView.clearFocus();
                        searchOnYoutube(final_query);
                    }

                }

                // Returning true tells SearchView the submit is handled, so it does not run its
                // own default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default handling; nothing is
                // searched while typing.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Opens an options menu anchored on the given image. Its download and share entries call
     * Click_DownLoad and Click_Share with the same item and context.
     */
    public void Click_More(ImageView v, Context c, VideoItem videoItem){
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(c, v);

        //Inflating the Popup using xml file
        popup.inflate(R.menu.menu_video_option);

        // Show icons in the popup menu
        try {
            // The menu implementation hides item icons by default, so its non-public
            // setOptionalIconsVisible is called through reflection. Any failure is only printed,
            // and the menu then shows without icons.
            Method mMethodPopup = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            mMethodPopup.setAccessible(true);
            mMethodPopup.invoke(popup.getMenu(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.down:
                        Click_DownLoad(videoItem, c);
                        break;
                    case R.id.share:
                        Click_Share(videoItem, c);
                        break;
                }
                // The listener returns false in every case, including entries it has acted on.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Builds a plain-text share message from the app name, the title, a share prefix followed by
     * the video ID, and a store link, then opens the system chooser.
     */
    public void Click_Share(VideoItem vi, Context context) {
        String subject = "" + vi.getTitle();

        String text = context.getString(R.string.app_name) + "\n\n";
        text = text + vi.getTitle();
        text = text + "\n";
        text = text + context.getString(R.string.share_text_youtube);
        text = text + vi.getId();
        text = text + "\n\n";

        // An empty app_onestore string selects the Play Store details page for app_packname with a
        // referrer parameter; otherwise the alternative store page keyed by app_onestore is
        // linked.
        if(context.getString(R.string.app_onestore).equals("")) {
            text = text + context.getString(R.string.share_text_googleapp);
            text = text + "http://play.google.com/store/apps/details?id=" + context.getString(R.string.app_packname);
            text = text + "&referrer=utm_source%3Ditem_share";
        } else {
            text = text + context.getString(R.string.share_text_googleapp);
            text = text + "https://onesto.re/" + context.getString(R.string.app_onestore);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_TITLE, context.getText(R.string.app_name));
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_labe)));
    }

    /**
     * Hands the item to MainListActivity for download. A null mContext throws
     * NullPointerException, and a context of another class fails the cast; both fall back to the
     * PopupPlayerSelecter_Web dialog with the same item.
     */
    public void Click_DownLoad(VideoItem vi, Context context) {
        try {
            ((MainListActivity) MainListActivity.mContext).Start_DownLoadMusicFile(vi);
        } catch (NullPointerException npe) {
            new PopupPlayerSelecter_Web(getActivity()).showSelectDlg_All(vi);
        } catch(Exception e) {
            new PopupPlayerSelecter_Web(getActivity()).showSelectDlg_All(vi);
        }
    }

    /**
     * Chooses a player in three tiers: the standalone player when the YouTube app and its API
     * service are usable, then the app's play intent, then a view intent for the short video
     * address.
     */
    public void Click_YoutubePlayer(VideoItem vi, Context context) {
        final String strVideo_id = vi.getId();

        if(YouTubeIntents.isYouTubeInstalled(context)) {
            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context)
                    == YouTubeInitializationResult.SUCCESS) {

                // The info dialog appears until the user presses the no-show button, which saves
                // youtube_info_dlg as true so later calls open the standalone player directly.
                boolean bMyYouTubeInfoDlg = CommonSharedPreferences.getPreferencesBooleanData(context,"settings","youtube_info_dlg",false);
                if(bMyYouTubeInfoDlg) {
                    context.startActivity(
                            YouTubeStandalonePlayer.createVideoIntent((Activity) getContext(), ApiKey.getYouTubeApiKey(), strVideo_id));
                } else {
                    // The dialog layout is inflated with MainListActivity's inflater, so mContext
                    // must be set here, or this throws.
                    LayoutInflater inflater = ((MainListActivity) MainListActivity.mContext).Main_Activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_youtube_info, null);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                    alertDialog.setView(dialogView);
                    final AlertDialog dialog = alertDialog.create();

                    AppCompatButton btn_play = (AppCompatButton) dialogView.findViewById(R.id.btn_play);
                    AppCompatButton btn_noshow = (AppCompatButton) dialogView.findViewById(R.id.btn_noshow);

                    dialog.show();

                    btn_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            context.startActivity(
                                    YouTubeStandalonePlayer.createVideoIntent((Activity) getContext(), ApiKey.getYouTubeApiKey(), strVideo_id));
                        }
                    });
                    btn_noshow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            CommonSharedPreferences.savePreferencesBooleanData(context,"settings","youtube_info_dlg",true);
                            context.startActivity(
                                    YouTubeStandalonePlayer.createVideoIntent((Activity) getContext(), ApiKey.getYouTubeApiKey(), strVideo_id));
                        }
                    });
                }
            } else if (YouTubeIntents.canResolvePlayVideoIntent(context)) {
                // YouTube is installed but its API service is not usable, so the app's own play
                // intent is tried instead.
                context.startActivity(YouTubeIntents.createPlayVideoIntent(context, strVideo_id));
            } else {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/" + strVideo_id));
                context.startActivity(viewIntent);
            }
        } else {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/" + strVideo_id));
            context.startActivity(viewIntent);
        }
    }

    /**
     * Passes straight through to List_Click_Item with the same arguments.
     */
    private void List_Click_Item_AD(VideoItem vi, Context _context) {
        List_Click_Item(vi, _context);
    }

    /**
     * Queues the video in MainListActivity, shows a cancelable spinner, and after 1.5 seconds
     * swaps the spinner for a snackbar whose action opens the main pager's second page.
     */
    private void List_Click_Item(VideoItem vi, final Context _context) {

        // When the main activity cannot queue the video, the spinner and snackbar below are
        // not shown.
        try {
            ((MainListActivity) MainListActivity.mContext).Start_MyYouTubePlay(vi);
        } catch (IllegalArgumentException e){
            return;
        } catch(NullPointerException np_e){
            return;
        }

        // A one-element final array lets the delayed Runnable read the dialog created in the try
        // block; the element stays null if creating or showing the dialog throws.
        final ProgressDialog[] LoadingDialog = {null};

        try {
            LoadingDialog[0] = new ProgressDialog(_context);
            LoadingDialog[0].setMessage(_context.getString(R.string.youtube_list_click_item));
            LoadingDialog[0].setCancelable(true);
            LoadingDialog[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);
            LoadingDialog[0].show();
        } catch (Exception e) {}

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The user may already have cancelled the spinner, so it is dismissed only
                    // while still showing.
                    if (LoadingDialog[0] != null && LoadingDialog[0].isShowing()) {
                        LoadingDialog[0].dismiss();
                    }

                    // Casting a null mContext gives null, so this check skips the snackbar instead
                    // of throwing.
                    final Activity main_activity = ((MainListActivity) MainListActivity.mContext);
                    if (main_activity != null) {
                        main_activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                final Snackbar snackBar = Snackbar.make(main_activity.findViewById(android.R.id.content),
                                        _context.getString(R.string.youtube_list_click_item_snack), Snackbar.LENGTH_SHORT);

                                snackBar.setAction(_context.getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (snackBar.isShown()) {
                                            snackBar.dismiss();
                                        }

                                        try {
                                            ((MainListActivity) MainListActivity.mContext).pager.setCurrentItem(1, true);
                                        } catch (Exception e) {}
                                    }
                                });
                                snackBar.show();

                            }
                        });
                    }
                } catch (IllegalArgumentException e){
                } catch(NullPointerException np_e){
                }
            }
        }, 1500);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
        {
            // WebView's onResume is invoked through reflection on videosFound; an exception,
            // including one from a null view, is only printed.
            try{Class.forName("android.webkit.WebView")
                    .getMethod("onResume").invoke(videosFound);
            }
            catch(Exception e){e.printStackTrace();}
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        {
            // Mirrors onResume, pausing the WebView's processing while the fragment is paused.
            try{Class.forName("android.webkit.WebView").getMethod(
                    "onPause").invoke(videosFound);}
            catch(Exception e){e.printStackTrace();}
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }


    /**
     * Configures videosFound and its clients, then loads the mobile results page for the keyword.
     * The settings and clients are set again on every call, replacing those of the previous
     * search.
     */
    private void searchOnYoutube(String keywords){
        searchResults.clear();
        m_strKeyword = keywords;

        WebSettings webSettings = videosFound.getSettings();
        // JavaScript and DOM storage are enabled for the mobile site, while every kind of file
        // access stays off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true); //html의 viewport 메타태그 지원
        // Multiple-window support makes the page's window.open calls reach onCreateWindow below.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);


        videosFound.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("YoutubeConnector-key","shouldOverrideUrlLoading : " + url);
                // Every navigation is loaded in this same WebView, so links never leave to an
                // outside browser.
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                Log.d("YoutubeConnector-key","doUpdateVisitedHistory : " + isReload + ":" + url);

                // A watch page was opened: go back to the results and offer the video options
                if(!url.contains("results?search_query=")) {
                    if(url.contains("watch?v=")) {

                        // Going back brings the results list under the dialog.
                        if(videosFound.canGoBack()){
                            videosFound.goBack();
                        }

                        // The ID is the text after "watch?v=" up to the first "&":
                        // "watch?v=abc123&t=5" gives "abc123&t=5", then "abc123". With no "&",
                        // indexOf returns -1, substring throws, and the whole remainder is used.
                        final String strVideoID_temp = url.substring(url.indexOf("watch?v=") + 8);
                        String strVideoID = "";
                        try {
                            strVideoID = strVideoID_temp.substring(0,strVideoID_temp.indexOf("&"));
                        } catch (StringIndexOutOfBoundsException strIbE){
                            strVideoID = strVideoID_temp;
                        }


                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.search_dialog, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

                        alertDialog.setView(dialogView);
                        final AlertDialog dialog = alertDialog.create();


                        final SideBar_ListviewAdapter adapter = new SideBar_ListviewAdapter(getContext());

                        String current_ver = CommonSharedPreferences.getPreferencesStringData(getContext(), "settings", "cover_ver");
                        // The option set depends on whether cover_ver equals "cover_" plus the
                        // version name. A match offers two entries that open the watch page
                        // outside the app; otherwise play, share and download are offered.
                        if (current_ver.equals("cover_" + Util.getVersionName(getContext()))) {
                            adapter.addItem("android_ic_menu_set_as", getString(R.string.search_select_1), strVideoID, 0);
                            adapter.addItem("youtube_select", getString(R.string.search_select_2), strVideoID, 0);
                        } else {
                            adapter.addItem("select", getString(R.string.search_select_3), strVideoID, 0);
                            adapter.addItem("share_select", getString(R.string.search_select_4), strVideoID, 0);
                            adapter.addItem("down", getString(R.string.search_select_5), strVideoID, 0);
                        }

                        ListView dialog_list = (ListView) dialogView.findViewById(R.id.list_dialog);
                        dialog_list.setAdapter(adapter);

                        dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                // The chosen row is matched on the image key given to addItem, and
                                // mURL carries the video ID.
                                SideBar_ListData sampleData = adapter.mListData.get(position);

                                if(sampleData.mImage.equals("android_ic_menu_set_as")) {
                                    String url = "https://m.youtube.com/watch?v="+sampleData.mURL;
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else if(sampleData.mImage.equals("youtube_select")) {
                                    String url = "https://m.youtube.com/watch?v="+sampleData.mURL;
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else if(sampleData.mImage.equals("select")) {
                                    // Play and download first fetch the title and thumbnail on a
                                    // pool thread; the result is routed in onPostExecute.
                                    new GetYoutubeJSONDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            sampleData.mURL, "select");
                                } else if(sampleData.mImage.equals("share_select")) {
                                    // Sharing needs no fetch, so the item carries only the ID and
                                    // its title is left unset.
                                    VideoItem vi = new VideoItem();
                                    vi.setId(sampleData.mURL);
                                    Click_Share(vi, getContext());
                                } else if(sampleData.mImage.equals("down")) {
                                    new GetYoutubeJSONDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            sampleData.mURL, "down");
                                }

                                {
                                    // The dialog closes after any choice, once its action has been
                                    // started.
                                    if(dialog.isShowing()) { dialog.dismiss(); }
                                }
                            }
                        });

                        dialog.show();
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }
        });


        videosFound.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A window the page opens gets a new WebView that is handed back to the page but
                // never added to the layout. Its client consumes every URL, so these windows show
                // nothing.
                WebView newWebView = new WebView(getActivity());
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                resultMsg.sendToTarget();

                // Create dynamically a new view
                newWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d("YoutubeConnector-key","newWebView-shouldOverrideUrlLoading : " + url);

                        return true;
                    }
                });

                return true;
            }
        });


        // Uri.encode escapes the keyword, for example "lo fi" becomes "lo%20fi".
        String searchUrl = "https://m.youtube.com/results?search_query="+Uri.encode(m_strKeyword)+"&app=m";

        videosFound.loadUrl(searchUrl);

        videosFound.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every event other than a key press is consumed here, so the back key acts once,
                // on ACTION_DOWN.
                if(event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The orientation lock is reset to unspecified before going back.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    if(videosFound.canGoBack()){
                        videosFound.goBack();
                    } else {
                        // At the first page, loading is stopped and the back press is forwarded to
                        // the activity.
                        videosFound.stopLoading();
				        /* 뒤로가기 이벤트를 강제적으로 발생 */
                        getActivity().onBackPressed();

                    }
                    return true;
                }

                return false;
            }
        });


    }


    /**
     * Takes a video ID and an action word, "select" or "down". It fetches the video's oEmbed JSON
     * in the background, then builds a VideoItem and routes it to List_Click_Item_AD or
     * Click_DownLoad.
     */
    private class GetYoutubeJSONDataTask extends AsyncTask<String, Void, String> {
        String strVideoID;
        String strTitle;
        String strImgUrl;
        String strFuncType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                strVideoID = params[0];
                strFuncType = params[1];
                // The oEmbed address is built from the standard watch address of the ID and asks
                // for JSON format.
                URL youtube = new URL("https://www.youtube.com/oembed?url=https://www.youtube.com/watch?v=" + strVideoID + "&format=json");
                strTitle = new JSONObject(IOUtils.toString(youtube)).getString("title");
                strImgUrl = new JSONObject(IOUtils.toString(youtube)).getString("thumbnail_url");
                // Any exception, whether network, malformed address or missing JSON key, turns
                // into "fail".
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("success")) {
                if(strFuncType.equals("select")) {
                    VideoItem vi = new VideoItem();
                    vi.setTitle(strTitle);
                    vi.setThumbnailURL(strImgUrl);
                    vi.setId(strVideoID);

                    List_Click_Item_AD(vi, getContext());

                } else if(strFuncType.equals("down")) {
                    VideoItem vi = new VideoItem();
                    vi.setTitle(strTitle);
                    vi.setThumbnailURL(strImgUrl);
                    vi.setId(strVideoID);

                    Click_DownLoad(vi, getContext());
                }
            } else if(result.equals("fail")) {
                // On failure the item still goes ahead, with the ID as its title and an empty
                // thumbnail, and then an error toast appears.
                if(strFuncType.equals("select")) {
                    VideoItem vi = new VideoItem();
                    vi.setTitle(strVideoID);
                    vi.setThumbnailURL("");
                    vi.setId(strVideoID);

                    List_Click_Item_AD(vi, getContext());

                } else if(strFuncType.equals("down")) {
                    VideoItem vi = new VideoItem();
                    vi.setTitle(strVideoID);
                    vi.setThumbnailURL("");
                    vi.setId(strVideoID);

                    Click_DownLoad(vi, getContext());
                }

                // The toast's errors are ignored, for example when the fragment has left its
                // activity and getContext is null.
                try {Toast.makeText(getContext(), getContext().getString(R.string.videodown_error_message3), Toast.LENGTH_LONG).show();} catch (Exception e) {}
            }
        }
    }
}
