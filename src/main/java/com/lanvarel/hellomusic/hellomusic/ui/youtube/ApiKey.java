package com.lanvarel.hellomusic.hellomusic.ui.youtube;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public class ApiKey {

    /**
     * The one place callers read the YouTube developer key from.
     */
    public static String getYouTubeApiKey() {
        return "";
    }
}
