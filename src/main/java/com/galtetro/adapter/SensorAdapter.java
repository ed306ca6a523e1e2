/*
 * Renders a list of SensorDetail objects into sensor_list rows, one field per TextView, each value
 * preceded by a bold grey label from string resources. The constructor loads two Roboto typefaces
 * from assets, and getView applies the light one to the text fields. The row count is the list's
 * size, and txt_symbol shows the first character of each sensor's title.
 */
package com.galtetro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetro.R;
import com.galtetro.model.SensorDetail;

import java.util.ArrayList;
import java.util.List;

public class SensorAdapter extends BaseAdapter{


    /**
     * These views are fields, so each getView call overwrites them; afterwards they point only at
     * the most recently built row.
     */
    TextView txt_symbol;
    ImageView img_symbol;

    /**
     * The constructor replaces this list with the caller's list, so a null argument makes getCount
     * throw NullPointerException.
     */
    List <SensorDetail> sensors=new ArrayList<>();
    Context context;

    Typeface tf,tf1;


    public SensorAdapter(Context c, List <SensorDetail> sensors) {
        context = c;
        this.sensors=sensors;
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        tf1= Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public int getCount() {
        return sensors.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated for every position; convertView is ignored.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sensor_list, null);

        TextView txt_name = (TextView)  v.findViewById(R.id.txt_name);
        TextView txt_title = (TextView)  v.findViewById(R.id.txt_title);
        TextView txt_vendor = (TextView)  v.findViewById(R.id.txt_vendor);
        TextView txt_version = (TextView)  v.findViewById(R.id.txt_version);
        TextView txt_range = (TextView)  v.findViewById(R.id.txt_range);
        TextView txt_resol = (TextView)  v.findViewById(R.id.txt_resol);
        TextView txt_power = (TextView)  v.findViewById(R.id.txt_power);
        txt_symbol = (TextView)  v.findViewById(R.id.txt_symbol);
        img_symbol = (ImageView)  v.findViewById(R.id.img_symbol);

        // Only the label sits inside the bold and font tags, with spaces after it. The sensor
        // value is appended outside the markup, and Html.fromHtml parses the whole string, so any
        // markup in a value is parsed too.
        txt_name.setText(Html.fromHtml("<b><font color=\"#FF706D6D\">"+context.getString(R.string.lbl_name)+"   </font> </b>"+sensors.get(position).getName()));
        txt_vendor.setText(Html.fromHtml("<b><font color=\"#FF706D6D\">"+context.getString(R.string.lbl_vendor)+"   </font></b>"+ sensors.get(position).getVendor()));
        txt_version.setText(Html.fromHtml("<b><font color=\"#FF706D6D\">"+context.getString(R.string.lbl_version)+"   </font></b>"+ sensors.get(position).getVersion()));
        txt_range.setText(Html.fromHtml("<b><font color=\"#FF706D6D\">"+context.getString(R.string.lbl_range)+"    </font></b>"+ sensors.get(position).getRange()));
        txt_resol.setText(Html.fromHtml("<b><font color=\"#FF706D6D\">"+context.getString(R.string.lbl_resol)+" </font> </b>"+ sensors.get(position).getResolution()));
        txt_power.setText(Html.fromHtml("<b><font color=\"#FF706D6D\">"+context.getString(R.string.lbl_power)+"    </font></b>"+ sensors.get(position).getPower()));
        // The title is set as plain text, without a label or markup.
        txt_title.setText( sensors.get(position).getTitle());

        txt_name.setTypeface(tf);
        txt_vendor.setTypeface(tf);
        txt_range.setTypeface(tf);
        txt_title.setTypeface(tf);

        txt_resol.setTypeface(tf);
        txt_power.setTypeface(tf);

        txt_symbol.setTypeface(tf);
        txt_version.setTypeface(tf);

        // substring(0, 1) takes the first character, so "Accelerometer" shows "A"; an empty title
        // throws StringIndexOutOfBoundsException.
        txt_symbol.setText( sensors.get(position).getTitle().substring(0, 1));

        return v;
    }
}
