/*
 * Shows YouTube search results in a list, fetches more results when the user scrolls to the
 * bottom, and lets the user play, share, download or multi-select rows. A submitted query may
 * first load an interstitial ad, or a web popup when the ad fails. searchOnYoutube then clears the
 * list and fetches the first page on a background thread, and GetYoutubeSearchJSONDataTask fetches
 * later pages. Both hand their rows to addSearchPage on the UI thread, which appends them to
 * searchResults, the list the adapter renders, but only when their keyword still matches
 * m_strKeyword. Selection state lives on each VideoItem, so the edit button, row checkboxes and
 * the play-selected bar all read and write the same flags, while playback and downloads go to
 * MainListActivity through its static mContext.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 유튜브 검색 결과 목록을 보여주는 프래그먼트.
 */
public class SampleSearchFragment extends Fragment {


    /**
     * Bundle key under which newInstance stores the position and onCreateView reads it back.
     */
    private final static String ARG_POSITION = "position";

    private ArrayAdapter<VideoItem> adapter;
    /**
     * Backing list of the adapter; searchOnYoutube clears it and addSearchPage appends to it,
     * never from the background search thread, and each VideoItem in it carries its own selected
     * flag.
     */
    private List<VideoItem> searchResults = new ArrayList<>();

    private ListView videosFound;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it; the
     * search worker uses it to hand results back to that thread.
     */
    private Handler handler = new Handler();

    AppCompatButton mEditButton; //전체 선택/해제 편집 버튼
    LinearLayout linearLayout_edit_setting_bar; //선택시 보이는 편집 설정바

    private SearchView searchView;
    /**
     * Read from the arguments in onCreateView; the getView parameter of the same name in the
     * adapter shadows it.
     */
    private int position;

    public String m_strDuration = new String();
    /**
     * Replaced from each page that addSearchPage accepts; while it is empty the scroll listener
     * starts no further fetch.
     */
    String m_strPageNextToken = "";
    /**
     * Set in searchOnYoutube before its fetch starts; a page fetched for any other keyword is
     * dropped by addSearchPage.
     */
    String m_strKeyword = "";
    boolean lastItemVisibleFlag = false;   // 리스트 스크롤이 마지막 셀(맨 바닥)로 이동했는지 체크할 변수

    private Boolean m_bIsSettingBarShow = false;

    InterstitialAd interstitial ;
    /**
     * Built once in onCreate and reused for every loadAd call made from onQueryTextSubmit.
     */
    AdRequest adRequest_Big ;

