/*
 * Sends searches to the YouTube Data API through one search request that the constructor builds
 * once. Every search_2 call reuses that request, changing only the query text and the page token
 * before running it. Each result becomes a VideoItem with id, title, description and the high
 * thumbnail URL. The next-page token is returned so the caller can ask for the following page and
 * add it to the same list.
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
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

class YoutubeConnector {

    private YouTube youtube;
    /**
     * Shared by all calls, so any setting not reset in search_2 carries over from one search to
     * the next; only q and pageToken change per call.
     */
    private YouTube.Search.List query;

    public YoutubeConnector(Context context) {
        YouTube.Builder builder = new YouTube.Builder(new NetHttpTransport(),
                new JacksonFactory(), new HttpRequestInitializer() {
            // Adds nothing to requests; the API key is set on the query instead.
            public void initialize(HttpRequest request) throws IOException {
            }
        }).setApplicationName(context.getString(R.string.app_name));

        // The API root can be pointed elsewhere through the settings.
        String rootUrl = CommonSharedPreferences.getPreferencesStringData(context, "settings", "youtube_api_url");
        if (!rootUrl.equals("")) {
            // Applied only when the setting is non-empty; otherwise the builder keeps the
            // library's default root.
            builder.setRootUrl(rootUrl);
        }
        youtube = builder.build();

        try {
            // Asks for the id and snippet parts, which hold the video id and the title,
            // description and thumbnails read below.
            query = youtube.search().list(Arrays.asList("id", "snippet"));
            query.setKey(ApiKey.getYouTubeApiKey());
            // Limits results to videos, so each result's id carries a video id.
            query.setType(Arrays.asList("video"));
        } catch (IOException e) {
            Log.d("YoutubeConnector", "Could not initialize: " + e);
        }
    }

    /**
     * Appends one VideoItem per video of the result page to results and returns the token of the
     * next page, "" when there is none. An empty pageToken asks for the first page.
     */
    public String search_2(String keywords, List<VideoItem> results, String pageToken, boolean bFirstPage) throws IOException {
        query.setQ(keywords);
        // The API takes null rather than "" for the first page, so an empty token becomes null.
        query.setPageToken(pageToken.equals("") ? null : pageToken);

        SearchListResponse response = query.execute();
        // Results are appended and earlier entries are kept, so one list can grow page by page.
        for (SearchResult result : response.getItems()) {
            VideoItem item = new VideoItem();
            item.setId(result.getId().getVideoId());
            item.setTitle(result.getSnippet().getTitle());
            item.setDescription(result.getSnippet().getDescription());
            // Only the high-quality thumbnail URL is kept.
            item.setThumbnailURL(result.getSnippet().getThumbnails().getHigh().getUrl());
            results.add(item);
        }
        // A null token on the last page becomes "", so callers test a single value; passing ""
        // back asks for the first page again.
        return response.getNextPageToken() == null ? "" : response.getNextPageToken();
    }
}
