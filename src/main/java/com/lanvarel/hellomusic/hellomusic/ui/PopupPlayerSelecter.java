/*
 * Shows a full-screen popup offering two ways to fetch the media of one VideoItem: an MP4 path
 * that lists video streams, and an MP3 path that downloads an audio file. The MP4 button asks a
 * server for a JSON list of streams, using a base address from the "settings" preferences. If that
 * request fails it tries a second address, then fills the popup's list, and tapping an entry goes
 * through Mp4_DownloadFile. The MP3 button builds a download URL and runs DownloadFilesTask, which
 * may itself switch to a second address. Both paths clean the title into a file name, ask before
 * replacing an existing file in the download folder, and end by opening a file or Uri in an
 * external app. The static outputFile and path fields are shared by the popup's handlers and
 * DownloadFilesTask, so the last writer decides which file later code sees.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lanvarel.hellomusic.hellomusic.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupPlayerSelecter {

    /**
     * Request code handed to requestPermissions; Android passes it back with the result in the
     * activity's permission callback.
     */
    final static int PERMISSION_REQUEST_CODE = 1;

    /**
     * Returns false at the first permission not granted and true when all are granted, including
     * for an empty array. The check goes through the activity field, so activity must be set
     * first.
     */
    private boolean hasPermissions(String[] permissions) {
        for(String permission: permissions) {
            if( activity.checkCallingOrSelfPermission(permission) !=
                    PackageManager.PERMISSION_GRANTED ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runtime permission dialogs exist only from API 23 (M); below that this call does nothing.
     * Either way the caller returns without doing its action, so the user has to tap again once
     * permissions are in place.
     */
    private void requestNecessaryPermissions(String[] permissions) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            ActivityCompat.requestPermissions( activity, permissions ,
                    PERMISSION_REQUEST_CODE );
        }
    }

    /**
     * Host activity, used for inflating, dialogs, preferences, permission checks and starting
     * viewers; the static download tasks receive it as a plain Context instead.
     */
    public Activity activity;

    /**
     * Current popup; each popupSelectDialog_All call replaces it, and the list handlers read it so
     * a tap closes the popup before leaving.
     */
    PopupWindow mPopupWindow;
    /**
     * Ad container of the current popup layout, emptied in showSelectDlg_All before the popup is
     * dismissed.
     */
    ConstraintLayout adLayout_all;
    RelativeLayout adLayout;

    /**
     * Keeps only the activity; the popup is built lazily on the first showSelectDlg_All call.
     */
    public PopupPlayerSelecter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Acts as a toggle: a visible popup has its ad views removed and is dismissed, while a missing
     * or hidden one is rebuilt from scratch for the given item. A hidden popup is never reused, so
     * every open inflates a fresh layout and fresh handlers bound to the new item.
     */
    public void showSelectDlg_All(VideoItem item){
        if(mPopupWindow != null){
            if(mPopupWindow.isShowing()){
                adLayout_all.removeAllViews();
                mPopupWindow.dismiss();
            }
            else {
                popupSelectDialog_All(item);
            }
        }
        else {
            popupSelectDialog_All(item);
        }
    }

    /**
     * Inflates the layout, wires the MP4 and MP3 buttons to item, then shows the popup over the
     * whole window. The stream list and its header start hidden and become visible once the MP4
     * path has something to list.
     */
    private void popupSelectDialog_All(final VideoItem item)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The parent is null because the view becomes the PopupWindow's content rather than part
        // of an existing hierarchy.
        View layout = inflater.inflate(R.layout.dialog_player_selecter_all, null);

        // Made visible every time the popup is built, since showSelectDlg_All empties it on close.
        adLayout_all = (ConstraintLayout)layout.findViewById(R.id.ad_layout);

        adLayout_all.setVisibility(View.VISIBLE);

        // Kept in fields because the JSON tasks' onPostExecute fills these same views after this
        // method has returned.
        m_Mp4_TextView = (TextView)layout.findViewById(R.id.list_text);
        m_Mp4_ListView = (ListView)layout.findViewById(R.id.list_dialog);

        m_Mp4_TextView.setVisibility(View.GONE);
        m_Mp4_ListView.setVisibility(View.GONE);

        AppCompatButton mp4 = layout.findViewById(R.id.btn_mp4);
        // Preferences are read at click time, so a settings change applies on the next tap without
        // rebuilding the popup.
        mp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strUrl = CommonSharedPreferences.getPreferencesStringData(
                        activity,
                        "settings",
                        "video_api");

                // The task appends the item id to this base address. THREAD_POOL_EXECUTOR lets the
                // task run beside others instead of queuing on the serial executor.
                if(strUrl.contains("http://")) {
                    GetVideoFileJSONDataTask asyncTask =
                            new GetVideoFileJSONDataTask();
                    asyncTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            strUrl, item.getId());
                }
                else{
                    m_Mp4_TextView.setText(strUrl);
                    m_Mp4_TextView.setVisibility(View.VISIBLE);
                    m_Mp4_ListView.setVisibility(View.VISIBLE);

                    String strUrlInfo = CommonSharedPreferences.getPreferencesStringData(
                            activity,
                            "settings",
                            "video_api_2");
                    final String strLink;
                    String strTitle;


                    // Here video_api_2 holds "title||link"; for example "T||L" gives strTitle "T"
                    // and strLink "L". The value must contain "||", because indexOf returning -1
                    // makes substring(0, -1) throw.
                    strTitle = strUrlInfo.substring(0, strUrlInfo.indexOf("||"));
                    strLink = strUrlInfo.substring(strUrlInfo.indexOf("||") + 2);
                    // When the link does not start with "http", the header and list are still
                    // shown, but this call attaches no adapter.
                    if(strLink.startsWith("http")) {
                        // With an empty title, the video_api text stays as the entry's label.
                        if(!strTitle.equals(""))
                            strUrl = strTitle;

                        List<String> listArray = new ArrayList<>();
                        listArray.add(strUrl);

                        // Uses the same row layout and text id as the stream lists, holding one
                        // entry.
                        ArrayAdapter adapter = new ArrayAdapter<String>(activity,
                                R.layout.videodown_dlg_item, R.id.lable, listArray);

                        m_Mp4_ListView.setAdapter(adapter);
                        // Closes the popup first, then opens the stored link.
                        m_Mp4_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (mPopupWindow != null) {
                                    if (mPopupWindow.isShowing()) {
                                        mPopupWindow.dismiss();
                                    }
                                }

                                try{
                                    // The constructor and setData both set the same Uri, so the
                                    // second call changes nothing.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
                                    intent.setData(Uri.parse(strLink));

                                    String appName = "com.android.vending"; // 플레이스토어 앱 패키지명, Google Play Store

                                    // setPackage limits resolution to that one app; if it is not
                                    // installed, startActivity throws and the catch below drops
                                    // the tap silently.
                                    intent.setPackage(appName);
                                    // NEW_TASK is what Android requires when the starting Context
                                    // is not an activity; MULTIPLE_TASK allows another task even
                                    // if one already exists for it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);


                                    // Started through MainListActivity.mContext rather than the
                                    // activity field.
                                    MainListActivity.mContext.startActivity(intent);

                                }catch (Exception ignore){

                                }
                            }
                        });
                    }
                }
            }
        });

        AppCompatButton mp3 = (AppCompatButton) layout.findViewById(R.id.btn_mp3);
        // The MP3 handler downloads a single audio file for the item, with no list step.
        mp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the permission check, so on a first tap without
                // permissions the user sees only the request.
                if(mPopupWindow != null){
                    mPopupWindow.dismiss();
                }

                if( !hasPermissions(MainListActivity.PERMISSIONS) ){
                    requestNecessaryPermissions(MainListActivity.PERMISSIONS);
                }
                else {
                    // progress dialog
                    final ProgressDialog progressBar;
                    // Built here but shown and dismissed by the task, so one dialog instance
                    // belongs to one download.
                    progressBar = new ProgressDialog(activity);
                    progressBar.setMessage(MainListActivity.mContext.getString(R.string.download_dlg_message));  //downloading....
                    progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressBar.setIndeterminate(true);
                    progressBar.setCancelable(true);

                    // mp3_api is a prefix that the item id completes. The same id is also passed
                    // as the third task argument, so DownloadFilesTask can rebuild the URL from
                    // mp3_api_2.
                    final String fileURL = CommonSharedPreferences.getPreferencesStringData(
                            activity,
                            "settings",
                            "mp3_api") + item.getId();

                    // Written to the shared static path; DownloadFilesTask later sets it again
                    // from the same method.
                    path = Util.GetDownLoadFilePath();

                    String title = item.getTitle();
                    // fromHtml decodes entities and drops tags; then each character reserved in
                    // file names on common file systems becomes a space, so "A/B: C" turns into "A
                    // B  C".
                    String fileTitle = Html.fromHtml(title).toString();
                    fileTitle = fileTitle.replace("\\", " ");
                    fileTitle = fileTitle.replace("/", " ");
                    fileTitle = fileTitle.replace(":", " ");
                    fileTitle = fileTitle.replace("*", " ");
                    fileTitle = fileTitle.replace("?", " ");
                    fileTitle = fileTitle.replace("\"", " ");
                    fileTitle = fileTitle.replace("<", " ");
                    fileTitle = fileTitle.replace(">", " ");
                    fileTitle = fileTitle.replace("|", " ");
                    fileTitle = fileTitle.replace("'", " ");

                    // The cleaned title is written back into the item, so later uses of the same
                    // item see the file-name form.
                    item.setTitle(fileTitle);

                    // The dialog buttons read this static outputFile later, and DownloadFilesTask
                    // replaces it when it runs.
                    outputFile = new File(path, item.getTitle() + ".mp3");

                    // An existing file is not overwritten without asking: No plays it as is, and
                    // Yes deletes it and downloads again. Closing the dialog any other way does
                    // neither.
                    if(outputFile.exists() ){
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        builder.setTitle(MainListActivity.mContext.getString(R.string.download_title));
                        builder.setMessage(MainListActivity.mContext.getString(R.string.download_message));

                        //negitive button
                        builder.setNegativeButton(MainListActivity.mContext.getString(R.string.no) ,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // outputFile is read at click time, so this plays whatever the
                                // static field points to at that moment.
                                playVideo(outputFile.getPath());
                                dialog.dismiss();
                            }
                        });

                        //positive button
                        builder.setPositiveButton(MainListActivity.mContext.getString(R.string.yes),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the old file before the new download writes under the
                                // same name.
                                outputFile.delete();

                                final Activity a = activity;

                                // The arguments are URL, file name and item id, matching
                                // params[0], params[1] and params[2] in
                                // DownloadFilesTask.doInBackground.
                                final DownloadFilesTask downloadTask = new DownloadFilesTask(a, progressBar);
                                downloadTask.execute(fileURL, item.getTitle() + ".mp3", item.getId());

                                // cancel(true) asks the worker thread to stop; doInBackground
                                // checks isCancelled() between reads and then returns -1.
                                progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        downloadTask.cancel(true); //cancel the task
                                    }
                                });
                            }
                        });

                        //Dialog Show
                        builder.show();
                    }
                    else {
                        final Activity a = activity;    //이 작업을 요청한 현재 액티비티에 대한 정보(ProgressDailog사용, 외부메모리 접근 권한 사용, 설치된 프로그램을 실행할때 현재 액티비티 사용) 을 AsyncTask에게 넘겨주기 위해 정의
                        final DownloadFilesTask downloadTask = new DownloadFilesTask(a, progressBar);
                        downloadTask.execute(fileURL, item.getTitle() + ".mp3", item.getId());

                        progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadTask.cancel(true); //cancel the task
                            }
                        });
                    }
                }
            }
        });

        // Focusable and filling the whole screen, so the popup takes input instead of the activity
        // beneath it.
        mPopupWindow = new PopupWindow(layout,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                true);

        // Style 0 turns off the show and dismiss animations.
        mPopupWindow.setAnimationStyle(0);
        // The decor view only supplies the window token; CENTER with zero offsets places the
        // full-size popup over it.
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Offers a local file, through a chooser, to any app that views audio by content Uri; nothing
     * happens when no app can handle it.
     */
    public void playVideo(String videoPath) {
        // The authority is the app_packname string plus ".fileprovider". It must match a
        // FileProvider declared by the app, and the file must lie in one of its configured paths,
        // or getUriForFile throws IllegalArgumentException.
        Uri videoUri = FileProvider.getUriForFile(activity, activity.getString(R.string.app_packname)+".fileprovider", new File(videoPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoUri, "audio/*");

        if(intent.resolveActivity(activity.getPackageManager()) != null) {
            // Lets the chosen app read the content Uri, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Same as the instance version but callable from the static download task, which holds only a
     * Context.
     */
    public static void playVideo(Context context, String videoPath) {
        Uri videoUri = FileProvider.getUriForFile(context , context.getString(R.string.app_packname)+".fileprovider", new File(videoPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoUri, "audio/*");

        if(intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Second-stage stream lookup, started only by GetVideoFileJSONDataTask after its own request
     * failed. params[0] must be a complete URL and params[1] the video id. On failure it only
     * shows an error toast, which ends the fallback chain.
     */
    private class GetVideoFileJSONDataTask_After extends AsyncTask<String, Void, String> {

        ProgressDialog asyncDialog;
        JSONObject jObject;
        /**
         * strVideoUrl and strFormat are filled together, so one list position indexes the same
         * stream in both; long_FileSize follows the same order.
         */
        ArrayList<String> strVideoUrl;
        ArrayList<String> strFormat;
        ArrayList<Long> long_FileSize;

        /**
         * File name for the MP4 download: the oEmbed title, or the video id when no title came
         * back.
         */
        String strFileNameTemp;

        /**
         * Created in the constructor so onPreExecute can show it and onPostExecute can dismiss it.
         */
        public GetVideoFileJSONDataTask_After() {
            asyncDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Recreated on each run because onPostExecute hands strFormat to the adapter and
            // strVideoUrl to the click handler.
            strVideoUrl = new ArrayList<String>();
            strFormat = new ArrayList<String>();
            long_FileSize = new ArrayList<Long>();

            //prosress dialog
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage(activity.getString(R.string.download_dlg_message));

            //dialog show
            asyncDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            //connect server
            try {
                // Unlike the first-stage task, this does not append the id, because the caller
                // already built the full URL.
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);  // 컨텐츠 타임아웃 10초
                conn.setReadTimeout(10000);
                conn.connect();

                // Any status other than HTTP_OK skips parsing and returns "fail".
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 데이터 읽기
                    InputStream is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    StringBuffer buffer = new StringBuffer();

                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        // Each line is joined with a carriage return, which the JSON parser treats
                        // as whitespace, so line breaks inside the reply do not affect parsing.
                        buffer.append(line).append('\r');
                    }

                    // JSONObject 바꾸기
                    String json = buffer.toString().trim();
                    if (!TextUtils.isEmpty(json)) {
                        int j, nCount = 0;
                        // The reply must be a JSON array of objects with url, filesize and format;
                        // a missing key throws JSONException and the whole run reports "error".
                        JSONArray ja = new JSONArray(json);
                        for(j=0; j<ja.length(); j++){
                            JSONObject jobj = ja.getJSONObject(j);
                            strVideoUrl.add(jobj.getString("url"));
                            long_FileSize.add(jobj.getLong("filesize"));
                            // The list label is the format followed by the size as
                            // Util.formatFileSize renders it for this activity.
                            strFormat.add(jobj.getString("format") +"    Filesize : "+ Util.formatFileSize(activity, jobj.getLong("filesize")));
                            nCount++;
                        }

                        //영상정보
                        String strUrl = "https://www.youtube.com/watch?v="+params[1];
                        // The title lookup is a second blocking request on this worker thread,
                        // made only after the stream list has parsed.
                        strFileNameTemp = getVideoTitle(Util.getURLEncode(strUrl));

                        // Falls back to the raw id because getVideoTitle returns "" on any
                        // failure.
                        if(strFileNameTemp.equals(""))
                            strFileNameTemp = params[1];

                        is.close();
                        reader.close();

                        // An empty array parses fine but yields no entries, so it ends in "fail"
                        // just like a non-200 reply.
                        if (nCount > 0) {
                            return "success";
                        }
                    }
                }
                return "fail";
            } catch (NumberFormatException e) {
                // All three exception kinds become "error", which onPostExecute treats the same as
                // "fail".
                return "error";
            } catch (IOException e) {
                return "error";
            } catch (JSONException e) {
                return "error";
            }
        }

        /**
         * Runs on the UI thread after the request; the spinner is dismissed first, whatever the
         * result.
         */
        @Override
        protected void onPostExecute(String result) {

            //dialog cancle
            if (asyncDialog.isShowing())
                asyncDialog.dismiss();

            if ("fail".equals(result) || "error".equals(result)) {
                Toast.makeText(activity,  activity.getString(R.string.videodown_error_message), Toast.LENGTH_LONG).show();
            }
            else if("success".equals(result)) {

                // Fills the views of the popup built last, through the shared fields.
                m_Mp4_TextView.setVisibility(View.VISIBLE);
                m_Mp4_ListView.setVisibility(View.VISIBLE);

                ArrayAdapter adapter = new ArrayAdapter<String>(activity,
                        R.layout.videodown_dlg_item, R.id.lable, strFormat);

                m_Mp4_ListView.setAdapter(adapter);
                m_Mp4_ListView.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes strVideoUrl directly because the adapter shows
                                // strFormat, whose entries were added in the same order.
                                Mp4_DownloadFile(strVideoUrl.get(position), strFileNameTemp);

                                if (mPopupWindow != null) {
                                    if (mPopupWindow.isShowing()) {
                                        mPopupWindow.dismiss();
                                    }
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * First-stage stream lookup, started by the MP4 button with a base address and a video id. It
     * accepts two reply shapes. On "fail" or "error" it starts GetVideoFileJSONDataTask_After with
     * the video_api_2 address instead of showing an error itself.
     */
    private class GetVideoFileJSONDataTask extends AsyncTask<String, Void, String> {

        ProgressDialog asyncDialog;
        ArrayList<String> strVideoUrl;
        ArrayList<String> strFormat;
        ArrayList<Long> long_FileSize;
        String strFileNameTemp;

        /**
         * Video id kept for onPostExecute, which needs it to build the fallback URL.
         */
        String strVid;

        public GetVideoFileJSONDataTask() {
            asyncDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            strVideoUrl = new ArrayList<String>();
            strFormat = new ArrayList<String>();
            long_FileSize = new ArrayList<Long>();

            //prosress dialog
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage(activity.getString(R.string.download_dlg_message));

            //dialog show
            asyncDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Saved before the request, so it is set even when the request throws.
            strVid = params[1];
            //connect server
            try {
                // The base address and id are joined directly, so video_api must already end with
                // whatever comes before the id.
                URL url = new URL(params[0] + params[1]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);  // 컨텐츠 타임아웃 10초
                conn.setReadTimeout(10000);
                conn.connect();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 데이터 읽기
                    InputStream is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    StringBuffer buffer = new StringBuffer();

                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        buffer.append(line).append('\r');
                    }

                    // JSONObject 바꾸기
                    String json = buffer.toString().trim();
                    if (!TextUtils.isEmpty(json)) {
                        int j, nCount = 0;

                        JSONArray ja;

                        //youtubeDBselect.php 응답일때만 수행한다
                        if(params[0].contains("youtubeDBselect.php")) {
                            // For youtubeDBselect.php the reply is an object whose "data" string
                            // holds the array as text; every backslash is removed from that text
                            // before the array is parsed.
                            JSONObject obj = new JSONObject(json);
                            String newjosn = obj.getString("data").trim();
                            newjosn = newjosn.replace("\\", "");
                            ja = new JSONArray(newjosn);

                            for(j=0; j<ja.length(); j++){
                                JSONObject jobj = ja.getJSONObject(j);
                                // Entries whose format mentions "mp3" are skipped, so this list
                                // offers only the rest. These entries are read without filesize,
                                // and the label is the bare format.
                                if(!jobj.getString("format").contains("mp3")) {
                                    strVideoUrl.add(jobj.getString("url"));
                                    strFormat.add(jobj.getString("format"));
                                    nCount++;
                                }
                            }
                        }
                        else {
                            // Any other address returns a bare array of the same shape that
                            // GetVideoFileJSONDataTask_After parses.
                            ja = new JSONArray(json);

                            for (j = 0; j < ja.length(); j++) {
                                JSONObject jobj = ja.getJSONObject(j);
                                strVideoUrl.add(jobj.getString("url"));
                                long_FileSize.add(jobj.getLong("filesize"));
                                strFormat.add(jobj.getString("format") + "    Filesize : " + Util.formatFileSize(activity, jobj.getLong("filesize")));
                                nCount++;
                            }
                        }

                        //영상정보
                        String strUrl = "https://www.youtube.com/watch?v="+params[1];
                        // URL-encoding the watch URL lets it travel as one query parameter inside
                        // the oEmbed request.
                        strFileNameTemp = getVideoTitle(Util.getURLEncode(strUrl));
                        if(strFileNameTemp.equals("")){
                            strFileNameTemp = params[1];
                        }

                        is.close();
                        reader.close();

                        if (nCount > 0) {
                            return "success";
                        }
                    }
                }
                return "fail";
            } catch (NumberFormatException e) {
                return "error";
            } catch (IOException e) {
                return "error";
            } catch (JSONException e) {
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            //dialog cancle
            if (asyncDialog.isShowing())
                asyncDialog.dismiss();

            // Here "fail" and "error" do not reach the user; the lookup is retried against
            // video_api_2 plus the id, and only the second stage shows an error.
            if ("fail".equals(result) || "error".equals(result)) {
                String strUrl = CommonSharedPreferences.getPreferencesStringData(
                        activity,
                        "settings",
                        "video_api_2") + strVid;

                // The second stage receives the full URL and the id separately, since it does not
                // append the id itself.
                GetVideoFileJSONDataTask_After asyncTask =
                        new GetVideoFileJSONDataTask_After();
                asyncTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        strUrl, strVid);
            }
            else if("success".equals(result)) {

                m_Mp4_TextView.setVisibility(View.VISIBLE);
                m_Mp4_ListView.setVisibility(View.VISIBLE);

                ArrayAdapter adapter = new ArrayAdapter<String>(activity,
                        R.layout.videodown_dlg_item, R.id.lable, strFormat);

                m_Mp4_ListView.setAdapter(adapter);
                m_Mp4_ListView.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Choosing a stream passes its URL and the resolved title on, then
                                // closes the popup.
                                Mp4_DownloadFile(strVideoUrl.get(position), strFileNameTemp);

                                if (mPopupWindow != null) {
                                    if (mPopupWindow.isShowing()) {
                                        mPopupWindow.dismiss();
                                    }
                                }
                            }
                        }
                );
            }
        }
    }


    /**
     * Shared by both JSON tasks and the fixed-entry branch; popupSelectDialog_All sets them before
     * any of these can run.
     */
    ListView m_Mp4_ListView;
    TextView m_Mp4_TextView;

    /**
     * Runs after a stream is chosen. Without permissions it only requests them. Otherwise it
     * cleans the title: an existing file of that name gets the replay-or-redownload prompt, and a
     * new name is not downloaded here but handed as a remote Uri to a video viewer.
     */
    void Mp4_DownloadFile(final String fileURL, String strFileName){
        if( !hasPermissions(MainListActivity.PERMISSIONS) ){
            requestNecessaryPermissions(MainListActivity.PERMISSIONS);
        }
        else {
            // progress dialog
            final ProgressDialog progressBar;
            // Handed to mp4_DownloadFilesTask, which shows and dismisses it.
            progressBar = new ProgressDialog(activity);
            progressBar.setMessage(activity.getString(R.string.download_dlg_message));  //downloading....
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setIndeterminate(true);
            progressBar.setCancelable(true);

            path = Util.GetDownLoadFilePath();

            // Same cleaning as the MP3 path, so "a:b" becomes "a b".
            strFileName = Html.fromHtml(strFileName).toString();
            strFileName = strFileName.replace("\\", " ");
            strFileName = strFileName.replace("/", " ");
            strFileName = strFileName.replace(":", " ");
            strFileName = strFileName.replace("*", " ");
            strFileName = strFileName.replace("?", " ");
            strFileName = strFileName.replace("\"", " ");
            strFileName = strFileName.replace("<", " ");
            strFileName = strFileName.replace(">", " ");
            strFileName = strFileName.replace("|", " ");
            strFileName = strFileName.replace("'", " ");

            // Copied into a final local so the anonymous listener below can use the cleaned name.
            final String strDownloadName = strFileName;

            // Sets the shared static outputFile, which the prompt buttons read at click time.
            outputFile = new File(path, strFileName + ".mp4");

            // The prompt appears only for names that already exist in the download folder.
            if(outputFile.exists() ){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(activity.getString(R.string.download_title));
                builder.setMessage(activity.getString(R.string.download_message));

                //negitive button
                builder.setNegativeButton(activity.getString(R.string.no) ,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Plays the existing file through a video chooser.
                        mp4_playVideo(activity, outputFile.getPath());
                        dialog.dismiss();
                    }
                });

                //positive button
                builder.setPositiveButton(activity.getString(R.string.yes),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removed before mp4_DownloadFilesTask writes a new file of the same name.
                        outputFile.delete();

                        final Activity a = activity;    //이 작업을 요청한 현재 액티비티에 대한 정보(ProgressDailog사용, 외부메모리 접근 권한 사용, 설치된 프로그램을 실행할때 현재 액티비티 사용) 을 AsyncTask에게 넘겨주기 위해 정의

                        final mp4_DownloadFilesTask downloadTask = new mp4_DownloadFilesTask(a, progressBar);

                        // Only two arguments, URL and file name, because mp4_DownloadFilesTask has
                        // no fallback address.
                        downloadTask.execute(fileURL, strDownloadName + ".mp4");

                        progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadTask.cancel(true); //cancel the task
                            }
                        });
                    }
                });

                //Dialog Show
                builder.show();
            }
            else {
                // The remote URL goes straight to whichever app handles video/mp4; setDataAndType
                // puts back the same Uri, now with a type.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileURL));
                intent.setDataAndType(Uri.parse(fileURL), "video/mp4");

                MainListActivity.mContext.startActivity(intent);
            }
        }
    }

    public static void mp4_playVideo(Context context, String videoPath) {
        Uri videoUri = FileProvider.getUriForFile(context, context.getString(R.string.app_packname)+".fileprovider", new File(videoPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoUri, "video/*");

        if(intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Downloads one URL to a file in the download folder while holding a partial wake lock. It
     * reports percent progress when the length is known and plays the file when it finishes. Being
     * static, it keeps its own Context and file fields instead of the popup's.
     */
    public static class mp4_DownloadFilesTask extends AsyncTask<String, String, Long> {

        private ProgressDialog progressBar;
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        /**
         * These instance fields hide the outer static outputFile and path, so this task's result
         * file is kept apart from the one the popup handlers track.
         */
        File outputFile;
        File path;

        /**
         * The context serves the wake lock, toasts, the scan broadcast and playback; this task
         * shows and dismisses the dialog.
         */
        public mp4_DownloadFilesTask(Context context, ProgressDialog progressBar) {
            this.context = context;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off; it is acquired
            // here on the UI thread and released in doInBackground's finally block.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();

            progressBar.show();
        }

        @Override
        protected Long doInBackground(String... params) //파일을 읽어오는 함수
        {
            InputStream input = null;
            OutputStream output = null;
            // stays -1 unless the whole reply is written
            long size = -1;

            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // The folder is looked up again on the worker thread rather than taken from the
                // caller.
                path = Util.GetDownLoadFilePath();
                outputFile = new File(path, params[1]);

                output = new FileOutputStream(outputFile);

                // Copies in chunks of up to 1 KB; a 2048-byte reply with a content length of 2048
                // reports 50 after the first full chunk and 100 after the second.
                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {

                    // allow canceling with back button; the partial file is removed
                    if (isCancelled()) {
                        input.close();
                        outputFile.delete();
                        return -1L;
                    }

                    // total is a long, so total * 100 cannot overflow before the division even
                    // past the int range.
                    total += count;

                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress("" + (int) (total * 100 / fileLength), params[1]);

                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // the bytes written are the task's result, also when no content length was sent
                size = total;

            } catch (Exception e) {
                // Any failure, such as an unreachable host or a folder that cannot be written,
                // yields -1 and the error toast.
                return -1L;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {

                }
                // Released in finally so the wake lock is dropped on every exit, including the
                // cancel return.
                mWakeLock.release();
            }
            return size;
        }

        /**
         * Runs on the UI thread for each publishProgress call; message[0] is the percent and
         * message[1] the file name, shown as the dialog text.
         */
        @Override
        protected void onProgressUpdate(String... message) {
            super.onProgressUpdate(message);

            // setting progress percentage
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(Integer.parseInt(message[0]));
            progressBar.setMessage(message[1]);
            // After the first report the user can no longer cancel the dialog, so the back key
            // stops the download only before progress begins.
            progressBar.setCancelable(false);
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(context, context.getString(R.string.videodown_calcel_message), Toast.LENGTH_SHORT).show();
        }

        /**
         * AsyncTask calls this instead of onPostExecute when a cancel was requested, so a
         * cancelled run never plays a file.
         */
        @Override
        protected void onCancelled(Long size) {
            Toast.makeText(context, context.getString(R.string.videodown_calcel_message), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Long size) {
            super.onPostExecute(size);

            // dismiss the dialog after the file was downloaded
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }

            // Only a complete, non-empty download counts as success; the file is then passed to
            // the media scanner and opened at once.
            if (size > 0) {
                // The finish message is followed by the byte count that doInBackground returned.
                Toast.makeText(context, context.getString(R.string.videodown_finish_message) + size.toString(), Toast.LENGTH_LONG).show();

                Intent intent;
                // The media scan broadcast asks the system to index the new file so other apps can
                // find it.
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(outputFile));
                context.sendBroadcast(intent);

                //다운로드 진행한 파일 바로 플레이
                PopupPlayerSelecter.mp4_playVideo(context, outputFile.getPath());

            } else {
                Toast.makeText(context, context.getString(R.string.videodown_error_message2), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shared by the popup handlers and DownloadFilesTask: the task sets it on the worker thread
     * and reads it again in onPostExecute.
     */
    private static File outputFile;
    private static File path;

    //제목가져오기 위한 메소드
    public static String getVideoTitle(String url) {
        // Returns the title from the YouTube oEmbed reply, or "" when url is null or anything
        // fails, such as the network, parsing or a missing "title" key. The call blocks on network
        // I/O, which Android does not allow on the main thread.
        String jsonStr = "";

        if(url != null) {
            try {
                // url is inserted as a query parameter, so callers pass it already URL-encoded.
                URL url_json = new URL("https://www.youtube.com/oembed?url="+url+"&format=json");
                // IOUtils.toString(URL) opens the URL, reads the whole stream and closes it.
                jsonStr = IOUtils.toString(url_json);
                JSONObject json = new JSONObject(jsonStr);
                return json.getString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Downloads an MP3 for one item. It first probes the given URL and, if that does not answer
     * 200, downloads from mp3_api_2 plus the item id instead. Progress and the wake lock work as
     * in mp4_DownloadFilesTask, but the file goes to the outer static outputFile and opens with
     * the audio chooser.
     */
    public static class DownloadFilesTask extends AsyncTask<String, String, Long> {

        private ProgressDialog progressBar;
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        /**
         * Set only when the probe gets HTTP 200; each task instance runs once, so it starts out
         * false.
         */
        boolean bProgressCheck = false;

        public DownloadFilesTask(Context context, ProgressDialog progressBar) {
            this.context = context;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();

            // Unlike mp4_DownloadFilesTask, the dialog is made determinate and non-cancelable
            // before any progress arrives.
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected Long doInBackground(String... params) //파일을 읽어오는 함수
        {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // stays -1 unless the whole reply is written
            long size = -1;

            HttpURLConnection urlConnection = null;
            // The params are URL, file name and item id, in the order the MP3 handler passes them.
            String urlString = params[0];

            try {
                URL requestedUrl = new URL(urlString);
                urlConnection = (HttpURLConnection) requestedUrl.openConnection();
                urlConnection.setConnectTimeout(10000);  // 컨텐츠 타임아웃 10초
                urlConnection.setReadTimeout(10000);
                // Caching is switched off so each probe reaches the server.
                urlConnection.setDefaultUseCaches(false);   // disabled cachine
                urlConnection.setUseCaches(false);
                urlConnection.connect();

                // 200 이면 OK
                int res = urlConnection.getResponseCode();
                // Only a response of exactly 200 counts; any other code, and any exception below,
                // leaves bProgressCheck false.
                if(res == HttpURLConnection.HTTP_OK)
                {
                    bProgressCheck = true;
                }
                // The download always opens its own connection.
                urlConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //첫번째 API가 응답하지 않을 경우.. 뒷장 API에서 새로이 다시 가져오자
            if(!bProgressCheck){
                // The second address uses the same item id and gets no probe of its own.
                urlString = CommonSharedPreferences.getPreferencesStringData(
                        context,
                        "settings",
                        "mp3_api_2") + params[2];
            }

            //설정한 주소로 다시 가져온다..
            try{
                // urlString is either the probed address or the mp3_api_2 one, and it gets a new
                // connection here.
                URL url = new URL(urlString);   //Create URL
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                inputStream = new BufferedInputStream(url.openStream(), 8192);
                path = Util.GetDownLoadFilePath();
                // Assigns the outer static outputFile, which onPostExecute reads to scan and play
                // the file.
                outputFile = new File(path, params[1]);

                outputStream = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = inputStream.read(data)) != -1) {

                    // allow canceling with back button
                    if (isCancelled()) {
                        inputStream.close();
                        return -1L;
                    }

                    // total counts the bytes received; with a content length of 4000 and a first
                    // 1024-byte chunk the progress is 1024*100/4000 = 25.
                    total += count;

                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress("" + (int) (total * 100 / fileLength), params[1]);

                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // the bytes written are the task's result, also when no content length was sent
                size = total;

            } catch (Exception e) {
                return -1L;
            } finally {
                try {
                    if (outputStream != null)
                        outputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {

                }
                mWakeLock.release();
            }
            return size;
        }

        @Override
        protected void onProgressUpdate(String... message) {
            super.onProgressUpdate(message);

            // setting progress percentage
            try {
                // Parse or UI failures are swallowed so a bad progress value cannot end the
                // download.
                progressBar.setProgress(Integer.parseInt(message[0]));
                progressBar.setMessage(message[1]);
            }
            catch (Exception e){

            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(MainListActivity.mContext, MainListActivity.mContext.getString(R.string.videodown_calcel_message), Toast.LENGTH_SHORT).show();
        }

        /**
         * Runs in place of onPostExecute for a cancelled task; the toast goes through
         * MainListActivity.mContext rather than the task's own context.
         */
        @Override
        protected void onCancelled(Long size) {
            Toast.makeText(MainListActivity.mContext, MainListActivity.mContext.getString(R.string.videodown_calcel_message), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Long size) {
            super.onPostExecute(size);

            progressBar.dismiss();

            // Success means the whole reply was written and was not empty; a failed or cut-off
            // download shows the error toast.
            if (size > 0) {
                Toast.makeText(context, MainListActivity.mContext.getString(R.string.download_finish_ok), Toast.LENGTH_LONG).show();

                Intent intent;
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Same scan broadcast as the MP4 task; afterwards the audio chooser opens the
                // file.
                intent.setData(Uri.fromFile(outputFile));
                context.sendBroadcast(intent);

                //다운받은 파일로 바로 플레이
                PopupPlayerSelecter.playVideo(context, outputFile.getPath());
            }
            else  {
                Toast.makeText(context, MainListActivity.mContext.getString(R.string.download_finish_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
