/*
 * Keeps the icon and title views of one sidebar row.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class SideBar_ListViewHolder {
    public ImageView mImage;
    public TextView mTitle;
}
