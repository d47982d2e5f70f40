/*
 * Looks up the duration of one YouTube video by id through the YouTube Data API. The constructor
 * builds the client and one videos.list request for contentDetails carrying the API key. search
 * sets the id on that reused request and runs it. It returns the first video's duration, or ""
 * when there is none. If building the request fails, query stays null, so search depends on the
 * constructor having succeeded.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.content.Context;
import android.util.Log;

import com.lanvarel.hellomusic.hellomusic.R;
import com.lanvarel.hellomusic.hellomusic.ui.youtube.ApiKey;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.Iterator;

class YoutubeConnector_video {

    private YouTube youtube;
    /**
     * A single request object is reused by every search call; only its id is replaced each time.
     */
    private YouTube.Videos.List query;

    public Context mContext;

    public YoutubeConnector_video(Context context) {
        youtube = new YouTube.Builder(new NetHttpTransport(),
                new JacksonFactory(), new HttpRequestInitializer() {
            public void initialize(HttpRequest request) throws IOException {
            }
        }).setApplicationName(context.getString(R.string.app_name)).build();

        mContext = context;

        try{
            query = youtube.videos().list(java.util.Arrays.asList("contentDetails"));
            query.setKey(ApiKey.getYouTubeApiKey());
        } catch (IOException e) {
            Log.d("YoutubeConnector", "Could not initialize: "+e);
        }
    }

    public String search(String keywords) throws IOException{
        // keywords is sent as a single video id, not as search terms.
        query.setId(java.util.Arrays.asList(keywords));
        // Starts empty so that an empty result list returns "".
        String tDuration = new String();

        try{
            VideoListResponse response = query.execute();
            Iterator<Video> resultIterator = response.getItems().iterator();

            // Only the first returned video's duration is used
            if (resultIterator.hasNext()) {
                tDuration = resultIterator.next().getContentDetails().getDuration();
            }

            // The duration can come back null when the field is absent, and that case is returned
            // as "".
            if (tDuration != null) {
                return tDuration;
            }else {
                return "";
            }
        } catch (IOException e) {
            // The error is logged, then rethrown so the caller decides how to handle it.
            Log.d("YoutubeConnector", "Could not search: "+e);
            throw e;
        }
    }
}
