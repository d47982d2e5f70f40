/*
 * Turns YouTube API Video results into VideoItem rows and binds them to RecyclerView cards. Each
 * card offers a web search by title, playback, an info dialog, a popup menu for sharing or
 * downloading, and a selection checkbox. Set_VideoItems appends converted items to mVideoItems,
 * which SettingPlayQueueData can replace and ExportPlayQueueData hands out by reference;
 * getItemCount, binding and every click handler read that same list. Several actions reach the
 * main screen through the static MainListActivity.mContext, so they rely on that activity being
 * alive and on card contexts being Activities. Checkbox changes are pushed to the
 * LastItemReachedListener with the full list, and getDuration and parseDuration convert ISO 8601
 * durations such as "PT4M13S".
 */
package com.lanvarel.hellomusic.hellomusic.ui.youtube;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.CommonSharedPreferences;
import com.lanvarel.hellomusic.hellomusic.ui.MainListActivity;
import com.lanvarel.hellomusic.hellomusic.ui.PlaybackQueueAdapter;
import com.lanvarel.hellomusic.hellomusic.ui.PopupPlayerSelecter_Web;
import com.lanvarel.hellomusic.hellomusic.ui.SampleYoutubeFragment;
import com.lanvarel.hellomusic.hellomusic.ui.Util;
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

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PlaylistCardAdapter_vitem extends RecyclerView.Adapter<PlaylistCardAdapter_vitem.ViewHolder> {
    private final PlaylistVideos mPlaylistVideos;

    //플레이 큐 어답터
    private PlaybackQueueAdapter m_MylistAdapter = null;
    private ArrayList<String> m_strYoutubeIDs = new ArrayList<>();
    private int m_nSelVideoPlay;

    /**
     * Backing list for every position. SettingPlayQueueData installs the caller's list itself, so
     * the VideoItem objects and their selection flags are shared with that caller.
     */
    private ArrayList<VideoItem> mVideoItems;
    /**
     * Groups digits by thousands, e.g. 1234567 is formatted as "1,234,567".
     */
    private static final DecimalFormat sFormatter = new DecimalFormat("#,###,###");

    /**
     * Receives the whole item list after each checkbox click; when it is null, nothing is
     * notified.
     */
    private final SampleYoutubeFragment.LastItemReachedListener mListener;
    /**
     * Caches a card's child views once per inflated youtube_video_card, so binding only has to set
     * data and listeners.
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
        public final ImageView mButtonMore;

        public ViewHolder(View itemView) {
            super(itemView);
            // The card context is later cast to Activity for the YouTube player and the download
            // fallback, so the RecyclerView must be inflated from an Activity.
            mContext = itemView.getContext();

            mTitleText =  itemView.findViewById(R.id.video_title);
            mThumbnailImage =  itemView.findViewById(R.id.video_thumbnail);

            mLinearLayout =  itemView.findViewById(R.id.video_card_mainlayout);

            mButtonPlay = itemView.findViewById(R.id.select_bt_play);
            mButtonDown = itemView.findViewById(R.id.select_bt_download);
            mButtonShare = itemView.findViewById(R.id.select_bt_share);

            mCheckBoxEditSelect = itemView.findViewById(R.id.select_bt_editcheckbox);
            mButtonMore =  itemView.findViewById(R.id.video_options);
        }
    }

    /**
     * Starts with an empty item list; items arrive later through Set_VideoItems or
     * SettingPlayQueueData.
     */
    public PlaylistCardAdapter_vitem(
            PlaylistVideos videos,
            SampleYoutubeFragment.LastItemReachedListener listener,
            int selectVideoPlay)
        {
            mPlaylistVideos = videos;
            mListener = listener;
            m_nSelVideoPlay = selectVideoPlay;
            mVideoItems = new ArrayList<>();

        }

    /**
     * Appends one VideoItem per Video without clearing earlier items, so calling it for each
     * fetched page accumulates them in order. Each new item starts unselected.
     */
    public void Set_VideoItems(List<Video> items) {

        for (int i = 0 ; i < items.size() ; i++) {

            Video item = items.get(i);
            VideoSnippet snippet = item.getSnippet();

            try {
                VideoItem  NVideoItem = new VideoItem();

                NVideoItem.setTitle(snippet.getTitle());

                // A missing thumbnail set or a missing high-resolution thumbnail throws
                // NullPointerException here. The matching catch then stores the item with an empty
                // thumbnail URL instead of dropping it.
                NVideoItem.setThumbnailURL(snippet.getThumbnails().getHigh().getUrl());
                NVideoItem.setId(item.getId());

                NVideoItem.setSelected(false);
                mVideoItems.add(NVideoItem);

            } catch (NullPointerException ex1) {

                VideoItem  NVideoItem = new VideoItem();

                NVideoItem.setTitle(snippet.getTitle());
                NVideoItem.setThumbnailURL("");
                NVideoItem.setId(item.getId());
                NVideoItem.setSelected(false);
                mVideoItems.add(NVideoItem);

            } catch (Exception ex2) {
                // Any other exception gets the same thumbnail-less item, so a thumbnail problem
                // does not lose the video.
                VideoItem  NVideoItem = new VideoItem();

                NVideoItem.setTitle(snippet.getTitle());
                NVideoItem.setThumbnailURL("");
                NVideoItem.setId(item.getId());
                NVideoItem.setSelected(false);
                mVideoItems.add(NVideoItem);
            }
        }

    }

    /**
     * Assigns the list reference rather than copying it, and sends no change notification to the
     * RecyclerView.
     */
    public void SettingPlayQueueData(ArrayList<VideoItem> mimport) { mVideoItems = mimport;  }

    /**
     * Returns the live list, including the current selection flags.
     */
    public ArrayList<VideoItem> ExportPlayQueueData() {
        return mVideoItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType)
    {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.youtube_video_card,
                parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Returns early on an empty list, so get(position) below cannot throw.
        if (mVideoItems.size() == 0) {
            return ;
        }

        // Final so that the click listeners created below can capture this item.
        final VideoItem  NVideoItem = mVideoItems.get(position);

        holder.mTitleText.setText(NVideoItem.getTitle());

        try {
            // Loads the thumbnail asynchronously, showing the launcher icon until it arrives. The
            // callback does nothing on either success or failure.
            Picasso.get()
                    .load(NVideoItem.getThumbnailURL())
                    .placeholder(R.drawable.ic_launcher)
                    .into(holder.mThumbnailImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
        } catch (NullPointerException ex1) {
            // Exceptions thrown synchronously by the load call fall back to the bundled launcher
            // icon.
            Picasso.get()
                    .load(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .into(holder.mThumbnailImage);
        } catch (Exception ex2) {
            Picasso.get()
                    .load(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .into(holder.mThumbnailImage);
        }

        //비디오 섬네일 클릭
        holder.mThumbnailImage.setOnClickListener(new View.OnClickListener() {
            // Clicking the thumbnail opens a web search for the video title.
            @Override
            public void onClick(View v) {

                //제목으로 웹 검색
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, NVideoItem.getTitle());
                // NEW_TASK lets startActivity work from a non-Activity context, and MULTIPLE_TASK
                // opens a separate task each time.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // resolveActivity returns null when no app handles web search; the toast is shown
                // in that case instead of starting an activity nobody can receive.
                if (intent.resolveActivity(holder.mContext.getPackageManager()) != null) {
                    holder.mContext.startActivity(intent);
                } else {
                    Toast.makeText(holder.mContext, "Sorry, there is no web browser available", Toast.LENGTH_LONG).show();
                }

            }
        });
        //제목 클릭
        holder.mTitleText.setOnClickListener(new View.OnClickListener() {
            // Runs the same title web search as the thumbnail.
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, NVideoItem.getTitle());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                if (intent.resolveActivity(holder.mContext.getPackageManager()) != null) {
                    holder.mContext.startActivity(intent);
                } else {
                    Toast.makeText(holder.mContext, "Sorry, there is no web browser available", Toast.LENGTH_LONG).show();
                }

            }
        });

        //재생 버튼
        holder.mButtonPlay.setVisibility(View.GONE);
        // The play button is hidden at bind time. Its handler still chooses among three targets:
        // the standalone YouTube player, the YouTube app's play intent, or a youtu.be link opened
        // in a browser, depending on what is installed.
        holder.mButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //유투브 APK있는지 체크 여부
                if(YouTubeIntents.isYouTubeInstalled(holder.mContext)) {
                    //물어보고 재생선택 체크 옵션설정
                    YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(holder.mContext);
                    // Uses the standalone player only when the installed app reports its API
                    // service as available. Otherwise the code falls through to the app intent or
                    // the URL.
                    if(result == YouTubeInitializationResult.SUCCESS) {
                        String VideoId = NVideoItem.getId();

                        //저장된 옵션확인
                        boolean bSkipInfoDlg = CommonSharedPreferences.getPreferencesBooleanData(holder.mContext, "settings", "youtube_info_dlg", false);

                        // Once the user has chosen not to be asked again, playback starts
                        // immediately without the info dialog.
                        if (bSkipInfoDlg)
                        {
                            // This cast requires the card context to be an Activity.
                            Intent intents = YouTubeStandalonePlayer.createVideoIntent((Activity) holder.mContext,
                                    ApiKey.getYouTubeApiKey(), VideoId);
                            holder.mContext.startActivity(intents);
                            return;
                        }

                        // The inflater comes from the static main activity reference, so
                        // MainListActivity.mContext and its Main_Activity must both be set.
                        LayoutInflater mLayoutInflater = ((MainListActivity) MainListActivity.mContext).Main_Activity.getLayoutInflater();
                        //커스텀 다이얼로그 레이아웃
                        View dialogView = mLayoutInflater.inflate(R.layout.dialog_youtube_info, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(holder.mContext);
                        builder.setView(dialogView);

                        final AlertDialog dialog = builder.create();
                        final AppCompatButton btn_play = (AppCompatButton) dialogView.findViewById(R.id.btn_play);
                        final AppCompatButton btn_noshow = (AppCompatButton) dialogView.findViewById(R.id.btn_noshow);

                        // The dialog is shown before its listeners are attached. Both buttons
                        // dismiss it and start the same player intent.
                        dialog.show();

                        btn_play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            dialog.dismiss(); //창닫기
                            Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) holder.mContext,
                                    ApiKey.getYouTubeApiKey(), VideoId);
                            holder.mContext.startActivity(intent);

                            }
                        });

                        btn_noshow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Besides playing, this button stores the youtube_info_dlg flag,
                                // so later plays skip the dialog.
                                dialog.dismiss();
                                //저장
                                CommonSharedPreferences.savePreferencesBooleanData(holder.mContext, "settings", "youtube_info_dlg", true);
                                Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) holder.mContext,
                                        ApiKey.getYouTubeApiKey(), VideoId);
                                holder.mContext.startActivity(intent);

                            }
                        });

                    } else if(YouTubeIntents.canResolvePlayVideoIntent(holder.mContext)) {
                        // Hands the video id to the YouTube app when its play intent resolves.
                        Intent intent = YouTubeIntents.createPlayVideoIntent(holder.mContext, NVideoItem.getId());
                        holder.mContext.startActivity(intent);
                    } else {
                        String videoUrl = "http://youtu.be/" + NVideoItem.getId();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                        holder.mContext.startActivity(intent);
                    }
                } else {
                    // When the YouTube app is not installed, uses the same URL fallback.
                    String videoUrl = "http://youtu.be/" + NVideoItem.getId();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    holder.mContext.startActivity(intent);
                }

            }
        });

        //카드 다운로드
        holder.mButtonDown.setOnClickListener(new View.OnClickListener() {
            // Runs the same title web search as the title and thumbnail clicks.
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, NVideoItem.getTitle());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                if (intent.resolveActivity(holder.mContext.getPackageManager()) != null) {
                    holder.mContext.startActivity(intent);
                } else {
                    Toast.makeText(holder.mContext, "Sorry, there is no web browser available", Toast.LENGTH_LONG).show();
                }

            }
        });

        //비디오 정보 보여주기
        holder.mButtonShare.setOnClickListener(new View.OnClickListener() {
            // Reuses the playback info dialog layout as a details view. The play button is hidden,
            // the title and description are filled in, and the second button is relabeled to close
            // the dialog.
            @Override
            public void onClick(View v) {

                LayoutInflater mLayoutInflater = ((MainListActivity) MainListActivity.mContext).Main_Activity.getLayoutInflater();
                View dialogView = mLayoutInflater.inflate(R.layout.dialog_youtube_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(holder.mContext);
                builder.setView(dialogView);

                final AlertDialog dialog = builder.create();
                final AppCompatButton btn_play = (AppCompatButton) dialogView.findViewById(R.id.btn_play);
                final AppCompatButton btn_noshow = (AppCompatButton) dialogView.findViewById(R.id.btn_noshow);

                TextView dlg_View = (TextView) dialogView.findViewById(R.id.dlg_title);
                TextView dlg_View2 = (TextView) dialogView.findViewById(R.id.text_info);

                btn_play.setVisibility(View.GONE);
                dlg_View.setText(NVideoItem.getTitle());
                dlg_View2.setText(NVideoItem.getDescription());

                dlg_View2.setMovementMethod(new ScrollingMovementMethod());//스크롤
                btn_noshow.setText(holder.mContext.getString(R.string.close));
                btn_noshow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        // The more-options icon is hidden when the stored cover_ver equals "cover_" followed by
        // the current version name; otherwise a click opens Click_More.
        String Getversion = CommonSharedPreferences.getPreferencesStringData(holder.mContext, "settings", "cover_ver");
        String strver = "cover_" + Util.getVersionName(holder.mContext);

        if(Getversion.equals(strver) ){
            holder.mButtonMore.setVisibility(View.GONE);
        } else {
            holder.mButtonMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Click_More(holder.mButtonMore, holder.mContext, NVideoItem);
                }
            });
        }


        // Reapplies this item's selection, because a recycled view still carries the previous
        // row's checkbox state.
        holder.mCheckBoxEditSelect.setChecked(mVideoItems.get(position).isSelected());
        // The tag ties the checkbox to its item so the click handler can find it.
        holder.mCheckBoxEditSelect.setTag( mVideoItems.get(position));

        holder.mCheckBoxEditSelect.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                // The click has already toggled the box, so isChecked gives the new state.
                CheckBox cb = (CheckBox) v;
                VideoItem taggedItem = (VideoItem) cb.getTag();
                // Both the tagged item and the item at the bound position are updated; normally
                // they are the same object.
                taggedItem.setSelected(cb.isChecked());

                mVideoItems.get(position).setSelected(cb.isChecked());

                //Checkbox 변화 리스너 호출
                if (mListener != null) {
                    // Passes the whole list rather than just the changed item.
                    mListener.onCheckBoxListen(mVideoItems);
                }


            }
        });

    }

