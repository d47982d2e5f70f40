package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Application;

/**
 * Tab layout and player choice, read from the "settings" preferences. "main_tabs" is a comma list
 * of tab types such as "BEST,NEW,MYLIST,SEARCH_LIST".
 */
public class MyApplication extends Application {

    /**
     * The preference is read anew on every call, so a changed "main_tabs" applies at the next
     * count. An unset value yields [""], which is one tab.
     */
    private String[] getMainTabs() {
        return CommonSharedPreferences.getPreferencesStringData(this, "settings", "main_tabs").split(",");
    }

    public String getTab_Mon_MainTitle(int position) {
        // position must be below getTabCount(), else ArrayIndexOutOfBoundsException. Entries are
        // trimmed, so "BEST, NEW" reads as "BEST" and "NEW".
        return getMainTabs()[position].trim();
    }

    /**
     * The number of tabs.
     */
    public int getTabCount() {
        return getMainTabs().length;
    }

    public String getSiteUrl() {
        return CommonSharedPreferences.getPreferencesStringData(this, "settings", "file_site_url_1");
    }

    public int getSelVideoPlay() {
        return CommonSharedPreferences.getPreferencesIntData(this, "settings", "sel_video_play");
    }
}
