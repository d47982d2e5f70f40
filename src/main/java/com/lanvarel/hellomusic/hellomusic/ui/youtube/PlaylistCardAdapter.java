/*
 * Shows YouTube videos as cards in a RecyclerView and turns taps on them into playback, download
 * and selection actions in the main activity. Card content and item count come from
 * PlaylistVideos, while a parallel list of VideoItem records at the same positions holds each
 * card's selected state. That list must be filled through Set_VideoItems or SettingPlayQueueData
 * before binding, because binding reads it at every position. Tapping a thumbnail or title starts
 * playback, shows a spinner for 1.5 seconds and then a snackbar that can switch the main pager to
 * another page. Binding the last card while a next-page token exists asks the listener to load the
 * next page.
 */
package com.lanvarel.hellomusic.hellomusic.ui.youtube;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.CommonSharedPreferences;
import com.lanvarel.hellomusic.hellomusic.ui.MainListActivity;
import com.lanvarel.hellomusic.hellomusic.ui.PlaybackQueueAdapter;
import com.lanvarel.hellomusic.hellomusic.ui.SampleYoutubeFragment;
import com.lanvarel.hellomusic.hellomusic.ui.VideoItem;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PlaylistCardAdapter extends RecyclerView.Adapter<PlaylistCardAdapter.ViewHolder> {
    /**
     * Source of every card's Video and of the item count; binding reads it by adapter position.
     */
    private final PlaylistVideos mPlaylistVideos;
    /**
     * Gets checkbox selection changes and requests for the next page; paging is skipped when it is
     * null.
     */
    private final SampleYoutubeFragment.LastItemReachedListener mListener;
    /**
     * Parallel to mPlaylistVideos by position; each entry's selected flag drives one card's
     * checkbox.
     */
    private ArrayList<VideoItem> mVideoItems; //리스트
    private PlaybackQueueAdapter m_MylistAdapter;

    private int m_nSelVideoPlay;
    private static final DecimalFormat sFormatter = new DecimalFormat("#,###,###");

    private ArrayList<String> m_strYoutubeIDs = new ArrayList<String>();

    /**
     * Starts with an empty VideoItem list, so a card cannot bind until one of the fill methods has
     * added entries up to its position.
     */
    public PlaylistCardAdapter(PlaylistVideos mPlaylistVideos, SampleYoutubeFragment.LastItemReachedListener listener, int Flags) {
        this.mPlaylistVideos = mPlaylistVideos;
        this.mListener = listener;
        this.m_nSelVideoPlay = Flags;

        mVideoItems = new ArrayList<VideoItem>();
    }

    /**
     * Appends one VideoItem per Video, in input order, after any items already held. It does not
     * replace them, so positions match the playlist only if the list was empty or already matched.
     */
    public void Set_VideoItems(List<Video> video){
        for (int i=0; i<video.size(); i++){
            Video videoitem = video.get(i);
            VideoSnippet videoSnippet = videoitem.getSnippet();

            // A missing thumbnail object or high-resolution entry throws inside this chain before
            // add, so no half-filled item is stored and a catch adds the fallback instead.
            try {
                VideoItem item = new VideoItem();
                item.setTitle(videoSnippet.getTitle());
                item.setThumbnailURL(videoSnippet.getThumbnails().getHigh().getUrl());
                item.setId(videoitem.getId());
                item.setDescription(videoSnippet.getDescription());
                item.setSelected(false);
                mVideoItems.add(item);


            } catch (NullPointerException ne) {
                // Fallback item: same title and id, an empty thumbnail URL and no description.
                VideoItem item = new VideoItem();
                item.setTitle(videoSnippet.getTitle());
                item.setThumbnailURL("");
                item.setId(videoitem.getId());
                item.setSelected(false);
                mVideoItems.add(item);
            } catch (Exception e) {
                // Any other failure gets the same fallback, so every Video that reaches a catch
                // still adds one item and positions stay aligned.
                VideoItem item = new VideoItem();
                item.setTitle(videoSnippet.getTitle());
                item.setThumbnailURL("");
                item.setId(videoitem.getId());
                item.setSelected(false);
                mVideoItems.add(item);
            }

        }
    }

    /**
     * Stores the caller's list object itself, so later changes on either side affect the same
     * entries.
     */
    public void SettingPlayQueueData(ArrayList<VideoItem> videoitems){
        mVideoItems = videoitems;
    }

    /**
     * Returns the live list rather than a copy, including the current selected flags.
     */
    public ArrayList<VideoItem> ExportPlayQueueData(){
        return mVideoItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; the parent only
        // supplies layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.youtube_video_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // With no videos there is nothing to read at this position, so the card is left unbound.
        if(mPlaylistVideos.size() == 0)
            return;

        final Video video = mPlaylistVideos.get(position);
        final VideoSnippet videoSnippet = video.getSnippet();

        holder.mButtonShare.setVisibility(View.GONE);

        holder.mTitleText.setText(videoSnippet.getTitle());

        // Reading the thumbnail URL can throw when thumbnails or the high-resolution entry are
        // missing. The catches then load the launcher icon. The callback ignores both success and
        // load errors.
        try{
            Picasso.get()
                    .load(videoSnippet.getThumbnails().getHigh().getUrl())
                    .placeholder(R.drawable.ic_launcher)
                    .into(holder.mThumbnailImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onError(Exception e) {
                        }
                    });

        } catch (NullPointerException ne){
            Picasso.get().load(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(holder.mThumbnailImage);
        } catch (Exception e){
            Picasso.get().load(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(holder.mThumbnailImage);
        }

        // Builds a VideoItem from this card's video and hands it to List_Click_Item. A missing
        // high-resolution thumbnail gives an empty URL; any exception, such as absent thumbnails,
        // leaves the tap with no effect.
        holder.mThumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    VideoItem item = new VideoItem();
                    item.setTitle(videoSnippet.getTitle());
                    item.setThumbnailURL(videoSnippet.getThumbnails().getHigh() != null ? videoSnippet.getThumbnails().getHigh().getUrl() : "");
                    item.setId(video.getId());
                    item.setDescription(videoSnippet.getDescription());

                    List_Click_Item(item, holder.mContext);
                } catch (Exception e){
                }
            }
        });

        // Title taps behave exactly like thumbnail taps.
        holder.mTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                   VideoItem item = new VideoItem();
                   item.setTitle(videoSnippet.getTitle());
                   item.setThumbnailURL(videoSnippet.getThumbnails().getHigh() != null ? videoSnippet.getThumbnails().getHigh().getUrl() : "");
                   item.setId(video.getId());
                   item.setDescription(videoSnippet.getDescription());

                   List_Click_Item(item, holder.mContext);
                } catch (Exception e){
                }
            }
        });

        // The play button is hidden, but its listener is still set. Order of checks: YouTube app
        // installed and its API service reporting SUCCESS opens the standalone player; otherwise
        // an app play intent; otherwise a youtu.be web link.
        holder.mButtonPlay.setVisibility(View.GONE);
        holder.mButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (YouTubeIntents.isYouTubeInstalled(holder.mContext)) { // 유튜브 어플이 설치되어 있을때
                    if(YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(holder.mContext)
                            == YouTubeInitializationResult.SUCCESS){

                        // The info dialog appears only until the user picks "no show". The
                        // preference is stored under "settings"/"youtube_info_dlg" and defaults to
                        // false.
                        if(!CommonSharedPreferences.getPreferencesBooleanData(holder.mContext, "settings", "youtube_info_dlg", false)){
                            // Inflates with the main activity's inflater, while the dialog itself
                            // is built on the card's context.
                            LayoutInflater inflater = ((MainListActivity)MainListActivity.mContext).Main_Activity.getLayoutInflater();
                            View dialogview = inflater.inflate(R.layout.dialog_youtube_info, null);
                            AlertDialog.Builder dlg = new AlertDialog.Builder(holder.mContext);
                            dlg.setView(dialogview);
                            final AlertDialog dialog = dlg.create();
                            //button 선언
                            AppCompatButton m_ButtonYes = (AppCompatButton)dialogview.findViewById(R.id.btn_play);
                            AppCompatButton m_ButtonNo = (AppCompatButton)dialogview.findViewById(R.id.btn_noshow);
                            //대화상자 출력 시작
                            dialog.show();
                            //버튼: play
                            m_ButtonYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Plays without saving the preference, so the dialog appears
                                    // again on the next tap.
                                    dialog.dismiss();
                                    holder.mContext.startActivity(YouTubeStandalonePlayer.createVideoIntent((Activity) holder.mContext, ApiKey.getYouTubeApiKey(), video.getId()));
                                }
                            });
                            m_ButtonNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Saves the flag before playing, so later taps skip the dialog
                                    // and go straight to the player.
                                    CommonSharedPreferences.savePreferencesBooleanData(holder.mContext, "settings", "youtube_info_dlg", true);
                                    holder.mContext.startActivity(YouTubeStandalonePlayer.createVideoIntent((Activity) holder.mContext, ApiKey.getYouTubeApiKey(), video.getId()));
                                }
                            });
                        }
                        else {
                            // createVideoIntent takes an Activity, so the card's context must be
                            // an Activity here.
                            holder.mContext.startActivity(YouTubeStandalonePlayer.createVideoIntent((Activity) holder.mContext, ApiKey.getYouTubeApiKey(), video.getId()));
                        }

                    }
                    else if (YouTubeIntents.canResolvePlayVideoIntent(holder.mContext)) { // 유튜브 어플이 동영상 재생을 지원할때
                        // Reached when the app is installed but its API service is unavailable;
                        // the app plays the video by id.
                        holder.mContext.startActivity(YouTubeIntents.createPlayVideoIntent(holder.mContext, video.getId()));
                    }
                    else { // 유튜브 어플은 있지만 동영상 재생 기능이 없을때
                        // Last resort when the app is installed: the short web link, opened by
                        // whatever handles ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/" + video.getId()));
                        holder.mContext.startActivity(intent);
                    }
                    ((MainListActivity) MainListActivity.mContext).overridePendingTransition(R.anim.slide_in_right_nvshop, R.anim.slide_out_left_nvshop);
                }
                else {//해당 단말은 유튜브 어플이 설치되어 있지 않을때
                    // Without the YouTube app, the same web link is opened with no transition
                    // animation.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/" + video.getId()));
                    holder.mContext.startActivity(intent);
                }
            }
        });

        // Hidden like the play button. A tap passes a VideoItem built from this card to the main
        // activity's download start.
        holder.mButtonDown.setVisibility(View.GONE);
        holder.mButtonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoItem item = new VideoItem();
                item.setTitle(videoSnippet.getTitle());
                item.setThumbnailURL(videoSnippet.getThumbnails().getHigh() != null ? videoSnippet.getThumbnails().getHigh().getUrl() : "");
                item.setId(video.getId());
                item.setDescription(videoSnippet.getDescription());
                ((MainListActivity) MainListActivity.mContext).Start_DownLoadMusicFile(item);
            }
        });

        holder.mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Cards are recycled, so the checkbox state is restored from the stored item on every
        // bind. The tag holds that same VideoItem object.
        holder.mCheckBoxEditSelect.setChecked(mVideoItems.get(position).isSelected());
        holder.mCheckBoxEditSelect.setTag(mVideoItems.get(position));
        holder.mCheckBoxEditSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    VideoItem item = new VideoItem();
                    item.setTitle(videoSnippet.getTitle());
                    item.setThumbnailURL(videoSnippet.getThumbnails().getHigh() != null ? videoSnippet.getThumbnails().getHigh().getUrl() : "");
                    item.setId(video.getId());
                    item.setDescription(videoSnippet.getDescription());

                    // The tag and the list entry are the same object, so both calls set one flag.
                    // The second call keeps the list in step even if the tag were replaced.
                    CheckBox cb = (CheckBox) v;
                    ((VideoItem)cb.getTag()).setSelected(cb.isChecked());
                    mVideoItems.get(position).setSelected(cb.isChecked());

                    // The listener receives the whole list, not just the changed item, so it can
                    // count or collect all selections.
                    mListener.onCheckBoxListen(mVideoItems);
                } catch(Exception e){
                    //실패 시 선택 해제
                    holder.mCheckBoxEditSelect.setChecked(false);
                    // On any exception, including a failing listener call, both the box and the
                    // stored flag are reset to unchecked.
                    mVideoItems.get(position).setSelected(false);
                }
            }
        });

        // Requests the next page once the last card binds. Example: with 20 videos and a non-empty
        // token, binding position 19 posts onLastItem(19, token). The post runs it after this bind
        // returns, not during RecyclerView's layout pass.
        if(mListener != null) {
            final String nextPageToken = mPlaylistVideos.getNextPageToken();
            if (!isEmpty(nextPageToken) && position == mPlaylistVideos.size() - 1) {
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onLastItem(position, nextPageToken);
                    }
                });
            }
        }
    }

    /**
     * Starts playback first. If it throws IllegalArgumentException or NullPointerException, the
     * loading spinner and snackbar are not shown.
     */
    public void List_Click_Item(VideoItem item, Context context){

        // Playback goes through the main activity's static context, cast to MainListActivity.
        try {
            ((MainListActivity) MainListActivity.mContext).Start_MyYouTubePlay(item);
        } catch (IllegalArgumentException e){
            return;
        } catch (NullPointerException e){
            return;
        }

        // Cancelable, so the user may close the spinner before the timer does.
        final ProgressDialog LoadingDialog = new ProgressDialog(context);
        LoadingDialog.setMessage(context.getString(R.string.youtube_list_click_item));
        LoadingDialog.setCancelable(true);
        LoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // show it
        LoadingDialog.show();
        // The Handler is bound to the calling thread's looper; taps arrive on the main thread, so
        // the runnable runs there 1500 ms later.
        new Handler().postDelayed( new Runnable() {
                    public void run() {
                        // Checked because a cancel may already have closed the dialog.
                        if(LoadingDialog.isShowing()) LoadingDialog.dismiss();

                        try {
                            final Activity main_activity = ((MainListActivity) MainListActivity.mContext);
                            if (main_activity != null) {
                                main_activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Attaches to the activity's root content view, so the
                                        // snackbar shows whichever page is current.
                                        final Snackbar snackBar = Snackbar.make(main_activity.findViewById(android.R.id.content), context.getString(R.string.youtube_list_click_item_snack), Snackbar.LENGTH_SHORT);
                                        snackBar.setAction(context.getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                // The action dismisses the snackbar first, then
                                                // moves the pager to index 2 with smooth scrolling.
                                                if (snackBar.isShown()) {
                                                    snackBar.dismiss();
                                                }
                                                // Any failure while switching pages is ignored; the
                                                // snackbar is already dismissed.
                                                try {
                                                    ((MainListActivity) MainListActivity.mContext).pager.setCurrentItem(2, true);
                                                } catch (Exception e){
                                                }
                                            }
                                        });
                                        snackBar.show();
                                    }
                                });
                            }

                        } catch (IllegalArgumentException e){
                        } catch (NullPointerException e){
                        }
                    }
                }, 1500);


    }



    @Override
    public int getItemCount() {
        // Uses the playlist size, not the VideoItem list, so that list must be at least this long
        // for binding to succeed.
        return mPlaylistVideos.size();
    }


    /**
     * Caches the card's views once per inflation so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final Context mContext;
        public final TextView mTitleText;
        public final ImageView mThumbnailImage;
        public final LinearLayout mLinearLayout;

        public final AppCompatButton mButtonPlay;
        public final AppCompatButton mButtonDown;
        public final AppCompatButton mButtonShare;

        public final AppCompatCheckBox mCheckBoxEditSelect;

        public ViewHolder(View view) {
            super(view);
            // The inflating context, used for dialogs, preferences and startActivity; the play
            // flow casts it to Activity.
            mContext = view.getContext();
            mTitleText = view.findViewById(R.id.video_title);
            mThumbnailImage = view.findViewById(R.id.video_thumbnail);
            mLinearLayout = view.findViewById(R.id.video_card_mainlayout);

            mButtonPlay = view.findViewById(R.id.select_bt_play);
            mButtonDown = view.findViewById(R.id.select_bt_download);
            mButtonShare = view.findViewById(R.id.select_bt_share);

            mCheckBoxEditSelect = view.findViewById(R.id.select_bt_editcheckbox);
        }

    }



    private boolean isEmpty(String s) {
        // Treats null and zero-length tokens alike, so either one stops paging.
        return s == null || s.length() == 0;
    }

    // ISO 8601 형식의 재생시간(예: PT4M13S)을 밀리초로 변환
    public long getDuration(String duration) {
        // An empty string returns 360000 ms, which is six minutes.
        if(duration.equals("")) return 360000;
        // Drops the two-character prefix, e.g. "PT4M13S" becomes "4M13S". The input must have at
        // least two characters.
        duration = duration.substring(2);
        long result = 0;
        Object[][] indexs = new Object[][]{{"H", 3600}, {"M", 60}, {"S", 1}};
        int start = 0;
        // Trace for "4M13S": no H; M at 1 gives "4" and 240000 ms, leaving "13S"; S at 2 gives
        // "13" and 13000 ms; the total is 253000. start stays 0 because each found unit is cut off
        // the front.
        for (int i = 0; i < indexs.length; i++) {
            int index = duration.indexOf((String) indexs[i][0]);
            if (index != -1) {
                String value = duration.substring(start, index);
                result += Integer.parseInt(value) * (int) indexs[i][1] * 1000;
                // Removes the digits plus their unit letter, so the next unit's digits start at
                // index 0.
                duration = duration.substring(value.length() + 1);
            }
        }
        return result;
    }


    /**
     * Formats an ISO duration as minutes:seconds. Traces: "PT4M13S" gives "4:13", "PT5S" gives
     * "0:05" and "PT3M" gives "3:00".
     */
    private String parseDuration(String duration) {
        final String M = "M";
        final String S = "S";
        String minutes = "0";
        String seconds = "00";
        // The letters always follow the "PT" prefix, so a match is never at index 0 and the check
        // is effectively "present".
        boolean sec = duration.indexOf(S) > 0;
        boolean min = duration.indexOf(M) > 0;
        // Cuts the prefix, plus the trailing S when present, so "PT4M13S" becomes "4M13".
        duration = sec ? duration.substring(2, duration.length()-1) : duration.substring(2, duration.length());

        if(min && sec) {//min sec o
            String[] temp = duration.split(M);
            minutes = temp[0];
            seconds = temp[1];
        } else if(min) { //min o
            minutes = duration.substring(0, duration.indexOf(M));
        } else if(sec) { //sec o
            seconds = duration;
        }
        // Pads one-digit seconds, so "5" becomes "05" and "0:5" is never produced.
        seconds = seconds.length() == 1 ? "0" + seconds : seconds;
        return minutes + ":" + seconds;
    }
}
