/*
 * Sets up the launcher screen: onCreate first copies shipped defaults into the "settings"
 * preferences, then builds the tabs from those same preferences, so loadSettings has to run before
 * MyApplication reads "main_tabs". The activity owns the play queue adapter, which the MYLIST
 * fragment and the tests reach through the mPlaybackQueueAdapter field. Start_MyYouTubePlay fills
 * that queue. someEvent, the PlaybackQueueAdapter.MyInterface method, shows the queue size in the
 * toolbar. The download dialog and the back-key handler are each picked from a setting on every
 * call.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanvarel.hellomusic.hellomusic.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The launcher: the tabs that "main_tabs" lists, the play queue that the MYLIST tab shows, and
 * the download dialogs.
 */
public class MainListActivity extends AppCompatActivity implements PlaybackQueueAdapter.MyInterface {

    /**
     * Item id of the one menu entry this activity adds; onOptionsItemSelected matches on it.
     */
    private static final int MENU_DOWNLOAD_FOLDER = 1;

    /**
     * Set in onCreate to the most recently created instance.
     */
    public static Context mContext;
    public static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public Activity Main_Activity;
    public ViewPager pager;
    /**
     * Package-private so the MYLIST fragment and the tests can reach it; onCreate makes a new one
     * for each activity instance.
     */
    PlaybackQueueAdapter mPlaybackQueueAdapter;

    private BackPressCloseHandler backPressCloseHandler;
    private BackPressCloseHandler_share backPressCloseHandler_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the tab titles are built below, because MyApplication reads "main_tabs" from
        // these preferences. With no "main_tabs" at all, "" splits into one empty entry, which
        // gives a single tab titled "".
        loadSettings();

        mContext = this;
        Main_Activity = this;
        setContentView(R.layout.activity_main_list);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setSubtitleTextColor(Color.WHITE);

        mPlaybackQueueAdapter = new PlaybackQueueAdapter(this);
        // The queue starts empty on every creation and is not restored from saved state.
        mPlaybackQueueAdapter.SettingPlayQueueData(new ArrayList<VideoItem>());

        backPressCloseHandler = new BackPressCloseHandler(this);
        backPressCloseHandler_share = new BackPressCloseHandler_share(this);

