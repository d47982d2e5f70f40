package com.lanvarel.hellomusic.hellomusic.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.youtube.PlaylistCardAdapter_vitem;
import com.lanvarel.hellomusic.hellomusic.ui.youtube.PlaylistVideos;

import java.util.ArrayList;
import java.util.List;

public class SampleYoutubeFragment extends Fragment {

    private RecyclerView mRecyclerView;

    private PlaylistVideos mPlaylistVideos;
    private PlaylistCardAdapter_vitem mPlaylistCardAdapter;
    LinearLayout linearLayout_edit_setting_bar;

    public interface LastItemReachedListener {
        void onLastItem(int Duration, String videoId);
        void onCheckBoxListen(ArrayList<VideoItem> playQueuData_from_adapter);
    }

    /*
     * Builds the video list from the loaded playlist data and shows it in the
     * recycler view, or shows an error toast when loading failed.
     */
    private class GetHootListJSONDataTask extends AsyncTask<String, Void, String>{

        List<String> strArVideoId;
        List<String> strArTitle;
        List<String> strArDiscription;
        List<String> strArThumbnails_url;
        List<String> strArDuration;

        @Override
        protected void onPostExecute(String result) {

            // Only "fail" or "error" produce the toast; any other result that is not "success",
            // including null, does nothing at all.
            if( true != ("fail".equals(result) || "error".equals(result))) {

                if ("success".equals(result)) {

                    // Default play quality when the application setting cannot be read
                    int play_url = 4;

                    try {
                        // getActivity() returns null once the fragment is detached, so the catch
                        // keeps the default quality of 4 instead of crashing.
                        MyApplication myApp = (MyApplication) getActivity().getApplicationContext();

                        play_url = myApp.getSelVideoPlay();
                    } catch (NullPointerException e ){
                    }

                    mPlaylistVideos = new PlaylistVideos("");

                    LastItemReachedListener mLastItemReachedListener = new LastItemReachedListener() {
                        @Override
                        public void onLastItem(int position, String endingBefore) {
                        }

                        @Override
                        public void onCheckBoxListen(ArrayList<VideoItem> playQueuData_from_adapter) {

                            boolean flag = false;
                            for (int i = 0; i < playQueuData_from_adapter.size(); i++) {
                                if(playQueuData_from_adapter.get(i).isSelected()){
                                    flag = true;
                                    break;
                                }
                            }

                            // The edit bar stays visible while at least one item is selected and
                            // hides when none are, including an empty queue.
                            if (flag) linearLayout_edit_setting_bar.setVisibility(View.VISIBLE);
                            else linearLayout_edit_setting_bar.setVisibility(View.GONE);
                        }
                    };

                    mPlaylistCardAdapter = new PlaylistCardAdapter_vitem(mPlaylistVideos, mLastItemReachedListener, play_url);

                    ArrayList<VideoItem> playQueuData = new ArrayList<>();
                    // Indexes all five lists by position, so they must be the same length and
                    // aligned; a shorter list throws IndexOutOfBoundsException, and an empty id
                    // list yields an empty queue.
                    for (int i = 0; i < strArVideoId.size(); i++) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.setTitle(strArTitle.get(i));
                        videoItem.setDescription(strArDiscription.get(i));
                        videoItem.setThumbnailURL(strArThumbnails_url.get(i));
                        videoItem.setId(strArVideoId.get(i));
                        // The adapter's duration value is divided by 1000 before truncation, so a
                        // value of 95000 becomes 95; fractional parts are dropped by the int cast.
                        videoItem.setDuration((int) mPlaylistCardAdapter.getDuration(strArDuration.get(i))/1000);
                        playQueuData.add(videoItem);
                    }

                    // The queue is handed to the adapter before it is attached, so the first
                    // layout already shows the items.
                    mPlaylistCardAdapter.SettingPlayQueueData(playQueuData);
                    mRecyclerView.setAdapter(mPlaylistCardAdapter);

                }
            } else {
                try {
                    // getString throws IllegalStateException when the fragment is no longer
                    // attached; the toast is then skipped.
                    Toast.makeText(getActivity(), getString(R.string.error_msg_toast), Toast.LENGTH_LONG).show();
                } catch (IllegalStateException ignored) {

                }
            }
        }
    }
}
