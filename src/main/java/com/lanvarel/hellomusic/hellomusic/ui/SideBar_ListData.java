package com.lanvarel.hellomusic.hellomusic.ui;

/**
 * One row of SideBar_ListviewAdapter: the icon key, the title, the link and its type.
 */
public class SideBar_ListData {
    /**
     * A plain holder; each field is null or 0 until set.
     */
    public String mImage;
    public String mTitle;
    public String mURL;
    public int mCorpType;
}