//더보기 메뉴 클릭
   public void Click_More(final ImageView more, final Context context, final VideoItem items){

       // Anchors a popup menu to the more-options icon.
       PopupMenu popup = new PopupMenu(context, more);
        popup.inflate(R.menu.menu_video_option);

       try {
           // Reflection calls the menu's hidden setOptionalIconsVisible so icons appear beside the
           // entries. Any failure is only printed, and the menu then opens without that call.
           Method method = popup.getMenu().getClass().getDeclaredMethod(
                   "setOptionalIconsVisible", boolean.class);
           method.setAccessible(true);
           method.invoke(popup.getMenu(), true);

       } catch (Exception e) {
           e.printStackTrace();
       }

           popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

               @Override
               public boolean onMenuItemClick(MenuItem item) {

                   // The share and down entries route to Click_Share and Click_DownLoad; any other
                   // id does nothing.
                   switch (item.getItemId()) {
                       case R.id.share :
                           Click_Share(items, context);
                           break;

                       case R.id.down :
                           Click_DownLoad(items, context);
                           break;
                   }

               // Returning false reports the click to PopupMenu as unhandled.
               return false;
               }
           });

       popup.show();

       }

    //카드 공유
    public void Click_Share(final VideoItem item, final Context context){

                // Builds a plain-text message from the app name, the title, the share prefix
                // followed by the video id, and a store link.
                String subject = "" + item.getTitle();
                String message_v = context.getString(R.string.app_name) + "\n\n";
                message_v = message_v + item.getTitle() + "\n";
                message_v = message_v+ context.getString(R.string.share_text_youtube) + item.getId()+ "\n\n";

                // An empty alternate-store id resource selects the Play Store page with a referrer
                // query. Otherwise a short link built from that id is used.
                if ( context.getString(R.string.app_onestore).equals("") ) {
                    message_v = message_v + context.getString(R.string.share_text_googleapp) + "http://play.google.com/store/apps/details?id=" + context.getString(R.string.app_packname);
                    message_v = message_v + "&referrer=utm_source%3Ditem_share";
                } else {
                    message_v = message_v + context.getString(R.string.share_text_googleapp) + "https://onesto.re/" + context.getString(R.string.app_onestore);
                }

                Intent msg = new Intent(Intent.ACTION_SEND);
                msg.addCategory(Intent.CATEGORY_DEFAULT);
                msg.putExtra(Intent.EXTRA_SUBJECT, subject);
                msg.putExtra(Intent.EXTRA_TEXT, message_v);
                msg.putExtra(Intent.EXTRA_TITLE, context.getText(R.string.app_name));
                msg.setType("text/plain");
                // The chooser, titled with share_labe, lets the user pick the target app each
                // time.
                context.startActivity(Intent.createChooser(msg, context.getString(R.string.share_labe)));


    }


    /**
     * Asks the main activity to download the item. If the static reference is missing or the call
     * throws anything, the code falls back to PopupPlayerSelecter_Web's selection dialog.
     */
    public void Click_DownLoad(final VideoItem item, final Context context){

        try{
            ((MainListActivity) MainListActivity.mContext).Start_DownLoadMusicFile(item);
        } catch (NullPointerException npe) {
            // This cast requires an Activity context.
            PopupPlayerSelecter_Web web_d = new PopupPlayerSelecter_Web( (Activity) context);
            web_d.showSelectDlg_All(item);
        } catch (Exception ex) {
            PopupPlayerSelecter_Web web_d = new PopupPlayerSelecter_Web( (Activity) context);
            web_d.showSelectDlg_All(item);
        }
    }


   /**
    * Queues the item in MainListActivity and stops on a null or illegal-argument failure. It
    * then shows a spinner for 1500 ms, followed by a snackbar whose OK button switches the pager
    * to page 2.
    */
   public void List_Click_Item(final  VideoItem items, final Context context){

       // Only IllegalArgumentException and NullPointerException end the method quietly here; any
       // other exception from the queue call propagates to the caller.
       try {
           ((MainListActivity) MainListActivity.mContext).Start_MyYouTubePlay(items);
       } catch (IllegalArgumentException ex1) {
           return;
       } catch (NullPointerException ex2) {
           return;
       }

       // The spinner is cancelable, so the user may dismiss it early; the isShowing check below
       // avoids dismissing it twice.
       final ProgressDialog LoadingDialog = new ProgressDialog(context);
       LoadingDialog.setMessage(context.getString(R.string.youtube_list_click_item));
       LoadingDialog.setCancelable(true);
       LoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       LoadingDialog.show();

       //로딩창을 1.5초 동안 보여주고 종료합니다.
       Handler handler = new Handler();

       // Handler() binds to the calling thread's Looper, so this method must be called on a thread
       // that has one, normally the UI thread. The runnable then runs there after 1500 ms.
       handler.postDelayed(new Runnable() {
           @Override
           public void run() {

               if(LoadingDialog.isShowing()) {
                   LoadingDialog.dismiss();
               }

               try {
                   // Re-reads the static reference after the delay; a null value skips the
                   // snackbar.
                   final Activity main_activity = ((MainListActivity) MainListActivity.mContext);
                   if (main_activity != null) {
                       // runOnUiThread runs the block immediately when already on the UI thread.
                       main_activity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {

                               //메인 액티비티에 스낵바를 보여준다.
                               final Snackbar SnackBar = Snackbar.make(
                                       main_activity.findViewById(android.R.id.content), context.getString(R.string.youtube_list_click_item_snack), Snackbar.LENGTH_SHORT);

                               // The OK action dismisses the snackbar and moves the pager to page
                               // index 2, and any exception from the page change is swallowed.
                               SnackBar.setAction(
                                       context.getString(R.string.ok), new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (SnackBar.isShown()) { SnackBar.dismiss(); }
                                                   //2번 페이지로 이동한다.
                                               try {
                                                   ((MainListActivity) MainListActivity.mContext).pager.setCurrentItem(2, true);
                                               } catch (Exception ex) {
                                               }

                                           }
                                       }
                               );

                               SnackBar.show();
                           }
                       });
                   }

               }catch (IllegalArgumentException ex1) {
               } catch (NullPointerException ex2) {
               }

           }
       }, 1500);






   }



    /**
     * True for a null or zero-length string.
     */
    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    @Override
    public int getItemCount() {

        // Covers a null list installed through SettingPlayQueueData, which is reported as zero
        // items.
        try {
            return mVideoItems.size();
        } catch (NullPointerException ex) {
            return 0;
        }

    }

    /**
     * Converts an ISO 8601 duration to milliseconds by stripping the two-character prefix, then
     * consuming the hour, minute and second parts in that order. For "PT1H2M3S", "1H2M3S" adds
     * 3,600,000, "2M3S" adds 120,000 and "3S" adds 3,000, for a total of 3,723,000. An empty
     * string returns 360000.
     */
    public long getDuration(String str) {
        if (str.equals("")) {
            return 360000;
        }
        str = str.substring(2);    // "PT" 접두사 제거
        int startIndex;
        long sum = 0;
        Object[][] arr = {{"H", 3600}, {"M", 60}, {"S", 1}};
        // Each matched number and its letter are cut off, so the parts must appear in H, M, S
        // order. A day part or fractional seconds makes parseInt throw NumberFormatException.
        for (int i = 0; i < arr.length; i++) {
            startIndex = str.indexOf( (String)  arr[i][0]);
            if (startIndex != -1) {
                String numStr = str.substring(0, startIndex);
                sum += Integer.parseInt(numStr) * ( (int)  arr[i][1]) * 1000;
                str = str.substring(numStr.length() + 1);
            }
        }
        return sum;
    }

    /**
     * Formats a duration as minutes:seconds. "PT4M13S" becomes "4M13", which splits on M into
     * "4:13"; "PT5S" becomes "0:05" and "PT3M" becomes "3:00".
     */
    private String parseDuration(String duration) {
        // Initialize the datatypes and the strings.
        String str = "";
        String minutes = "0";
        String seconds = "00";

        boolean containsSecond = duration.indexOf('S') > 0;
        boolean containsMinute = duration.indexOf('M') > 0;

        if (containsSecond)
        {
            // When seconds are present, the trailing S is dropped as well, leaving e.g. "4M13" or
            // "5".
            duration = duration.substring(2, duration.length() - 1);
        }
        else
            duration = duration.substring(2, duration.length());


        if (containsMinute && containsSecond)
        {
            String[] values = duration.split("M");
            minutes = values[0];
            seconds = values[1];

        }
        else if (containsMinute)   //"PT.M."
        {

            minutes = duration.substring(0, duration.indexOf('M'));
        }
        else if (containsSecond)   //"PT.S."
        {
            minutes = "0";
            seconds = duration;
        }

        // Convert values to a string
        if (seconds.length() == 1)
        {
            // Pads single-digit seconds, e.g. "5" becomes "05".
            seconds = "0" + seconds;
        }



        // Construct the string

        str = minutes + ":" + seconds ;

        return str;

    }



}
