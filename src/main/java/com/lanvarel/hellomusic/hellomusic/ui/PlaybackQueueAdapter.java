/*
 * Feeds a RecyclerView with a playback queue of VideoItem cards and handles taps on them. The list
 * comes from SettingPlayQueueData and is changed in place by delete, add, onItemDismiss and
 * onItemMove, so the caller that handed it over sees each change, and ExportPlayQueueData returns
 * that same list. onBindViewHolder fills each card and wires its listeners. In edit mode, taps
 * toggle a selection checkbox; otherwise they highlight the row and open a web search on the
 * title. Card buttons lead to playback through the YouTube player library, to downloading, and to
 * a text share; delete and add then notify the MyInterface callback.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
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
import com.lanvarel.hellomusic.hellomusic.ui.youtube.ApiKey;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class PlaybackQueueAdapter extends RecyclerView.Adapter<PlaybackQueueAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so the adapter and whoever passed it in share one list; stays
     * null until SettingPlayQueueData or getItemCount sets it.
     */
    private ArrayList<VideoItem> mVideoItems;
    /**
     * Adapter position of the last row tapped outside edit mode, -1 before any such tap; used only
     * to tell RecyclerView which rows to rebind.
     */
    public int currentPosition = -1;
    /**
     * Read at bind time and inside click listeners; Set_EditMode does not notify the adapter, so
     * the caller must refresh the list for checkbox visibility to change.
     */
    private boolean m_bEditMode = false;

    /**
     * Callback given at construction; called by delete and both add overloads after they change
     * the list, but not by onItemDismiss or onItemMove.
     */
    private MyInterface mMyInterface;
    interface MyInterface {
        void someEvent();
    }

    public PlaybackQueueAdapter(MyInterface myInterface) {
        mMyInterface = myInterface;
    }

    /**
     * Stores the caller's list itself, without copying or notifying; the caller is expected to
     * refresh the adapter afterwards.
     */
    public void SettingPlayQueueData(ArrayList<VideoItem> videoItems){
       mVideoItems = videoItems;
    }
    public ArrayList<VideoItem> ExportPlayQueueData(){ return mVideoItems; }

    public void Set_EditMode(Boolean bEditMode){m_bEditMode = bEditMode;}
    public boolean Get_EditMode(){return m_bEditMode;}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the card layout file
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the card itself; the parent is
        // passed only so the layout params resolve.
        View view = inflater.inflate(R.layout.youtube_video_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Set the data in the views
        final VideoItem videoItem = mVideoItems.get(position);

        // Both branches are needed because holders are recycled and a reused view may still carry
        // the previous item's highlight.
        if(videoItem.isSelected_List()){
            viewHolder.itemView.setSelected(true);
        }else{
            viewHolder.itemView.setSelected(false);
        }

        viewHolder.mTitleText.setText(videoItem.getTitle());
        // The launcher icon is shown while loading and on load failure; the empty callback only
        // satisfies the into() overload.
        try {
            Picasso.get()
                    .load(videoItem.getThumbnailURL())
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .into(viewHolder.mThumbnailImage, new Callback() {
                        @Override
                        public void onSuccess() { }
                        @Override
                        public void onError(Exception e) { }
                    });
        }catch (Exception ex){
            // If building the request throws, the launcher icon is loaded directly so the recycled
            // image view does not keep an older thumbnail.
            Picasso.get()
                    .load(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .into(viewHolder.mThumbnailImage);
        }

        viewHolder.mThumbnailImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // In edit mode a thumbnail tap acts like a checkbox tap: it flips the box and
                // copies the new state into the item.
                if(m_bEditMode){
                    if(viewHolder.mCheckBoxEditSelect.isChecked()){
                        viewHolder.mCheckBoxEditSelect.setChecked(false);
                    }else{
                        viewHolder.mCheckBoxEditSelect.setChecked(true);
                    }
                    videoItem.setSelected(viewHolder.mCheckBoxEditSelect.isChecked());
                }else{
                    // Rebinds the previously highlighted row, then the tapped one;
                    // getAdapterPosition is used because the bound position can be stale after
                    // moves or removals.
                    notifyItemChanged(currentPosition);
                    currentPosition = viewHolder.getAdapterPosition();
                    notifyItemChanged(currentPosition);

                    // Web search for the video title; NEW_TASK lets the adapter's context start
                    // it, and MULTIPLE_TASK opens it in its own task.
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, videoItem.getTitle());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // Checked first so that a device with no handler shows a toast instead of
                    // throwing from startActivity.
                    if (intent.resolveActivity(viewHolder.mContext.getPackageManager()) != null) {
                        viewHolder.mContext.startActivity(intent);
                    } else {
                        Toast.makeText(viewHolder.mContext, "Sorry, there is no web browser available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Same behavior as the thumbnail listener, so taps on the title and on the image behave
        // alike.
        viewHolder.mTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_bEditMode){
                    if(viewHolder.mCheckBoxEditSelect.isChecked()){
                        viewHolder.mCheckBoxEditSelect.setChecked(false);
                    }else{
                        viewHolder.mCheckBoxEditSelect.setChecked(true);
                    }
                    videoItem.setSelected(viewHolder.mCheckBoxEditSelect.isChecked());
                }else{
                    notifyItemChanged(currentPosition);
                    currentPosition = viewHolder.getAdapterPosition();
                    notifyItemChanged(currentPosition);

                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, videoItem.getTitle());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    if (intent.resolveActivity(viewHolder.mContext.getPackageManager()) != null) {
                        viewHolder.mContext.startActivity(intent);
                    } else {
                        Toast.makeText(viewHolder.mContext, "Sorry, there is no web browser available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // The play button is hidden on every bind; its listener is still wired and takes one of
        // four paths.
        viewHolder.mButtonPlay.setVisibility(View.GONE);
        viewHolder.mButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Standalone player only when the YouTube app is installed and its API service
                // reports SUCCESS; other cases fall back to intents.
                if (YouTubeIntents.isYouTubeInstalled(viewHolder.mContext)) {
                    if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(viewHolder.mContext) == YouTubeInitializationResult.SUCCESS) {
                        final String videoId = videoItem.getId();

                        // The youtube_info_dlg preference skips the info dialog once the user has
                        // chosen the no-show button.
                        if(CommonSharedPreferences.getPreferencesBooleanData(viewHolder.mContext,"settings", "youtube_info_dlg",false)){
                            // The cast requires the card's context to be an Activity, since the
                            // standalone player intent needs one.
                            viewHolder.mContext.startActivity(YouTubeStandalonePlayer.createVideoIntent((Activity)viewHolder.mContext, ApiKey.getYouTubeApiKey(), videoId));
                        }else{
                            // The dialog layout is inflated through MainListActivity's static
                            // context, so that activity must be alive when this runs.
                            LayoutInflater inflater = ((MainListActivity) MainListActivity.mContext).Main_Activity.getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialog_youtube_info, null);

                            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(viewHolder.mContext);
                            dialogBuilder.setView(dialogView);
                            final AlertDialog builder = dialogBuilder.create();

                            final AppCompatButton btPlay =  (AppCompatButton) dialogView.findViewById(R.id.btn_play);
                            final AppCompatButton btNoShow =  (AppCompatButton) dialogView.findViewById(R.id.btn_noshow);

                            // Shown before the listeners are set; both buttons dismiss the dialog
                            // before starting playback.
                            builder.show();
                            btPlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    builder.dismiss();
                                    viewHolder.mContext.startActivity(YouTubeStandalonePlayer.createVideoIntent((Activity)viewHolder.mContext, ApiKey.getYouTubeApiKey(), videoId));
                                }
                            });

                            btNoShow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    builder.dismiss();
                                    // Saving true here makes later taps go straight to the player.
                                    CommonSharedPreferences.savePreferencesBooleanData(viewHolder.mContext, "settings", "youtube_info_dlg", true);
                                    viewHolder.mContext.startActivity(YouTubeStandalonePlayer.createVideoIntent((Activity)viewHolder.mContext, ApiKey.getYouTubeApiKey(), videoId));
                                }
                            });
                        }
                    } else {
                        // Installed app without a usable API service: play through the app's own
                        // intent if it resolves, else open the short video link.
                        if (YouTubeIntents.canResolvePlayVideoIntent(viewHolder.mContext)) {
                            viewHolder.mContext.startActivity(YouTubeIntents.createPlayVideoIntent(viewHolder.mContext, videoItem.getId()));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/" + videoItem.getId()));
                            viewHolder.mContext.startActivity(intent);
                        }
                    }
                } else {
                    // App not installed: an ACTION_VIEW link lets any browser or handler open the
                    // video.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/" + videoItem.getId()));
                    viewHolder.mContext.startActivity(intent);
                }
            }
        });

        // The download button is hidden when the saved cover_ver equals "cover_" plus the current
        // version name, e.g. "cover_2.1" with version 2.1.
        String coverDisplay_Ver = CommonSharedPreferences.getPreferencesStringData(viewHolder.mContext, "settings", "cover_ver");
        if(coverDisplay_Ver.equals("cover_" + Util.getVersionName(viewHolder.mContext))){
            viewHolder.mButtonDown.setVisibility(View.GONE);
        }else {
            try{
                // A failure to set the selector background is ignored; the button keeps its
                // default look and still gets the listener.
                viewHolder.mButtonDown.setBackgroundDrawable(viewHolder.mContext.getResources().getDrawable(R.drawable.selector_bt_down));
           }catch (Exception ex){

           }
            viewHolder.mButtonDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Click_DownLoad(videoItem, viewHolder.mContext);
                }
            });
        }

        // Share stays hidden on the card; sharing is reached through the More popup, which calls
        // the same Click_Share.
        viewHolder.mButtonShare.setVisibility(View.GONE);
        viewHolder.mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Click_Share(videoItem, viewHolder.mContext);
            }
        });

        viewHolder.mButtonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Click_More(viewHolder.mButtonMore, viewHolder.mContext, videoItem);
            }
        });

        // Visibility follows the adapter-wide edit flag, checked state follows the item's own
        // flag.
        if(m_bEditMode){
            viewHolder.mCheckBoxEditSelect.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mCheckBoxEditSelect.setVisibility(View.GONE);
        }
        viewHolder.mCheckBoxEditSelect.setChecked(videoItem.isSelected());
        // The tag lets the click listener find the item from the view alone.
        viewHolder.mCheckBoxEditSelect.setTag(videoItem);

        viewHolder.mCheckBoxEditSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                VideoItem taggedItem = (VideoItem) checkBox.getTag();
                taggedItem.setSelected(checkBox.isChecked());
                // The tag is set to videoItem in this same bind, so both writes reach one object.
                videoItem.setSelected(checkBox.isChecked());
            }
        });

    }

    public void Click_More(ImageView mButton, Context context, VideoItem videoItem){
        // Anchored to the More icon; the download entry is hidden, leaving share as the only item
        // that has an action here.
        PopupMenu popup = new PopupMenu(context, mButton);
        popup.inflate(R.menu.menu_video_option);
        popup.getMenu().findItem(R.id.down).setVisible(false);

        // Force the menu icons to show through the hidden MenuBuilder method
        try {
            // The menu implementation hides icons in overflow popups, so its non-public
            // setOptionalIconsVisible is called by reflection; if that fails, the trace is printed
            // and the menu shows without icons.
            Method m = popup.getMenu().getClass().getDeclaredMethod(
                    "setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);
            m.invoke(popup.getMenu(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.share) {
                    Click_Share(videoItem, context);
                }

                // Returning false reports the click as not consumed; the popup still closes after
                // a selection.
                return false;
            }
        });

        popup.show();
    }
                
    /**
     * Builds plain-text share content and opens the system chooser under the share_labe title.
     */
    public void Click_Share(VideoItem videoItem, Context context){
        String subject =  videoItem.getTitle() + "";
       
        // Text layout: app name, blank line, title, newline, share_text_youtube followed by the
        // video id, blank line, then a store link.
        String msg = context.getString(R.string.app_name) + "\n\n";
        msg += videoItem.getTitle();
        msg += "\n";
        msg += context.getString(R.string.share_text_youtube) + videoItem.getId();
        msg += "\n\n";

        String str_message = "";
        // An empty app_onestore resource selects a store-details link from app_packname with a
        // referrer parameter; otherwise the link is built from app_onestore.
        if(context.getString(R.string.app_onestore).equals("")){
            str_message = msg + context.getString(R.string.share_text_googleapp) + "http://play.google.com/store/apps/details?id=" + context.getString(R.string.app_packname);
            str_message = str_message + "&referrer=utm_source%3Ditem_share";
        }else{
            str_message = msg + context.getString(R.string.share_text_googleapp) + "https://onesto.re/" + context.getString(R.string.app_onestore);
        }

        CharSequence title = context.getText(R.string.app_name);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, str_message);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(intent, context.getString(R.string.share_labe));
        
        context.startActivity(shareIntent);
    }

    public void Click_DownLoad(VideoItem videoItem, Context context){
        // Download is delegated to MainListActivity through its static context; any exception,
        // including a null context, falls back to the player-selection dialog for the same item.
        try {
            ((MainListActivity) MainListActivity.mContext).Start_DownLoadMusicFile(videoItem);
        }
        catch(NullPointerException e){
            // The fallback casts the given context, so the caller must pass an Activity.
            PopupPlayerSelecter_Web dlg = new PopupPlayerSelecter_Web(((Activity) context));
            dlg.showSelectDlg_All(videoItem);
        }
        catch (Exception e){
            PopupPlayerSelecter_Web dlg = new PopupPlayerSelecter_Web(((Activity) context));
            dlg.showSelectDlg_All(videoItem);
        }
    }

    //앨범썸네일이미지 주소로 리스트에서 현재곡 선택 표시하기
    public int Set_SelectItem_forImgUrl(String url){
        // Marks every item whose thumbnail URL equals url (several if URLs repeat) and clears all
        // others; url must not be null because equals is called on it.
        int i = 0;
        for(i=0;i<mVideoItems.size();i++){
            String itemurl = mVideoItems.get(i).getThumbnailURL();
            if(url.equals(itemurl)){
                mVideoItems.get(i).setSelected_List(true);
            }else{
                mVideoItems.get(i).setSelected_List(false);
            }
        }
        // A full rebind, since any number of rows may have changed highlight.
        notifyDataSetChanged();
        return i;
    }

    /**
     * Removes and animates the row without calling the MyInterface callback, unlike delete;
     * position must be in range or remove throws.
     */
    public void onItemDismiss(int position){
        mVideoItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Adjacent swaps move one item and shift the ones between: moving 1 to 4 in [a,b,c,d,e] swaps
     * (1,2),(2,3),(3,4) and gives [a,c,d,e,b], matching what notifyItemMoved animates.
     */
    public boolean onItemMove(int fromPosition, int toPosition){
        if(fromPosition < toPosition){
            for(int i=fromPosition;i<toPosition;i++){
                Collections.swap(mVideoItems, i, i+1);
            }
        }else{
            for(int i=fromPosition;i>toPosition;i--){
                Collections.swap(mVideoItems, i, i-1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);

        // Always reports the move as accepted.
        return true;
    }

    @Override
    public int getItemCount() {
        // A null list is replaced with an empty one here, so the count is 0 and later calls find a
        // list.
        try {
            return mVideoItems.size();
        }catch (NullPointerException ex){
            mVideoItems = new ArrayList<VideoItem>();
            return mVideoItems.size();
        }
    }

    /**
     * An out-of-range position is logged and skipped, but the callback still fires either way.
     */
    public void delete(int position){
        try {
            mVideoItems.remove(position);
            notifyItemRemoved(position);
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        mMyInterface.someEvent();
    }

    /**
     * position may range from 0 to the current size; the insert is animated before the callback
     * runs.
     */
    public void add(int position, VideoItem item){
        mVideoItems.add(position, item);
        notifyItemInserted(position);
        mMyInterface.someEvent();
    }

    /**
     * Inserting [A,B,C] at 2 adds C, then B, then A at index 2, so they end up at 2, 3, 4 in their
     * original order; each insert is announced at position.
     */
    public void add(int position, ArrayList<VideoItem> items){
        ListIterator<VideoItem> li = items.listIterator(items.size());
        // Iterate in reverse so the items keep their order at the insert position.
        while(li.hasPrevious()) {
            mVideoItems.add(position, li.previous());
            notifyItemInserted(position);
        }
        mMyInterface.someEvent();
    }

    // ViewHolder for each video item view
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTitleText;
        public final ImageView mThumbnailImage;
        public final LinearLayout mLinearLayout;
        public final AppCompatButton mButtonPlay;
        public final AppCompatButton mButtonDown;
        public final AppCompatButton mButtonShare;
        public final AppCompatCheckBox mCheckBoxEditSelect;
        public final ImageView mButtonMore;
        public final Context mContext;

        /**
         * Looks up the card's child views once per holder; the casts require the layout to use
         * these exact widget types.
         */
        public ViewHolder(View view) {
            super(view);
            // The view's context is reused for intents, dialogs and preferences; playback and
            // download assume it is an Activity.
            mContext = view.getContext();
            mTitleText = (TextView) view.findViewById(R.id.video_title);
            mThumbnailImage = (ImageView) view.findViewById(R.id.video_thumbnail);
            mLinearLayout = (LinearLayout) view.findViewById(R.id.video_card_mainlayout);
            mButtonPlay = (AppCompatButton) view.findViewById(R.id.select_bt_play);
            mButtonDown = (AppCompatButton) view.findViewById(R.id.select_bt_download);
            mButtonShare = (AppCompatButton) view.findViewById(R.id.select_bt_share);
            mCheckBoxEditSelect = (AppCompatCheckBox) view.findViewById(R.id.select_bt_editcheckbox);
            mButtonMore = (ImageView) view.findViewById(R.id.video_options);
        }
    }

    /**
     * Reads a duration with a two-character prefix and optional minutes and seconds: "PT4M13S"
     * becomes "4M13", splits on M and gives "4:13"; "PT5M" gives "5:00".
     */
    private String parseDuration(String time_str){
        String durationStr = "";
        boolean isSingleMin = false, isSingleSec = false;
        // indexOf greater than 0 serves as a presence test, as neither letter sits at index 0 in
        // this format.
        if(time_str.indexOf('S') > 0) {
            isSingleSec = true;
        }

        if(time_str.indexOf('M') > 0) {
            isSingleMin = true;
        }
        // With seconds present the trailing S is cut too: "PT45S" becomes "45", giving "0:45".
        if(isSingleSec) {
            time_str = time_str.substring(2, time_str.length() - 1);
        }else{
            time_str = time_str.substring(2, time_str.length());
        }

        String minutes = "0";
        String second;
        if(isSingleMin && isSingleSec){
            String[] each_time = time_str.split("M");
            minutes = each_time[0];
            second = each_time[1];
        }else{
            if(isSingleMin) {
                int index = time_str.indexOf('M');
                minutes = time_str.substring(0, index);
                second = "00";
            }else if(isSingleSec){
                minutes = "0";
                second = time_str;
            }else{
                minutes = "0";
                second = "00";
            }
        }

        // Single-digit seconds are zero-padded, so "PT7S" gives "0:07".
        if (second.length() == 1) {
            second = "0" + second;
        }
        durationStr = minutes + ":" + second;
        return durationStr;
    }

    //페이스북, 카카오톡, 카카오스토리, 트위터, 텔레그램 공유앱만 선택창에 표시
    private Intent getShareIntent(Context mContext, String title, String content)
    {
        // Lists the activities that accept plain-text ACTION_SEND, then keeps only those in a
        // fixed set of five apps, matched by package name or activity name.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
        // Returns null when nothing can receive a text share; callers must check for it.
        if(activityList== null || activityList.size() == 0 || activityList.isEmpty())
        {
            return null;
        }

        final List<Intent> targetIntents = new ArrayList();
        for (final ResolveInfo app : activityList)
        {
            if ( ( app.activityInfo.packageName.toLowerCase().contains("com.facebook.katana") || app.activityInfo.name.toLowerCase().contains("facebook")) ||
                 ( app.activityInfo.packageName.toLowerCase().contains("com.kakao.talk") || app.activityInfo.name.toLowerCase().contains("카카오톡") ) ||
                 ( app.activityInfo.packageName.toLowerCase().contains("com.kakao.story") || app.activityInfo.name.toLowerCase().contains("카카오스토리") ) ||
                 ( app.activityInfo.packageName.toLowerCase().contains("com.twitter.android") || app.activityInfo.name.toLowerCase().contains("twitter") ) ||
                 ( app.activityInfo.packageName.toLowerCase().contains("org.telegram.messenger") || app.activityInfo.name.toLowerCase().contains("텔레그램") )
            )
            {
                final ComponentName name = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
                final Intent newIntent = new Intent(Intent.ACTION_SEND);
                newIntent.setType("text/plain");
                // The first matched app gets only the app name and store link; every other match
                // gets the given title and content.
                if(app.activityInfo.packageName.toLowerCase().contains("com.facebook.katana") || app.activityInfo.name.toLowerCase().contains("facebook")){
                    newIntent.putExtra(Intent.EXTRA_SUBJECT,mContext.getText(R.string.app_name));
                    if(mContext.getString(R.string.app_onestore).equals("")){
                        newIntent.putExtra(Intent.EXTRA_TEXT,"http://play.google.com/store/apps/details?id=" + mContext.getString(R.string.app_packname));
                    }else {
                        newIntent.putExtra(Intent.EXTRA_TEXT,"https://onesto.re/" + mContext.getString(R.string.app_onestore));
                    }
                }else{
                    newIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    newIntent.putExtra(Intent.EXTRA_TEXT, content);
                }

                // An explicit component and package make each intent open only its matched app.
                newIntent.setComponent(name);
                newIntent.setPackage(app.activityInfo.packageName);
                targetIntents.add(newIntent);
            }
        }
        if(targetIntents.isEmpty())
        {
            return null;
        }
        // The first target becomes the chooser's main intent and the rest go in as
        // EXTRA_INITIAL_INTENTS, so the chooser lists only the matched apps.
        final Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), mContext.getString(R.string.share_labe2));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[targetIntents.size()]));
        return chooserIntent;
    }
}
