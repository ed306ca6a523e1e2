/*
 * Binds parallel arrays of about-screen text into rows of place_item2. Each row gets a title from
 * about_text, a subtitle from about_text_title and an icon looked up by position in the
 * about_image typed array. The constructor loads that typed array and two Roboto fonts from assets
 * once, and getView reuses them for every row. Rows 3 and 4 turn their subtitle into an
 * underlined, clickable email or web link.
 */
package com.galtetro.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetro.R;

public class AboutAdapter extends BaseAdapter {
    Context context;
    String[] about_text;
    String[] about_text_title;
    int[] about_image;
    TypedArray icons;
    Typeface tf,tf1;

    public AboutAdapter(Context c, String[] about_text,String[] about_text_title,int[] about_image) {
        context = c;
        this.about_text = about_text;
        this.about_text_title = about_text_title;
        this.about_image = about_image;

        // The icons come from this resource array; the about_image parameter only sets the row
        // count.
        icons = context.getResources().obtainTypedArray(R.array.about_image);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        tf1= Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public int getCount() {
        // The count follows about_image, so about_text and about_text_title must be at least as
        // long, or getView throws ArrayIndexOutOfBoundsException.
        return about_image.length;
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
        // A new row is inflated on every call and convertView is never reused, so no state carries
        // over between rows.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.place_item2, null);

        TextView txt_title = (TextView)  v.findViewById(R.id.txt_title);
        TextView txt_address = (TextView)  v.findViewById(R.id.txt_address);
        ImageView img_icon = (ImageView)  v.findViewById(R.id.img);

        txt_title.setText(about_text[position]);
        txt_address.setText(about_text_title[position]);

        // Position 3 is linked as an email address and position 4 as a web URL. Every other row
        // keeps the plain text set above.
        if(position == 3){
            String link = about_text_title[position].trim();
            SpannableString content = new SpannableString(link);
            // The underline runs over the trimmed text, so its end is link.length().
            content.setSpan(new UnderlineSpan(), 0, link.length(), 0);
            txt_address.setText(content);
            Linkify.addLinks(txt_address, Linkify.EMAIL_ADDRESSES);
            txt_address.setLinksClickable(true);}
        else  if(position == 4){
            String link = about_text_title[position].trim();
            SpannableString content = new SpannableString(link);
            content.setSpan(new UnderlineSpan(), 0, link.length(), 0);
            txt_address.setText(content);
            Linkify.addLinks(txt_address, Linkify.WEB_URLS);
            txt_address.setLinksClickable(true);}
        else {
            txt_address.setText(about_text_title[position]);
        }

        txt_title.setTypeface(tf1);
        txt_address.setTypeface(tf);

        // getResourceId falls back to -1 when the typed array has no resource at this index.
        img_icon.setImageResource(icons.getResourceId(position, -1));

        return v;
    }
}
