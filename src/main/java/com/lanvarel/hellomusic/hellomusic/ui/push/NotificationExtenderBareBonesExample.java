/*
 * Intercepts incoming OneSignal pushes and, when the payload's additional data has an "auto" value
 * containing "new", replaces the push with a locally built notification about a video list.
 * onNotificationProcessing skips hours before 07:00, resets the stored caching time, picks one of
 * two stored channel URLs and starts GetListJSONDataTask on the thread pool. The task downloads a
 * JSON array, or uses a cached string keyed by that URL, and collects each video's fields into
 * parallel lists. It then loads the first video's thumbnail through the oEmbed endpoint and, on
 * success, calls displayNotification with an extender that sets the title, body and big picture.
 */
package com.lanvarel.hellomusic.hellomusic.ui.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.CommonSharedPreferences;
import com.lanvarel.hellomusic.hellomusic.ui.Util;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationExtenderBareBonesExample extends NotificationExtenderService
{
    private static PowerManager.WakeLock sCpuWakeLock;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult)
    {
        // Read the "auto" key from the AdditionalData object
        JSONObject data = receivedResult.payload.additionalData;

        if (data != null)
        {
            // optString returns the null fallback when the key is absent, so payloads without
            // "auto" reach the final return false.
            String collection_type = data.optString("auto", null);
            if (collection_type != null && collection_type.contains("new"))
            {
                int hour = 0;
                // No push before 07:00
                try {
                    // "HH" gives a two-digit hour from 00 to 23 in the device's default time zone;
                    // at 06:30 it yields "06", so hour 6 < 7 and the push is consumed without
                    // building anything.
                    SimpleDateFormat sdfNow = new SimpleDateFormat("HH");
                    long time = System.currentTimeMillis();
                    String strTime = sdfNow.format(new Date(time));
                    hour = Integer.parseInt(strTime);
                    if (hour < 7) {
                        return true;
                    }
                } catch (Exception ignored) {
                    // A formatting or parse failure also consumes the push, so nothing is shown.
                    return true;
                }
                // Reset the caching time
                CommonSharedPreferences.savePreferencesIntData(getApplicationContext(), "settings", "CachingTime", 0);

                try {
                    String strURL;
                    // nextInt(101) returns 0 to 100. Values 0–49 (50 outcomes) choose youtube_ch1
                    // and 50–100 (51 outcomes) choose youtube_ch2, so the second channel is
                    // slightly more likely.
                    int nColType = new Random().nextInt(100+1);
                    // Pick one of the two channels at random
                    if (nColType < 50) {
                        strURL = CommonSharedPreferences.getPreferencesStringData(getApplicationContext(), "settings", "youtube_ch1");
                    } else {
                        strURL = CommonSharedPreferences.getPreferencesStringData(getApplicationContext(), "settings", "youtube_ch2");
                    }
                    GetListJSONDataTask task = new GetListJSONDataTask();
                    // The task runs in parallel and reports back in onPostExecute on the main
                    // thread, after this method has already returned.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strURL);
                } catch (Exception ignored) {
                }

                // True tells OneSignal not to show the original push, whether or not the task
                // later succeeds.
                return true;
            }
        }
        // Pushes without a matching "auto" value are left for OneSignal to display normally.
        return false;
    }

    /**
     * Returns null on any IOException, including a MalformedURLException for the empty string that
     * getVideoImgUrl returns on error. decodeStream may also return null when the response is not
     * an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 썸네일 URL얻기
     *
     * @param link 유튜브 링크
     * @return 썸네일 주소, 만일 에러가 발생했다면 공백이 리턴된다.
     */
    public static String getVideoImgUrl(String link) {
        if (link == null)
            return "";
        try {
            // The link is appended without encoding here, so callers pass an already URL-encoded
            // link, as doInBackground does. IOUtils reads the whole response into a string, and
            // any network or JSON error falls through to the catch.
            URL youtube = new URL("https://www.youtube.com/oembed?url="+link+"&format=json");

            String content = IOUtils.toString(youtube);
            JSONObject jObject = new JSONObject(content);

            return jObject.getString("thumbnail_url");

        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * Declared as an inner, non-static class so it can call the service's getApplicationContext,
     * getString and displayNotification. The seven lists are parallel: index i in each list
     * describes the same video.
     */
    public class GetListJSONDataTask extends AsyncTask<String, Void, String>
    {
        /**
         * Keeps the requested URL so that the extender in onPostExecute can choose the title from
         * it.
         */
        String url;
        JSONObject jObject;
        String m_strReaded;
        List<String> strArTitle;
        List<String> strArDiscription;
        List<String> strArThumbnails_url;
        List<String> strArThumbnails_width;
        List<String> strArThumbnails_height;
        List<String> strArVideoId;
        List<String> strArDuration;

        Bitmap largeIcon;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Runs on the calling thread before doInBackground, so the lists exist before any
            // element is added.
            strArTitle = new ArrayList<>();
            strArDiscription = new ArrayList<>();
            strArThumbnails_url = new ArrayList<>();
            strArThumbnails_width = new ArrayList<>();
            strArThumbnails_height = new ArrayList<>();

            strArVideoId = new ArrayList<>();
            strArDuration = new ArrayList<>();

            m_strReaded = new String();
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                url = params[0];
                URL objectUrl = new URL(params[0]);
                HttpURLConnection uc = (HttpURLConnection) objectUrl.openConnection();
                // Connecting and reading are each limited to 10 seconds; a timeout throws and ends
                // in "fail".
                uc.setConnectTimeout(10000);
                uc.setReadTimeout(10000);
                uc.connect();

                if (uc.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    InputStream stream = uc.getInputStream();
                    InputStreamReader isr = new InputStreamReader(stream);
                    BufferedReader br = new BufferedReader(isr);
                    StringBuffer buffer = new StringBuffer();

                    while (true) {
                        String line = br.readLine();
                        if (line == null) break;
                        buffer.append(line);
                        // Joining lines with '\r' and trimming leaves only whitespace between
                        // tokens, which the JSON parser ignores.
                        buffer.append('\r');
                    }
                    m_strReaded = buffer.toString().trim();

                    stream.close();
                    br.close();
                } else {
                    // Fall back to the cached response for this URL
                    m_strReaded = CommonSharedPreferences.getPreferencesStringData(getApplicationContext(), "settings", params[0]);
                }
                uc.disconnect();

                // An empty body or a missing cached value skips parsing and returns "fail".
                if (!TextUtils.isEmpty(m_strReaded))
                {
                    JSONArray jsonArray = new JSONArray(m_strReaded);

                    int cntVideos = 0;
                    for(int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // getString and getJSONObject throw on any missing key, so one malformed
                        // entry aborts the whole loop through the catch and yields "fail".
                        String title = object.getString("title");
                        String description = object.getString("description");
                        String videoId = object.getString("videoId");
                        String duration = object.getString("duration");

                        JSONObject object2 = object.getJSONObject("thumbnails");
                        // This local url shadows the field inside the loop; the field still holds
                        // the request URL.
                        String url = object2.getString("url");
                        String width = object2.getString("width");
                        String height = object2.getString("height");

                        // Entries with an empty title or videoId are dropped, and all seven lists
                        // are appended together so they stay the same length.
                        if (!title.equals("") && !videoId.equals("")) {
                            strArTitle.add(title);
                            strArDiscription.add(description);

                            strArVideoId.add(videoId);
                            strArDuration.add(duration);

                            strArThumbnails_url.add(url);
                            strArThumbnails_width.add(width);
                            strArThumbnails_height.add(height);

                            cntVideos ++;
                        }
                    }

                    // At least six kept videos are needed. Because the lists grow together, size >
                    // 5 already implies cntVideos > 0; with five valid entries the result is
                    // "fail".
                    if (cntVideos > 0 && strArThumbnails_url.size() > 5 && strArTitle.size() > 5) {
                        // Only the first kept video is used. Its watch link is URL-encoded because
                        // getVideoImgUrl places it inside a query parameter.
                        String strLink = Util.getURLEncode("https://www.youtube.com/watch?v=" + strArVideoId.get(0));
                        String strImgURL = getVideoImgUrl(strLink);
                        // A failed thumbnail lookup still returns "success", leaving largeIcon
                        // null for the notification.
                        largeIcon = getBitmapFromURL(strImgURL);
                        return "success";
                    }
                }
            } catch (Exception e) {
                return "fail";
            }

            return "fail";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // On failure nothing is displayed, and the original push was already consumed.
            if ("fail".equals(result)) {

            } else if ("success".equals(result))
            {
                OverrideSettings overrideSettings = new OverrideSettings();
                overrideSettings.extender = new NotificationCompat.Extender() {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                        String strTitle;

                        // The title depends only on whether the requested URL contains
                        // "type=best".
                        if (url.contains("type=best")) {
                            strTitle = getString(R.string.maintab_title_4);
                        } else {
                            strTitle = getString(R.string.maintab_title_3);
                        }
                        // The body is the title of the same first video whose thumbnail was
                        // loaded.
                        String strBody = strArTitle.get(0);
                        NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
                        bigPicStyle.setBigContentTitle(strTitle);
                        bigPicStyle.setSummaryText(strBody);
                        bigPicStyle.bigPicture(largeIcon);
                        bigPicStyle.bigLargeIcon(largeIcon);

                        // High priority and auto-cancel apply, and the big-picture style reuses
                        // the same bitmap for the picture and the large icon.
                        NotificationCompat.Builder oBuilder = builder
                                .setColor(Color.GREEN)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setLargeIcon(largeIcon)
                                .setAutoCancel(true)
                                .setContentTitle(strTitle)
                                .setContentText(strBody)
                                .setTicker(strTitle)
                                .setStyle(bigPicStyle);

                        return oBuilder;

                    }
                };

                displayNotification(overrideSettings);
            }
        }
    }
}
