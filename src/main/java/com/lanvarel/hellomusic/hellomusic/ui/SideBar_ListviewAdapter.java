/*
 * Backs a list view with rows that each show an optional icon and a title, built up by calling
 * addItem. getView reuses recycled row views through a holder kept in the view's tag. It then
 * picks the icon from the row's image string: an empty string shows the launcher icon, "title"
 * makes a styled header row, strings starting with "http" load from the network, "android_" names
 * map to platform menu icons, and any other string is looked up as a drawable in this app. getView
 * reads only the image and title of each row.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvarel.hellomusic.hellomusic.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SideBar_ListviewAdapter extends BaseAdapter {
    /**
     * Used both to get the layout inflater and to resolve drawable names in getView.
     */
    private Context mContext = null;

    /**
     * Row data in display order; getCount, getItem and getView all index into it, and addItem
     * appends to it.
     */
    public ArrayList<SideBar_ListData> mListData = new ArrayList<SideBar_ListData>();

    public SideBar_ListviewAdapter(Context mContext) {
        super();

        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SideBar_ListViewHolder holder;
        View v = convertView;

        // With no recycled view, one row is inflated and its two child views are cached in a
        // holder on the view's tag, so reused rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new SideBar_ListViewHolder();
            LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.search_dialog_image, null);

            holder.mImage = (ImageView) v.findViewById(R.id.image);
            holder.mTitle = (TextView) v.findViewById(R.id.image_title);

            v.setTag(holder);
        }
        else {
            // A recycled view's tag holds the holder made when that view was first inflated.
            holder = (SideBar_ListViewHolder) v.getTag();
        }

        SideBar_ListData mData = mListData.get(position);
        // A reused header row may still have its icon hidden, so any non-null image makes it
        // visible again before the branches below decide.
        if (mData.mImage != null) {
            holder.mImage.setVisibility(View.VISIBLE);
        }

        if (mData.mTitle != null) {
            // Resets the normal title style, since a reused view may still carry the header's size,
            // background, colour and bold face.
            holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            holder.mTitle.setBackgroundResource(0);
            holder.mTitle.setTextColor(Color.BLACK);
            holder.mTitle.setTypeface(null, Typeface.NORMAL);
        }

        if(mData.mImage != null) {
            if("".equals(mData.mImage)) {
                holder.mImage.setImageResource(R.drawable.ic_launcher);
            }else if("title".equals(mData.mImage)) {
                // Section header row: text only, no icon
                holder.mImage.setVisibility(View.GONE);
                // Header styling; ordinary rows reset it above.
                holder.mTitle.setBackgroundResource(R.color.colorAccent);
                holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
                holder.mTitle.setTextColor(Color.parseColor("#696969"));
                holder.mTitle.setTypeface(null, Typeface.BOLD);
            }else if(mData.mImage.startsWith("http")) {
                Picasso.get().load(mData.mImage).placeholder(R.drawable.ic_launcher).into(holder.mImage);
            }else if(mData.mImage.startsWith("android_")) {
                // For example "android_ic_menu_share" becomes "ic_menu_share"; only four names are
                // mapped to platform drawables, and any other name gets the launcher icon.
                String systemName = mData.mImage.replace("android_", "");
                if(systemName.equals("ic_menu_crop")) {
                    Picasso.get().load(android.R.drawable.ic_menu_crop).placeholder(R.drawable.ic_launcher).into(holder.mImage);
                }else if(systemName.equals("ic_menu_save")) {
                    Picasso.get().load(android.R.drawable.ic_menu_save).placeholder(R.drawable.ic_launcher).into(holder.mImage);
                }else if(systemName.equals("ic_menu_set_as")) {
                    Picasso.get().load(android.R.drawable.ic_menu_set_as).placeholder(R.drawable.ic_launcher).into(holder.mImage);
                }else if(systemName.equals("ic_menu_share")) {
                    Picasso.get().load(android.R.drawable.ic_menu_share).placeholder(R.drawable.ic_launcher).into(holder.mImage);
                }else {
                    Picasso.get().load(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(holder.mImage);
                }
            }else {
                // Any remaining string is treated as a drawable name in this app's package, e.g.
                // "ic_launcher"; getIdentifier returns 0 when no such drawable exists.
                int resID = mContext.getResources().getIdentifier(mData.mImage , "drawable", mContext.getPackageName());
                Picasso.get().load(resID).placeholder(R.drawable.ic_launcher).into(holder.mImage);
            }
        }else {
            // A null image hides the icon, so the row shows only its title.
            holder.mImage.setVisibility(View.GONE);
        }

        holder.mTitle.setText(mData.mTitle);

        return v;
    }

    /**
     * Appends one row; the image string selects the icon rule in getView, while URL and corpType
     * are only stored on the item.
     */
    public void addItem(String image, String title, String URL, int corpType) {
        SideBar_ListData addInfo = new SideBar_ListData();
        addInfo.mImage = image;

        addInfo.mTitle = title;
        addInfo.mURL = URL;
        addInfo.mCorpType = corpType;

        mListData.add(addInfo);
    }
}
