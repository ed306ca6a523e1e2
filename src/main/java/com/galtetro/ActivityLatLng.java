/*
 * Edits the stored latitude and longitude as plain strings. onCreate fills both fields from Utils,
 * and Save checks that each one parses as a double before storing it, then sets result 3 and
 * closes. If either value fails to parse, the nolocation toast is shown, nothing is written, and
 * the screen stays open.
 */
package com.galtetro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galtetro.support.LogUtils;
import com.galtetro.support.Utils;

/**
 * Opened from settings with request code 3: edits the stored latitude and longitude. Save returns
 * result code 3, on which the settings screen refreshes its summaries.
 */
public class ActivityLatLng extends AppCompatActivity {

    EditText et_lat, et_lng;
    Button btn_save;
    Typeface tf1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latlng);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.latlng_title) + "</font>"));
        tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        et_lat = (EditText) findViewById(R.id.et_lat);
        et_lng = (EditText) findViewById(R.id.et_lng);
        btn_save = (Button) findViewById(R.id.btn_save);
        et_lat.setTypeface(tf1);
        et_lng.setTypeface(tf1);
        btn_save.setTypeface(tf1);
        // Both fields start from the stored strings, so pressing Save without editing writes the
        // same values back.
        et_lat.setText(Utils.getInstance(this).loadString(Utils.USER_LAT));
        et_lng.setText(Utils.getInstance(this).loadString(Utils.USER_LNG));

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before it is stored, so " 12.5 " is saved as "12.5". An
                // empty field fails Double.parseDouble and is rejected.
                String lat = et_lat.getText().toString().trim();
                String lng = et_lng.getText().toString().trim();
                try {
                    // Both must be numbers: Utils.initPrayerTimes parses them on the main screen.
                    Double.parseDouble(lat);
                    Double.parseDouble(lng);
                } catch (NumberFormatException e) {
                    Utils.Toast(ActivityLatLng.this, getString(R.string.nolocation));
                    return;
                }
                // Both keys are written only after both values have parsed, so a bad longitude can
                // never leave a new latitude stored on its own.
                Utils.getInstance(ActivityLatLng.this).saveString(Utils.USER_LAT, lat);
                Utils.getInstance(ActivityLatLng.this).saveString(Utils.USER_LNG, lng);
                LogUtils.i(et_lat.getText() + " latlng " + et_lng.getText());
                // Result code 3 is the one SettingsFragment.onActivityResult answers with set_data.
                setResult(3);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setResult, so the caller gets RESULT_CANCELED, which is not 3.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