    /**
     * Return a new instance of this fragment for the given position.
     */
    public static SampleSearchFragment newInstance(int position) {
        // The position goes into the argument Bundle, which the framework keeps when it recreates
        // the fragment, so onCreateView reads it back instead of taking it from a constructor.
        SampleSearchFragment fragment = new SampleSearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    //onCreate --> onCreateView --> onActivityCreated --> onStart --> onResume -->
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so searchResults, the keyword and the
        // page token survive a rotation while only the views are rebuilt.
        setRetainInstance(true);

        interstitial = new InterstitialAd(getContext());
        // The ad unit id is read from the "settings" preferences, and the interstitial must have
        // it before loadAd is called in onQueryTextSubmit.
        interstitial.setAdUnitId(CommonSharedPreferences.getPreferencesStringData(getContext(), "settings", "popup_ad_unit_id"));

        adRequest_Big = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        position = getArguments().getInt(ARG_POSITION);

        View rootView = inflater.inflate(R.layout.activity_youtube_search_2, container, false);

        TextView textTitle = (TextView) rootView.findViewById(R.id.text_title_1) ;
        textTitle.setVisibility(View.GONE);

        linearLayout_edit_setting_bar = (LinearLayout) rootView.findViewById(R.id.edit_setting_bak) ;
        // The bar stays hidden until a row is selected; the edit button, checkboxes, cancel button
        // and play-selected button all switch it.
        linearLayout_edit_setting_bar.setVisibility(View.GONE);

        //편집 버튼
        mEditButton =  (AppCompatButton) rootView.findViewById(R.id.btn_edit);
        // Hidden until searchOnYoutube runs, which makes it visible once a search has started.
        mEditButton.setVisibility(View.GONE);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is kept only in the button's label: the text_2 label selects every row
                // and switches to text_4, the text_4 label clears every row and switches back, and
                // a label matching neither string makes the click do nothing.
                if ( mEditButton.getText().toString().equals(getString(R.string.mylist_edit_text_2)) ) { //수정 버튼 편집 클릭
                    mEditButton.setText(getString(R.string.mylist_edit_text_4)) ;

                    //강제적으로 모두 선택 처리
                    for (int i = 0; i < searchResults.size() ; i++) {
                        searchResults.get(i).setSelected(true);
                    }

                    linearLayout_edit_setting_bar.setVisibility(View.VISIBLE);

                    // getView reads isSelected() for each checkbox, so the rows show the new flags
                    // only after this notify.
                    adapter.notifyDataSetChanged();

                }
                else if ( mEditButton.getText().toString().equals(getString(R.string.mylist_edit_text_4)) ) {//수정 버튼 취소 버튼 일때
                    mEditButton.setText(getString(R.string.mylist_edit_text_2)) ;

                    for (int i = 0; i < searchResults.size() ; i++) {
                        searchResults.get(i).setSelected(false);
                    }

                    linearLayout_edit_setting_bar.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();
                }
            }
        });

        //선택 취소 버튼
        AppCompatButton mEditcancelButton =  (AppCompatButton) rootView.findViewById(R.id.btn_editcancel);
        // Clears every selection and hides the bar, but leaves the edit button's label as it was.
        mEditcancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < searchResults.size() ; i++) {
                    searchResults.get(i).setSelected(false);
                }

                linearLayout_edit_setting_bar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

        //선택 항목 재생 버튼
        AppCompatButton mEditokButton =  (AppCompatButton) rootView.findViewById(R.id.btn_editok);
        mEditokButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picked items are collected in list order, and each one's flag is cleared at
                // once, so the rows redraw unchecked after the notify at the end.
                ArrayList<VideoItem> mArrSelectedList = new ArrayList<VideoItem>() ;
                for (int i = 0; i < searchResults.size(); i++) {
                    if ( searchResults.get(i).isSelected() ) {
                        mArrSelectedList.add(searchResults.get(i));
                        searchResults.get(i).setSelected(false);    //선택 모드 해제
                    }
                }

                try {   //선택된 유투브 플레이 List를 전달한다.
                    ((MainListActivity) MainListActivity.mContext).Start_MyYouTubePlay(mArrSelectedList);

                    //로딩이미지와 다이얼로그~
                    ProgressDialog LoadingDialog = new ProgressDialog(getContext());
                    LoadingDialog.setMessage(getString(R.string.youtube_list_click_item));
                    LoadingDialog.setCancelable(true);
                    LoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Cancelable, so the user can close it before the delayed step below does.
                    LoadingDialog.show();

                    // After 1500 ms the runnable closes the dialog if it is still open, then shows
                    // a snackbar whose OK action moves MainListActivity's pager to index 2 with
                    // animation.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ( LoadingDialog.isShowing() )
                                LoadingDialog.dismiss(); //닫기~

                            try {
                                Activity main_activity = (MainListActivity) MainListActivity.mContext;
                                if (main_activity != null)
                                {
                                    main_activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Snackbar snackBar = Snackbar.make(main_activity.findViewById(android.R.id.content), getString(R.string.youtube_list_click_item_snack), Snackbar.LENGTH_SHORT);
                                            snackBar.setAction(getString(R.string.ok), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if ( snackBar.isShown() )
                                                        snackBar.dismiss();

                                                    try {
                                                        ((MainListActivity) MainListActivity.mContext).pager.setCurrentItem(2, true);
                                                    } catch ( Exception e) {

                                                    }
                                                }
                                            });
                                            snackBar.show();
                                        }
                                    });
                                }
                            } catch (IllegalArgumentException | NullPointerException e) {

                            }
                       }
                    }, 1500);

                } catch (IllegalArgumentException | NullPointerException e) {

                }

                // Runs whether or not the hand-off above threw, so the bar is hidden and the
                // cleared flags are redrawn in both cases.
                linearLayout_edit_setting_bar.setVisibility(View.GONE);

                adapter.notifyDataSetChanged();
            }
        });

        videosFound = (ListView) rootView.findViewById(R.id.videos_found);
        // The adapter wraps searchResults itself, so changing that list and calling
        // notifyDataSetChanged is all a refresh needs.
        adapter = new ArrayAdapter<VideoItem>(getContext(), R.layout.video_item, searchResults) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every view below gets its text, visibility, checked state
                // and listeners set again on each call; skipping one would carry over the previous
                // row's state.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.video_item, parent, false);
                }

                ImageView thumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
                TextView title = (TextView) convertView.findViewById(R.id.video_title);
                TextView description = (TextView) convertView.findViewById(R.id.video_channel);
                RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.video_item_mainlayout);
                ImageView mMoreButton = (ImageView) convertView.findViewById(R.id.video_options);
                // The listeners below capture this item rather than the index, so each click acts
                // on the item the row was drawn for.
                final VideoItem searchResult = searchResults.get(position);

                // The launcher icon shows until the thumbnail arrives; the empty callback adds no
                // handling for success or failure.
                Picasso.get().load(searchResult.getThumbnailURL()).placeholder(R.drawable.ic_launcher).into(thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError(Exception e) {

                    }
                });

                //HTML 엔티티가 섞인 제목을 일반 텍스트로 변환
                String strResult = Html.fromHtml(searchResult.getTitle()).toString();
                title.setText(strResult);

                description.setVisibility(View.GONE);

                AppCompatButton select_bt_share = (AppCompatButton) convertView.findViewById(R.id.select_bt_share) ;
                select_bt_share.setVisibility(View.GONE);

                AppCompatButton select_bt_download = (AppCompatButton) convertView.findViewById(R.id.select_bt_download) ;
                select_bt_download.setVisibility(View.GONE);

                //더보기 클릭
                mMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's more icon is passed as the popup's anchor.
                        Click_More(mMoreButton, getContext(), searchResult);
                    }
                });

                //썸네일 클릭
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Thumbnail, title and channel clicks all go through List_Click_Item_AD to
                        // queue this single item for playback.
                        List_Click_Item_AD(searchResult, getContext());
                    }
                });

                //타이틀 클릭
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List_Click_Item_AD(searchResult, getContext());
                    }
                });

                //채널 클릭
                description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List_Click_Item_AD(searchResult, getContext());
                    }
                });

                AppCompatButton mPlayButton =  (AppCompatButton) convertView.findViewById(R.id.select_bt_play);
                // On click, the video goes to the standalone player if the YouTube app is
                // installed and its API service reports SUCCESS, otherwise to the app's play
                // intent if one resolves, otherwise to a viewer for its youtu.be link.
                mPlayButton.setVisibility(View.GONE);
                mPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (YouTubeIntents.isYouTubeInstalled(getContext())) {   //경우의수 유투브 설치 여부 시작
                            YouTubeInitializationResult errorReasonId = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());
                            if (errorReasonId == YouTubeInitializationResult.SUCCESS) {
                                String strId = searchResult.getId();
                                // The "youtube_info_dlg" flag defaults to false and is set to true
                                // only by the dialog's no-show button below; once it is true the
                                // dialog is skipped and the player starts directly.
                                if ( CommonSharedPreferences.getPreferencesBooleanData(getContext(), "settings", "youtube_info_dlg", false) ) {  //전에 보지 않기 체크한 적이 있다면
                                    // The cast requires getContext() to be an Activity, which
                                    // holds while the fragment is attached.
                                    getContext().startActivity(YouTubeStandalonePlayer.createVideoIntent((Activity) getContext(), ApiKey.getYouTubeApiKey(), searchResult.getId()));
                                }
                                else {
                                    // The layout is inflated with MainListActivity's Main_Activity
                                    // inflater, while the dialog itself is built on the fragment's
                                    // context.
                                    LayoutInflater inflater = ((MainListActivity) MainListActivity.mContext).Main_Activity.getLayoutInflater();
                                    AlertDialog.Builder builder;
                                    AlertDialog dlg;
                                    View layout = inflater.inflate(R.layout.dialog_youtube_info, null);

                                    builder = new AlertDialog.Builder(getContext());

                                    builder.setView(layout);
                                    dlg = builder.create();

                                    AppCompatButton mButton_dlg_noshow = (AppCompatButton) layout.findViewById(R.id.btn_noshow);
                                    AppCompatButton mButton_dlg_play = (AppCompatButton) layout.findViewById(R.id.btn_play);

                                    // Shown before the listeners are attached; both buttons
                                    // dismiss it and then start the same standalone player intent.
                                    dlg.show();

                                    mButton_dlg_play.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dlg.dismiss();
                                            getContext().startActivity(YouTubeStandalonePlayer.createVideoIntent((Activity) getContext(), ApiKey.getYouTubeApiKey(), searchResult.getId()));
                                        }
                                    });

                                    mButton_dlg_noshow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dlg.dismiss();
                                            CommonSharedPreferences.savePreferencesBooleanData(getContext(), "settings", "youtube_info_dlg", true);

                                            getContext().startActivity(YouTubeStandalonePlayer.createVideoIntent((Activity) getContext(), ApiKey.getYouTubeApiKey(), searchResult.getId()));
                                        }
                                    });


                                }
                            } else if (YouTubeIntents.canResolvePlayVideoIntent(getContext())) {  //ApiServiceUtil 불가능시.
                                Intent intent = YouTubeIntents.createPlayVideoIntent(getContext(), searchResult.getId());
                                getContext().startActivity(intent);
                            } else {    //유투브 앱으로 재생할 수 없으면 웹 링크로 연다
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/" + searchResult.getId()));
                                getContext().startActivity(intent);
                            }
                        } else {
                            // Without the YouTube app installed, the video opens as a plain web
                            // link.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/" + searchResult.getId()));
                            getContext().startActivity(intent);
                        }   //경우의수 유투브 설치 여부 끝
                    }
                });


                //클릭 선택
                AppCompatCheckBox checkBox =  (AppCompatCheckBox) convertView.findViewById(R.id.select_bt_editcheckbox);
                // The checked state comes from the item, so a recycled checkbox shows this row's
                // flag, not the flag of the row it last showed.
                checkBox.setChecked(searchResult.isSelected());
                checkBox.setTag(searchResult);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox)v ;
                        VideoItem mVideoItem = (VideoItem) cb.getTag();

                        // The tag was set to searchResult, so both calls set the same flag.
                        mVideoItem.setSelected(cb.isChecked());
                        searchResult.setSelected(cb.isChecked());

                        // Scans for any selected row, so the bar appears on the first check and
                        // hides when the last one is cleared; the edit button's label is not
                        // changed here.
                        boolean bIsSelected = false ;
                        for (int i = 0; i < searchResults.size() ; i++) {
                            if ( searchResults.get(i).isSelected() ) {
                                bIsSelected = true ;
                                break ;
                            }
                        }
                        if ( bIsSelected ) {    //선택사항이 하나라도 있으므로 설정 바를 보인다.
                            linearLayout_edit_setting_bar.setVisibility(View.VISIBLE);
                        }
                        else {  //모든 선택사항이 해제되었으면 설정 바를 없앤다
                            linearLayout_edit_setting_bar.setVisibility(View.GONE);
                        }
                    }
                });

                return convertView;
            }
        };

        videosFound.setAdapter(adapter);
        // onScroll only records whether the last row is visible, and onScrollStateChanged acts on
        // that once scrolling stops.
        videosFound.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 화면에 보이는 첫번째 리스트의 아이템 번호(firstVisibleItem) + 화면에 보이는 리스트 아이템의 갯수(visibleItemCount)가 전체 아이템의 갯수(totalItemCount) 보다 크거나 같을때,
                // 리스트의 가장 아래로 스크롤을 해서 더이상 내려갈 곳이 없을때를 말합니다.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    // Example: first visible 10, visible count 5, total 15 gives 10 + 5 >= 15, so
                    // the flag is set; a total of 0 keeps an empty list from counting as scrolled
                    // to the end.
                    lastItemVisibleFlag = true;
                } else {
                    lastItemVisibleFlag = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // 리스트 스크롤이 멈추었을때(scrollState == 0) 가장 아래로 이동 하였을때(lastItemVisibleFlag == true) 다음 페이지를 불러온다
                if (i == SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                    try {
                        lastItemVisibleFlag = false;   //불필요한 중복 호출 방지

                        if ( !m_strKeyword.equals("") && !m_strPageNextToken.equals("") ) {    //검색어와 다음 페이지 토큰이 있을 때만
                            if ( !videosFound.canScrollVertically(1) ) {   //더 스크롤이 불가능하면 다음 페이지 데이터를 받아와 채운다
                                // A new task is made for each fetch, and it captures the keyword
                                // when it is built; it runs on the thread pool and hands its page
                                // to addSearchPage.
                                GetYoutubeSearchJSONDataTask asyncTaskJSONData = new GetYoutubeSearchJSONDataTask();
                                // m_strKeyword is passed as a parameter, but the task reads its
                                // own captured keyword field.
                                asyncTaskJSONData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_strKeyword);
                            }
                        }
                    } catch ( Exception e) {

                    }
                }
            }
        });

        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setQueryHint(getActivity().getResources().getString(R.string.search_hint));
        // The SearchView's inner text field is found by its search_src_text id so its text and
        // hint colors can be set.
        EditText textView = (EditText) searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(Color.BLACK);
        textView.setHintTextColor(Color.GRAY);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the collapsed SearchView expands it and opens the text
                // field.
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String final_query)
            {
                // Takes focus from the query field before the loading dialog is shown.
                searchView.clearFocus();

                final ProgressDialog Ad_LoadingDialog = new ProgressDialog(getContext());
                Ad_LoadingDialog.setMessage("Loading..");
                Ad_LoadingDialog.setCancelable(false);
                Ad_LoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable, so it stays until an ad callback or the no-ad branch below
                // dismisses it.
                Ad_LoadingDialog.show();

                // The listener is replaced on every submit so its callbacks use this query; a
                // search starts when the ad loads or fails, never from onAdClosed, which only
                // closes the dialog.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if ( Ad_LoadingDialog.isShowing() )
                            Ad_LoadingDialog.dismiss(); //닫기~
                    }

                    @Override
                    public void onAdLoaded() {
                        if ( Ad_LoadingDialog.isShowing() )
                            Ad_LoadingDialog.dismiss(); //닫기~

                        // The ad is shown and the search starts together, so results load behind
                        // the ad.
                        interstitial.show();

                        searchOnYoutube(final_query);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if ( Ad_LoadingDialog.isShowing() )
                            Ad_LoadingDialog.dismiss(); //닫기~

                        //광고 로드 실패 시 웹 팝업 광고를 띄운다
                        final Handler handler2 = new Handler() ;
                        // The web popup opens 1 s later, after the search below has already
                        // started.
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing opens once the fragment has left its activity.
                                if (getActivity() == null) return;
                                // The URL is read from the "settings" preferences; a value that
                                // does not begin with "http" skips the popup.
                                String strURL = CommonSharedPreferences.getPreferencesStringData(getContext(), "settings", "popup_web_url") ;

                                //링크 주소를 아직 가져 오지 못했다면 그냥 무시한다
                                if ( strURL.startsWith("http") )
                                {
                                    final ProgressDialog mLoadingDialog = new ProgressDialog(getContext());
                                    mLoadingDialog.setMessage("Loading..");
                                    mLoadingDialog.setCancelable(false);
                                    mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    // Closed 3.5 s later by the handler below while the popup
                                    // activity opens.
                                    mLoadingDialog.show();

                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if ( mLoadingDialog.isShowing() )
                                                mLoadingDialog.dismiss(); //닫기~
                                        }
                                    }, 3500);

                                    Intent intent = new Intent(getContext(), PopupAdActivity_Web.class);
                                    // NEW_TASK together with MULTIPLE_TASK starts the popup in a
                                    // task of its own; the empty strType and strVideoUrl extras
                                    // are passed as they are.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    intent.putExtra("popup_url", strURL) ;
                                    intent.putExtra("strType", "");
                                    intent.putExtra("strVideoUrl", "");
                                    getContext().startActivity(intent);
                                    (getActivity()).overridePendingTransition(R.anim.slide_in_right_nvshop, R.anim.slide_out_left_nvshop);
                                }
                            }
                        }, 1000);

                        // The search does not wait for the popup, which is only queued at this
                        // point.
                        searchOnYoutube(final_query);
                    }
                });

                // nextInt(100) gives 0 to 99, so a stored ad_rate_2 of 30 loads the ad for about
                // 30 of every 100 searches; 0 never loads it and 100 or more always does.
                int iRate = new Random().nextInt(100) ;

                if ( iRate < CommonSharedPreferences.getPreferencesIntData(getContext(), "settings", "ad_rate_2") )     //설정된 확률로 전면 광고 노출
                {
                    // The search waits for onAdLoaded or onAdFailedToLoad, and the dialog stays up
                    // until one of them runs.
                    interstitial.loadAd(adRequest_Big);
                }
                else
                {
                    if ( Ad_LoadingDialog.isShowing() )
                        Ad_LoadingDialog.dismiss(); //닫기~

                    searchView.clearFocus();
                    // With no ad, the dialog closes and the search starts at once.
                    searchOnYoutube(final_query);
                }

                // Returning true tells the SearchView the submit is handled, so it takes no
                // default action.
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView; no search runs until submit.
                return false;
            }
        });


        return rootView;
    }

    //리스트 더보기 클릭
    public void Click_More(final ImageView mMoreButton, final Context context ,final VideoItem videoItem) {
        //1.PopUpMenu 생성
        PopupMenu popup_more = new PopupMenu(context, mMoreButton) ;
        popup_more.inflate(R.menu.menu_video_option);

        //메뉴 아이콘 표시
        Method mPopupMethod = null;
        try {
            // setOptionalIconsVisible is not public on the menu class, so it is found and called
            // by reflection to show the item icons; any failure is only logged, and the menu then
            // shows without icons.
            mPopupMethod = popup_more.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            mPopupMethod.setAccessible(true);
            mPopupMethod.invoke(popup_more.getMenu(), true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup_more.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the down and share ids act, and other ids do nothing; returning false
                // reports the click as not consumed.
                int id = menuItem.getItemId();
                if (id == R.id.down) {
                    Click_DownLoad(videoItem, context);
                } else if (id == R.id.share) {
                    Click_Share(videoItem, context);
                }
                return false;
            }
        });

        popup_more.show(); //팝업 메뉴 보여주기
    }
    //리스트 공유 클릭 이벤트
    public void Click_Share(VideoItem videoItem, Context context ) {

        // Appending "" turns a null title into the text "null" instead of a null extra.
        String share_subject = videoItem.getTitle() + "";
        String share_text = context.getString(R.string.app_name) + "\n\n";

        share_text += videoItem.getTitle();
        share_text += "\n";
        // The video id follows the share_text_youtube prefix directly.
        share_text += context.getString(R.string.share_text_youtube) + videoItem.getId();
        share_text += "\n\n";

        // An empty app_onestore string selects the Play Store link with the item_share referrer;
        // otherwise the other store's link is built from that string.
        if ( context.getString(R.string.app_onestore).equals("") )
        {
            share_text += context.getString(R.string.share_text_googleapp) + "http://play.google.com/store/apps/details?id=" + context.getString(R.string.app_packname);
            share_text += "&referrer=utm_source%3Ditem_share" ;
        }
        else
            share_text += context.getString(R.string.share_text_googleapp) +"https://onesto.re/" + context.getString(R.string.app_onestore);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_SUBJECT, share_subject);
        intent.putExtra(Intent.EXTRA_TEXT, share_text);
        intent.putExtra(Intent.EXTRA_TITLE, context.getText(R.string.app_name));
        intent.setType("text/plain");
        // The chooser lets the user pick a target app each time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_labe)));
    }
    //리스트 다운로드 클릭 이벤트
    public void Click_DownLoad(VideoItem videoItem, Context context ) {
        // Any exception from the activity, including one from a null mContext, falls back to the
        // PopupPlayerSelecter_Web dialog, which needs context to be an Activity.
        try {
            ((MainListActivity) MainListActivity.mContext).Start_DownLoadMusicFile(videoItem);
        } catch (NullPointerException e) {
            new PopupPlayerSelecter_Web((Activity) context).showSelectDlg_All(videoItem);
        } catch (Exception e) {
            new PopupPlayerSelecter_Web((Activity) context).showSelectDlg_All(videoItem);
        }
    }
    //리스트 클릭 이벤트
    private void List_Click_Item_AD(VideoItem videoItem,final Context context ) {
        // Forwards straight to List_Click_Item with no ad step.
        List_Click_Item(videoItem, context) ;
    }
    //리스트 클릭 이벤트
    private void List_Click_Item(VideoItem videoItem, Context context) {
        // An IllegalArgumentException or NullPointerException here is ignored, and the dialog and
        // snackbar below still appear.
        try {
            ((MainListActivity) MainListActivity.mContext).Start_MyYouTubePlay(videoItem);
        } catch (IllegalArgumentException | NullPointerException e) {

        }

        //로딩이미지와 다이얼로그~
        final ProgressDialog LoadingDialog = new ProgressDialog(context);
        LoadingDialog.setMessage(context.getString(R.string.youtube_list_click_item));
        LoadingDialog.setCancelable(true);
        LoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        LoadingDialog.show();

        final Handler handler = new Handler();
        // The same 1.5 s dialog-then-snackbar sequence as the play-selected button, but its
        // strings come from the passed context instead of the fragment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ( LoadingDialog.isShowing() )
                    LoadingDialog.dismiss(); //닫기~

                try {
                    Activity main_activity = (MainListActivity) MainListActivity.mContext;
                    if (main_activity != null)
                    {
                        main_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar snackBar = Snackbar.make(main_activity.findViewById(android.R.id.content), context.getString(R.string.youtube_list_click_item_snack), Snackbar.LENGTH_SHORT);
                                snackBar.setAction(context.getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if ( snackBar.isShown() )
                                            snackBar.dismiss();

                                        // The OK action moves MainListActivity's pager to index 2,
                                        // and any failure there is ignored.
                                        try {
                                            ((MainListActivity) MainListActivity.mContext).pager.setCurrentItem(2, true);
                                        } catch ( Exception e) {

                                        }
                                    }
                                });
                                snackBar.show();
                            }
                        });
                    }
                } catch (IllegalArgumentException | NullPointerException e) {

                }
            }
        }, 1500);

    }

    /**
     * These lifecycle overrides only call super and add no behavior of their own.
     */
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //메인 리스트 갱신
    private void updateVideosFound() {
        // Every refresh after a change to searchResults goes through here.
        adapter.notifyDataSetChanged();
    }

    // Takes in a page of results on the UI thread; a newer search's keyword drops it.
    private void addSearchPage(String keyword, String nextToken, List<VideoItem> found) {
        // Example: if "a" is searched and then "b" before a's page returns, a's page fails this
        // check, so only b's rows and token are kept; the list is refreshed either way.
        if (keyword.equals(m_strKeyword)) {
            // The token is replaced, not merged, so the next scroll fetch asks for the page after
            // this one.
            m_strPageNextToken = nextToken;
            searchResults.addAll(found);
        }
        updateVideosFound();
    }

    //유튜브 첫 페이지 검색
    private void searchOnYoutube(final String keywords) {
        // Clearing and notifying first empties the list on screen before the new page arrives, and
        // the keyword is set before the thread starts, so addSearchPage accepts only this search's
        // page.
        searchResults.clear();
        m_strKeyword = keywords;
        updateVideosFound();
        new Thread() {
            @Override
            public void run() {
                // A new connector is made for each search, with the context read on the worker
                // thread when it starts.
                YoutubeConnector yc = new YoutubeConnector(getContext());
                try {
                    // The connector fills its own list on this background thread; the first-page
                    // call passes an empty token and true.
                    final List<VideoItem> found = new ArrayList<>();
                    final String nextToken = yc.search_2(keywords, found, "", true);
                    // The rows and the adapter refresh are handed over on the UI-thread handler,
                    // where the adapter reads searchResults.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addSearchPage(keywords, nextToken, found);
                        }
                    });
                } catch (IOException e) {
                    // On IOException the list stays empty and the token is unchanged, and a toast
                    // reports the error on the UI thread.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped once the fragment has left its activity.
                            if (getContext() != null)
                                Toast.makeText(getContext(), getContext().getString(R.string.search_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
        // Shown after the first search so the list can be put into selection mode.
        mEditButton.setVisibility(View.VISIBLE);
    }

    /**
     * Converts a duration string to milliseconds by dropping its first two characters and reading
     * the hour, minute and second parts in that order; for example, "PT1H2M3S" becomes "1H2M3S",
     * which gives 3600000 + 120000 + 3000 = 3723000.
     */
    public long getDuration(String paramDuration) {
        // Empty input returns the 360000 ms default.
        if (paramDuration.equals(""))
            return 360000 ;  //360000 = 6분

        String duration = paramDuration.substring(2);
        String time = "";
        long CMM = 0;

        Object[][] durVals = {{"H", 3600}, {"M", 60}, {"S", 1}};

        for (int i = 0; i < durVals.length; ++i) {
            //시간,분,초에 해당하는 값이 없을수도 있기때문에 indexOf로 체크해준다
            int index = duration.indexOf((String) durVals[i][0]);
            // The number for each unit is everything before its letter; for example, "4M13S" has M
            // at index 1, giving 4 × 60 × 1000 = 240000, and leaves "13S", which adds 13000.
            if (index != -1) {
                time = duration.substring(0, index);                                    //시,분,초 의미는 지우고 숫자만 남기기
                CMM += Integer.parseInt(time) * ((Integer) durVals[i][1]) * 1000;       //MS로 환산하기
                // Drops the digits and the unit letter, so the next unit's index is counted from
                // the start of what remains.
                duration = duration.substring(time.length() + 1);                       //숫자값을 뺀 문자열만 남도록
            }
        }

        return CMM;
    }
    //유튜브 리스트 다음 페이지 검색
    private class GetYoutubeSearchJSONDataTask extends AsyncTask<String, Void, String> {
        // The page's rows and next token, handed over in onPostExecute
        private final String keyword = m_strKeyword;
        /**
         * The keyword field is captured when the task is constructed on the UI thread, so a later
         * search changes m_strKeyword but not this task's keyword, and addSearchPage then drops
         * its page.
         */
        private final List<VideoItem> found = new ArrayList<>();
        private String nextToken;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            YoutubeConnector yc = new YoutubeConnector(getContext());
            try {
                // Reads the shared page token. The returned token drives the next scroll-triggered
                // fetch, and a null return would fail the equals check in the scroll listener.
                nextToken = yc.search_2(keyword, found, m_strPageNextToken, false);
                // The returned string selects the branch in onPostExecute; only "success" hands
                // the page over.
                return "success";
            } catch (IOException e) {
                e.printStackTrace();
                return "fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so addSearchPage can change searchResults directly; on
            // failure the error toast shows only while the fragment is attached.
            if ( result.equals("success") ) {
                addSearchPage(keyword, nextToken, found);
            } else if ( result.equals("fail") && getContext() != null ) {
                Toast.makeText(getContext(), getContext().getString(R.string.search_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
