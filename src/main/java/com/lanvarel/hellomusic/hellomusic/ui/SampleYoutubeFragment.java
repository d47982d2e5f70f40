/*
 * Shows a list of videos read from a URL passed in the fragment's arguments, and lets the user
 * pick some to hand to MainListActivity for playback. onCreateView builds the recycler view,
 * starts GetHootListJSONDataTask and wires the edit, cancel and OK buttons. The task fetches a
 * JSON array over HTTP, falling back to a copy saved in shared preferences. On success it turns
 * the array into VideoItem objects, gives them to a new adapter and attaches it; until then
 * mPlaylistCardAdapter is null and every button handler returns early. Selection state lives on
 * the VideoItems, and the adapter reports checkbox changes back through LastItemReachedListener.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.youtube.PlaylistCardAdapter_vitem;
import com.lanvarel.hellomusic.hellomusic.ui.youtube.PlaylistVideos;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.services.youtube.YouTube;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SampleYoutubeFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    /**
     * Holds the URL string given to newInstance, which onCreateView reads back and passes to the
     * background task.
     */
    private static final String ARG_YOUTUBE_PLAYLIST_IDS = "YOUTUBE_PLAYLIST_IDS";

    /**
     * Kept on the instance rather than in the arguments bundle, so it is set only through
     * newInstance or setYouTubeDataApi.
     */
    private YouTube mYouTubeDataApi;
    private int position;
    /**
     * Null until the background task succeeds, which is why each button handler checks it first.
     */
    private PlaylistCardAdapter_vitem mPlaylistCardAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<String> mPlaylistTitles;
    private RecyclerView mRecyclerView;
    private Spinner mPlaylistSpinner;
    private String[] mPlaylistIds;
    private PlaylistVideos mPlaylistVideos;
	/**
	 * Shown while items are selected; the edit, cancel and OK handlers and onCheckBoxListen all
	 * set its visibility.
	 */
	LinearLayout linearLayout_edit_setting_bar;
	AppCompatButton mEditButton;
    
    /**
     * Callbacks the adapter fires; the implementation in onPostExecute ignores onLastItem and uses
     * onCheckBoxListen to show or hide the edit bar.
     */
    public interface LastItemReachedListener {
        void onLastItem(int position, String nextPageToken);
        void onCheckBoxListen(ArrayList<VideoItem> playQueuData_from_adapter);
    }

    private static final int SPINNER_ITEM_LAYOUT_ID = android.R.layout.simple_spinner_item;
    private static final int SPINNER_ITEM_DROPDOWN_LAYOUT_ID =
            android.R.layout.simple_spinner_dropdown_item;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static SampleYoutubeFragment newInstance(int sectionNumber, YouTube instance, String strUrl) {
        // Position and URL go into the arguments so they survive recreation; the YouTube client is
        // set directly on the instance.
        final SampleYoutubeFragment fragment = new SampleYoutubeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, sectionNumber);
        args.putString(ARG_YOUTUBE_PLAYLIST_IDS, strUrl);

        fragment.setArguments(args);
        fragment.setYouTubeDataApi(instance);
        return fragment;
    }

    public void setYouTubeDataApi(YouTube youTube) {
        this.mYouTubeDataApi = youTube;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance and its fields across configuration changes, but onCreateView still
        // runs again and starts a fresh load each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Assumes the fragment was built by newInstance; without arguments, getArguments() is null
        // and this line throws.
        position = getArguments().getInt(ARG_POSITION);

        View rootView = inflater.inflate(R.layout.youtube_recycler_view_fragment, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.youtube_recycler_view);
        mRecyclerView.setHasFixedSize(true);  // RecyclerView constant size, for better performance.

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        
        String strUrl = getArguments().getString(ARG_YOUTUBE_PLAYLIST_IDS);
        GetHootListJSONDataTask getYouTubeJSONDataTask;
        getYouTubeJSONDataTask = new GetHootListJSONDataTask();
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        getYouTubeJSONDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
		
		// This listener reads linearLayout_edit_setting_bar, which is assigned further down; that
		// works because clicks only arrive after onCreateView has returned.
		mEditButton = (AppCompatButton) rootView.findViewById(R.id.btn_edit);
		mEditButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's own label holds the edit state: the mylist_edit_text_2 label means
				// not editing, and the mylist_edit_text_4 label means editing. A label that
				// matches neither string makes a click do nothing, as does a list not loaded yet.
				if(mPlaylistCardAdapter == null) return;
				if(mEditButton.getText().toString().equals(getString(R.string.mylist_edit_text_2))){
					
					// Entering edit mode selects every item, so pressing OK at once would hand
					// over the whole list.
					mEditButton.setText(getString(R.string.mylist_edit_text_4));
					ArrayList<VideoItem> PlayQueue= mPlaylistCardAdapter.ExportPlayQueueData();
					for(int idx=0; idx< PlayQueue.size(); idx++){
						VideoItem playItem = PlayQueue.get(idx);
						playItem.setSelected(true);
					}
					linearLayout_edit_setting_bar.setVisibility(View.VISIBLE);
					mPlaylistCardAdapter.notifyDataSetChanged();
					
				}else if(mEditButton.getText().toString().equals(getString(R.string.mylist_edit_text_4))){
					
					mEditButton.setText(getString(R.string.mylist_edit_text_2));
					ArrayList<VideoItem> PlayQueue= mPlaylistCardAdapter.ExportPlayQueueData();
					for(int idx=0; idx< PlayQueue.size(); idx++){
						VideoItem playItem = PlayQueue.get(idx);
						playItem.setSelected(false);
					}
					linearLayout_edit_setting_bar.setVisibility(View.GONE);
					mPlaylistCardAdapter.notifyDataSetChanged();
					
				}
			}
		});
		
		// The listeners above read this field only when clicked, after this assignment has run.
		linearLayout_edit_setting_bar = (LinearLayout) rootView.findViewById(R.id.edit_setting_bak);
		// Starts hidden, because nothing is selected when the list first loads.
		linearLayout_edit_setting_bar.setVisibility(View.GONE);
		
		AppCompatButton btn_editcancel=(AppCompatButton) rootView.findViewById(R.id.btn_editcancel);
		btn_editcancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel clears every selection and hides the bar but leaves the edit button label
				// unchanged. Before the list has loaded there is nothing to clear.
				if(mPlaylistCardAdapter == null) return;
				ArrayList<VideoItem> PlayQueue= mPlaylistCardAdapter.ExportPlayQueueData();
				for(int idx=0; idx < PlayQueue.size(); idx++){
					VideoItem playItem = PlayQueue.get(idx);
					playItem.setSelected(false);
				}
				
				linearLayout_edit_setting_bar.setVisibility(View.GONE);
				mPlaylistCardAdapter.notifyDataSetChanged();
			}
		});
		
		AppCompatButton btn_editok=(AppCompatButton) rootView.findViewById(R.id.btn_editok);
		btn_editok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the list has loaded there is nothing to hand over.
				if(mPlaylistCardAdapter == null) return;
				// Copies the selected items in list order and clears each one's flag as it goes.
				// For example, with A, B, C where B and C are checked, the buffer becomes [B, C]
				// and nothing stays checked.
				ArrayList<VideoItem> PlayQueue= mPlaylistCardAdapter.ExportPlayQueueData();
				ArrayList<VideoItem> listPlayBufferItem = new ArrayList<VideoItem>();

				for(int idx=0; idx< PlayQueue.size(); idx++){
					if(PlayQueue.get(idx).isSelected()){
						listPlayBufferItem.add(PlayQueue.get(idx));
						VideoItem playItem = PlayQueue.get(idx);
						playItem.setSelected(false);
					}
				}
				try {
					((MainListActivity)(MainListActivity.mContext)).Start_MyYouTubePlay(listPlayBufferItem);
					// A short spinner dialog shows while the activity starts playback; the delayed
					// runnable below dismisses it after 1500 ms if it is still showing.
					final ProgressDialog LoadingDialog = new ProgressDialog(SampleYoutubeFragment.this.getContext());
					LoadingDialog.setMessage(getString(R.string.youtube_list_click_item));
					LoadingDialog.setCancelable(true);
					LoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					LoadingDialog.show();

					// Created inside onClick, so this Handler posts to the main thread and the
					// runnable can touch views.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {

							if (LoadingDialog.isShowing()) {
								LoadingDialog.dismiss();
							}
							try {
								final Activity main_activity = (MainListActivity)(MainListActivity.mContext);

								if (main_activity != null) {
									// Already on the UI thread, so runOnUiThread runs the snackbar
									// code at once.
									main_activity.runOnUiThread(new Runnable() {
										public void run() {
											final Snackbar snackBar = Snackbar.make(main_activity.findViewById(android.R.id.content), getString(R.string.youtube_list_click_item_snack), Snackbar.LENGTH_SHORT);
											snackBar.setAction(getString(R.string.ok), new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													if (snackBar.isShown()) {
														snackBar.dismiss();
													}
													
													try {
														((MainListActivity)(MainListActivity.mContext)).pager.setCurrentItem(2, true);
													} catch (Exception e) {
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

				// Runs whether or not the hand-over succeeded; the edit button label is left as it
				// was.
				linearLayout_edit_setting_bar.setVisibility(View.GONE);
				mPlaylistCardAdapter.notifyDataSetChanged();
			}
		});
        
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    
    /*
     * Builds the video list from the loaded playlist data and shows it in the
     * recycler view, or shows an error toast when loading failed.
     */
    private class GetHootListJSONDataTask extends AsyncTask<String, Void, String>{
        /**
         * The seven lists run in parallel: the same index in each describes one video.
         * doInBackground fills them and onPostExecute reads them.
         */
        String url = null;
        JSONObject jObject;
		String m_strReaded;
		List<String> strArTitle;
		List<String> strArDiscription;
		List<String> strArThumbnails_url;
		List<String> strArThumbnails_width;
		List<String> strArThumbnails_height;
        List<String> strArVideoId;
		List<String> strArDuration;
		
        @Override
        protected void onPreExecute() {
             super.onPreExecute();   

             // onPreExecute runs on the UI thread before doInBackground, so the lists exist before
             // any parsing starts.
             strArTitle = new ArrayList<String>();
             strArDiscription = new ArrayList<String>();
             strArThumbnails_url = new ArrayList<String>();
             strArThumbnails_width = new ArrayList<String>();
             strArThumbnails_height = new ArrayList<String>();
             strArVideoId = new ArrayList<String>();
             strArDuration  = new ArrayList<String>(); 
             m_strReaded=new String();
        }


        /**
         * Fetches the channel list and fills the lists that onPostExecute reads. A good answer is
         * stored under its URL; a failed load falls back to that stored copy.
         */
        @Override
        protected String doInBackground(String... params) {
            url = params[0];
            try {
                // If the fragment is detached, getActivity() is null and the outer catch turns
                // this into "error".
                Context context = getActivity().getApplicationContext();
                boolean bFromServer = false;
                try {
                    // Uses ten-second connect and read timeouts. A non-200 reply or an IOException
                    // leaves bFromServer false, so the saved copy is used instead.
                    HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
                    uc.setConnectTimeout(10000);
                    uc.setReadTimeout(10000);
                    uc.connect();
                    if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        m_strReaded = IOUtils.toString(uc.getInputStream(), "UTF-8").trim();
                        bFromServer = true;
                    }
                } catch (IOException ignored) {
                }
                if (!bFromServer) {
                    // The fallback copy is stored in the "settings" preferences under the URL
                    // itself as the key.
                    m_strReaded = CommonSharedPreferences.getPreferencesStringData(context, "settings", url);
                }
                // A null or empty body from both sources counts as "fail".
                if (TextUtils.isEmpty(m_strReaded)) {
                    return "fail";
                }

                // Expects a top-level array of objects. Each object needs title, videoId,
                // description, duration and a thumbnails object with url, width and height. Any
                // missing key throws, and the whole load becomes "error". thumbnails is read
                // before the emptiness check, so even skipped entries need it.
                JSONArray jsonArray = new JSONArray(m_strReaded);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String title = object.getString("title");
                    String videoId = object.getString("videoId");
                    JSONObject thumbnails = object.getJSONObject("thumbnails");

                    // Entries with an empty title or videoId are dropped. For example, three
                    // entries where one has an empty videoId give two videos.
                    if (!title.equals("") && !videoId.equals("")) {
                        strArTitle.add(title);
                        strArDiscription.add(object.getString("description"));
                        strArVideoId.add(videoId);
                        strArDuration.add(object.getString("duration"));
                        strArThumbnails_url.add(thumbnails.getString("url"));
                        strArThumbnails_width.add(thumbnails.getString("width"));
                        strArThumbnails_height.add(thumbnails.getString("height"));
                    }
                }
                // When every entry was dropped, the result is "fail" and nothing is cached.
                if (strArVideoId.isEmpty()) {
                    return "fail";
                }
                // Only a server reply is saved, and only after it parsed into at least one video,
                // so a malformed body never replaces the last good copy.
                if (bFromServer) {
                    CommonSharedPreferences.savePreferencesStringData(context, "settings", url, m_strReaded);
                }
                return "success";
            } catch (Exception e) {
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // "fail" and "error" both lead to the toast; any result other than the three known
            // ones does nothing.
            if (!("fail".equals(result) || "error".equals(result))) {

                if ("success".equals(result)) {

                    // Default play quality when the application setting cannot be read
                    int selVideoPlay = 4;

                    try {
                        // A detached fragment makes getActivity() null; the caught
                        // NullPointerException keeps the default of 4.
                        MyApplication myApp = (MyApplication) getActivity().getApplicationContext();

                        selVideoPlay = myApp.getSelVideoPlay();
                    } catch (NullPointerException e ){
                    }

                    mPlaylistVideos = new PlaylistVideos("");

                    LastItemReachedListener mLastItemReachedListener = new LastItemReachedListener() {
                        @Override
                        public void onLastItem(int position, String nextPageToken) {
                        }

                        @Override
                        public void onCheckBoxListen(ArrayList<VideoItem> playQueuData_from_adapter) {

                            // Stops at the first selected item. The bar is visible exactly when at
                            // least one item is checked, so unchecking the last one hides it.
                            boolean flag = false;
                            for (int i = 0; i < playQueuData_from_adapter.size(); i++) {
                                if(playQueuData_from_adapter.get(i).isSelected()){
                                    flag = true;
                                    break;
                                }
                            }

                            if (flag) linearLayout_edit_setting_bar.setVisibility(View.VISIBLE);
                            else linearLayout_edit_setting_bar.setVisibility(View.GONE);
                        }
                    };

                    // The adapter is built before the items because its getDuration converts each
                    // duration string below.
                    mPlaylistCardAdapter = new PlaylistCardAdapter_vitem(mPlaylistVideos, mLastItemReachedListener, selVideoPlay);

                    ArrayList<VideoItem> playQueuData = new ArrayList<>();
                    for (int i = 0; i < strArVideoId.size(); i++) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.setTitle(strArTitle.get(i));
                        videoItem.setDescription(strArDiscription.get(i));
                        videoItem.setThumbnailURL(strArThumbnails_url.get(i));
                        videoItem.setId(strArVideoId.get(i));
                        // The cast applies to getDuration's result before the integer division, so
                        // a value of 215500 becomes 215 and any fraction is dropped.
                        videoItem.setDuration((int) mPlaylistCardAdapter.getDuration(strArDuration.get(i))/1000);
                        playQueuData.add(videoItem);
                    }

                    // The items are loaded into the adapter before it is attached, so the first
                    // layout already shows the full list.
                    mPlaylistCardAdapter.SettingPlayQueueData(playQueuData);
                    mRecyclerView.setAdapter(mPlaylistCardAdapter);

                }
            } else {
                try {
                    // getString throws IllegalStateException when the fragment is no longer
                    // attached; in that case the toast is skipped.
                    Toast.makeText(getActivity(), getString(R.string.error_msg_toast), Toast.LENGTH_LONG).show();
                } catch (IllegalStateException ignored) {

                }
            }
        }
        }
}