        MyApplication myApp = (MyApplication) getApplicationContext();
        // One title per "main_tabs" entry in that order, with entries trimmed; for example "BEST,
        // NEW,MYLIST" gives three tabs titled from maintab_title_4, maintab_title_3 and
        // maintab_title_2.
        String[] titles = new String[myApp.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getTabTitle(myApp.getTab_Mon_MainTitle(i));
        }
        pager = (ViewPager) findViewById(R.id.pager);
        // A limit as large as the tab count keeps every page alive, so no page loses its views or
        // its loaded list when the user swipes away from it.
        pager.setOffscreenPageLimit(titles.length);
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), titles, this));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        // The splash screen opens on top of this fully built activity, which stays in the back
        // stack beneath it.
        startActivity(new Intent(this, SplashScreenActivity.class));
    }

    /**
     * Copies each shipped setting that is not set yet into the "settings" preferences. Whole
     * numbers are stored as ints.
     */
    private void loadSettings() {
        Properties settings = new Properties();
        try (InputStream in = getResources().openRawResource(R.raw.settings)) {
            settings.load(in);
        } catch (IOException e) {
            // If the raw resource cannot be read, nothing is copied and the stored preferences
            // stay as they were.
            return;
        }
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key);
            // A stored value always wins, so a changed shipped default never replaces an existing
            // value, and values written before launch, as the tests write them, survive.
            if (preferences.contains(key)) {
                continue;
            }
            // Only plain, optionally signed digit strings become ints: "25" and "-3" are stored
            // with putInt, while "2.5" and " 25" are stored as strings. parseInt throws for a
            // digit string outside the int range, such as "3000000000".
            if (value.matches("-?\\d+")) {
                CommonSharedPreferences.savePreferencesIntData(this, "settings", key, Integer.parseInt(value));
            } else {
                CommonSharedPreferences.savePreferencesStringData(this, "settings", key, value);
            }
        }
    }

    /**
     * Any other tab type, including "" from an unset "main_tabs", is shown as the title unchanged.
     */
    private String getTabTitle(String tabType) {
        switch (tabType) {
            case "SEARCH": return getString(R.string.maintab_title_1);
            case "MYLIST": return getString(R.string.maintab_title_2);
            case "NEW": return getString(R.string.maintab_title_3);
            case "BEST": return getString(R.string.maintab_title_4);
            case "SEARCH_LIST": return getString(R.string.maintab_title_5);
            default: return tabType;
        }
    }

    /**
     * The host of a link without "www.", e.g. "https://www.example.com/a" gives "example.com".
     */
    public static String getDomainName(String url) throws URISyntaxException, MalformedURLException {
        // A malformed link makes URI throw URISyntaxException to the caller, while a link without
        // a host, such as "mailto:a" or a relative path, gives null here.
        String domain = new URI(url).getHost();
        if (domain == null) {
            return "";
        }
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    /**
     * Wraps the single item in a one-element list and passes it to the list form below.
     */
    public void Start_MyYouTubePlay(VideoItem videoItem) {
        ArrayList<VideoItem> items = new ArrayList<VideoItem>();
        items.add(videoItem);
        Start_MyYouTubePlay(items);
    }

    /**
     * Puts copies of the items at the front of the play queue and marks the first as current.
     */
    public void Start_MyYouTubePlay(ArrayList<VideoItem> videoItems) {
        // The copies take only id, title, description, thumbnail and duration, so their selected
        // and selected_List flags start false whatever the source items showed, and later changes
        // in the queue leave the source items alone.
        ArrayList<VideoItem> queueItems = new ArrayList<VideoItem>();
        for (VideoItem videoItem : videoItems) {
            VideoItem queueItem = new VideoItem();
            queueItem.setId(videoItem.getId());
            queueItem.setTitle(videoItem.getTitle());
            queueItem.setDescription(videoItem.getDescription());
            queueItem.setThumbnailURL(videoItem.getThumbnailURL());
            queueItem.setDuration(videoItem.getDuration());
            queueItems.add(queueItem);
        }
        // The batch is inserted at index 0, ahead of entries that were queued earlier.
        mPlaybackQueueAdapter.add(0, queueItems);
        // An empty input adds nothing and marks nothing. Otherwise the item to mark as current is
        // found through the first copy's thumbnail URL.
        if (!queueItems.isEmpty()) {
            mPlaybackQueueAdapter.Set_SelectItem_forImgUrl(queueItems.get(0).getThumbnailURL());
        }
    }

    /**
     * Downloads through the video API when "video_api" is set, else through the download site.
     */
    public void Start_DownLoadMusicFile(VideoItem videoItem) {
        // Any non-empty "video_api", even a single space, picks the API dialog; an unset value
        // reads as "" and picks the web dialog.
        if (!CommonSharedPreferences.getPreferencesStringData(this, "settings", "video_api").equals("")) {
            new PopupPlayerSelecter(this).showSelectDlg_All(videoItem);
        } else {
            new PopupPlayerSelecter_Web(this).showSelectDlg_All(videoItem);
        }
    }

    /**
     * The size of the play queue shows under the title.
     */
    @Override
    public void someEvent() {
        // Rebuilt from getItemCount on every call, so the subtitle shows the current count
        // whatever changed the queue.
        getSupportActionBar().setSubtitle(getString(R.string.mylist_count, mPlaybackQueueAdapter.getItemCount()));
    }

    @Override
    public void onBackPressed() {
        // An unset "banner_ad_unit_id" reads as "", contains nothing, and so selects the share
        // handler.
        if (CommonSharedPreferences.getPreferencesStringData(this, "settings", "banner_ad_unit_id").contains("ca-app-pub")) {
            backPressCloseHandler.onBackPressed();
        } else {
            backPressCloseHandler_share.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_IF_ROOM puts the save icon in the toolbar when it fits, and in the
        // overflow menu otherwise.
        menu.add(Menu.NONE, MENU_DOWNLOAD_FOLDER, Menu.NONE, R.string.downloadfolder_title)
                .setIcon(android.R.drawable.ic_menu_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Returning true makes the menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DOWNLOAD_FOLDER) {
            startActivity(new Intent(this, Activity_DownLoadFolder.class));
            return true;
        }
        // Every other item, such as the home button, goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
