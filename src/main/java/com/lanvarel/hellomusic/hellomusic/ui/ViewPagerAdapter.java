/*
 * Supplies the fragment and title for each page of a tabbed pager. The page count and each tab's
 * main title come from the application object, while page titles come from the array passed in.
 * getItem compares the tab's main title against fixed names: "MYLIST" gives the list fragment,
 * "BEST" and "NEW" give YouTube fragments sharing one client, and "SEARCH_LIST" gives the list
 * search fragment. "SEARCH", any other name and any exception all give the site search fragment.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getPageTitle indexes this by position, so it needs at least getCount entries.
     */
    private String[] titles;
    private Context MyContext;
    private YouTube mYoutubeDataApi;
    private final GsonFactory mJsonFactory = new GsonFactory();
    private final HttpTransport mTransport = AndroidHttp.newCompatibleTransport();

    public ViewPagerAdapter(FragmentManager fm, String[] titles, Context context) {
        super(fm);
        this.titles = titles;
        MyContext = context;
        // Built once per adapter and handed to every YouTube fragment it creates.
        mYoutubeDataApi = new YouTube.Builder(mTransport, mJsonFactory, null).setApplicationName("YouTubePlaylist").build();
    }

    @Override
    public Fragment getItem(int position) {
        try {
            MyApplication myApp = (MyApplication) MyContext.getApplicationContext();
            // Titles are matched case-sensitively with equals; a null title throws and lands in
            // the catch below.
            if (myApp.getTab_Mon_MainTitle(position).equals("MYLIST"))
                return SampleMyListFragment.newInstance(position, myApp.getTab_Mon_MainTitle(position));
            else if (myApp.getTab_Mon_MainTitle(position).equals("BEST")) {
                // BEST and NEW differ only in the settings key, "youtube_ch1" or "youtube_ch2",
                // whose stored value is passed to the fragment.
                return SampleYoutubeFragment.newInstance(position, mYoutubeDataApi, CommonSharedPreferences.getPreferencesStringData(MyContext, "settings", "youtube_ch1"));
            } else if (myApp.getTab_Mon_MainTitle(position).equals("NEW"))
                return SampleYoutubeFragment.newInstance(position, mYoutubeDataApi, CommonSharedPreferences.getPreferencesStringData(MyContext, "settings", "youtube_ch2"));
            else if (myApp.getTab_Mon_MainTitle(position).equals("SEARCH"))
                return SampleSearchFragment_Site.newInstance(position);
            else if (myApp.getTab_Mon_MainTitle(position).equals("SEARCH_LIST"))
                return SampleSearchFragment.newInstance(position);
            else if(myApp.getSiteUrl().equals("") && !myApp.getSiteUrl().contains("http"))
                return SampleSearchFragment_Site.newInstance(position);
            else
                return SampleSearchFragment_Site.newInstance(position);
        } catch (Exception e) {
            // Any exception, such as the application context not being a MyApplication, yields a
            // site search page instead of a crash.
            return SampleSearchFragment_Site.newInstance(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The count comes from the application, not from titles.length, so the two sources must
        // agree.
        return ((MyApplication) MyContext.getApplicationContext()).getTabCount();
    }
}
