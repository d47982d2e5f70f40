/*
 * An ArrayList of YouTube Video objects tagged with its fixed playlist id and a mutable token for
 * fetching the next results page.
 */
package com.lanvarel.hellomusic.hellomusic.ui.youtube;

import com.google.api.services.youtube.model.Video;

import java.util.ArrayList;

/**
 * Data class holding playlist and its videos (items)
 */
public class PlaylistVideos extends ArrayList<Video> {
    public final String playlistId;
    private String mNextPageToken;

    public PlaylistVideos(String id) {
        playlistId = id;
    }

    public void setNextPageToken(String token) {
        mNextPageToken = token;
    }

    public String getNextPageToken() {
        return mNextPageToken;
    }
}
