package com.galtetro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.galtetro.adapter.AboutAdapter;
import com.galtetro.support.Utils;

/**
 * Activity to display About Settings
 */
public class ActivityAbout extends AppCompatActivity {
    /**
     * Custom List adapter for about activity list
     */
    AboutAdapter adapter;
    /**
     * String for list item content text from string array
     */
    String about_text[];
    /**
     * String for list item title text from string array
     */
    String about_text_title[];
    /**
     * Array for list item icons from drawable
     */
    int about_image[];
    /**
     * list view object
     */
    ListView list_view;
    Typeface tf, tf1;
    /**
     * Text view object
     */
    TextView txt_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_about);
        // The online state is read once here and passed to banner_ad, so the ad decision uses this
        // snapshot rather than the state when the ad loads.
        boolean con = Utils.getInstance(this).isOnline();
        AdView adView = (AdView) findViewById(R.id.adMob1);
        Utils.getInstance(this).banner_ad(adView, con);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The font tag is rendered through Html.fromHtml so the title text shows white in the
        // toolbar.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.tlt_about) + "</font>"));

        Utils.getInstance(this).Analytics(getString(R.string.tlt_about));
        tf = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");
        tf1 = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");

        txt_text = (TextView) findViewById(R.id.txt_text);
        txt_text.setTypeface(tf1);
        txt_text.setText(getString( R.string.about_title));

        list_view = (ListView) findViewById(R.id.list_view);

        // Set list view content and content title values based on string array.
        // Set list view icons based on icons array.
        about_text = getResources().getStringArray(R.array.about_text);
        about_text_title = getResources().getStringArray(R.array.about_text_title);
        about_image = getResources().getIntArray(R.array.about_image);

        // Set custom adapter content to list view
        adapter = new AboutAdapter(this, about_text, about_text_title, about_image);
        // The adapter receives the content, title and icon arrays together, in that order.
        list_view.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled above just closes this screen. super is still called for every
        // item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
