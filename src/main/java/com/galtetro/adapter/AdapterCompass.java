/*
 * Fills a menu list from the arr_title string array and the image_menu typed array, pairing each
 * title with the icon at the same index in listview_item_compass rows. setSelection stores a
 * position and calls notifyDataSetChanged so the list rebuilds its rows.
 */
package com.galtetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetro.R;

/**
 * The ViewHolder lint warning is suppressed because getView inflates a fresh row on each call
 * instead of recycling convertView.
 */
@SuppressLint("ViewHolder")
public class AdapterCompass extends BaseAdapter{

    int pos=0;

    Context context;

    String []arr_title;

    TypedArray icons;

    public AdapterCompass(Context context) {
        this.context = context;
        this.arr_title = context.getResources().getStringArray(R.array.arr_title);
        this.icons = context.getResources().obtainTypedArray(R.array.image_menu);
    }

    public void setSelection(int pos)
    {
        this.pos = pos;
        notifyDataSetChanged();
    }
    public int getCount() {
       // The row count follows the title array, so image_menu should hold at least as many entries
       // for every row to get its icon.
       return arr_title.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the parent and false applies the list's layout params without attaching
        // the row; the list adds the returned view itself.
        View view =inflater.inflate(R.layout.listview_item_compass, parent, false);

        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView img_icon =(ImageView) view.findViewById(R.id.img_icon);

        img_icon.setImageResource(icons.getResourceId(position, -1));

        title.setText(arr_title[position]);

        return view;
    }
}
