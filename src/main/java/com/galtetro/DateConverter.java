/*
 * Shows today's date side by side in the Gregorian and Hijri calendars. onCreate reads the
 * device's current date, converts it through HijriCalendar, and fills a title, a day-and-year view
 * and a detail line for each side. Tapping either side starts the matching picker screen.
 */
package com.galtetro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galtetro.fragment.SimpleCalendarGregorFragment;
import com.galtetro.fragment.SimpleCalendarHijiriFragment;
import com.galtetro.support.LogUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows today in the Gregorian and Hijri calendars. Each side opens its picker, which writes the
 * picked day and its converted date into these static views and closes.
 */
public class DateConverter extends AppCompatActivity {

    /**
     * These are static so the picker screens can write to them without a reference to this
     * activity. Each onCreate points them at the newest instance's views.
     */
    public static TextView txt_gre_title, txt_gre_date, txt_gre_detail;
    public static TextView txt_hijr_title, txt_hijr_date, txt_hijr_detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_converter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.date_converter_title) + "</font>"));

        txt_gre_title = (TextView) findViewById(R.id.txt_gre_title);
        txt_gre_date = (TextView) findViewById(R.id.txt_gre_date);
        txt_gre_detail = (TextView) findViewById(R.id.txt_gre_detail);
        txt_hijr_title = (TextView) findViewById(R.id.txt_hijr_title);
        txt_hijr_date = (TextView) findViewById(R.id.txt_hijr_date);
        txt_hijr_detail = (TextView) findViewById(R.id.txt_hijr_detail);

        // Today, in the same formats SimpleCalendarGregorFragment writes for a picked day.
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, while HijriCalendar takes 1 to 12, hence the +1. For
        // example, a month value of 2 here becomes 3 when passed on.
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        HijriCalendar hijriCalendar = new HijriCalendar(year, month, day);
        int hijri_year = hijriCalendar.getHijriYear();
        int hijri_month = hijriCalendar.getHijriMonth();
        int hijri_day = hijriCalendar.getHijriDay();
        // hijri_month runs 1 to 12 and is used below as the index into this array unchanged.
        String[] monthsh = getResources().getStringArray(R.array.monthsh);
        LogUtils.i(" today " + hijri_day + "/" + hijri_month + "/" + hijri_year);

        // The Gregorian month name comes from the default locale, while the Hijri month name comes
        // from the resource array above.
        txt_gre_title.setText(today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
        // The day and year share one view on two lines, so day 7 shows "7" above the year.
        txt_gre_date.setText(day + "\n" + year);
        // lbl_western is a format string that receives "year, month, day" with the month counted
        // from 1, matching the Islamic line below.
        txt_gre_detail.setText(getString(R.string.lbl_western, year + ", " + month + ", " + day));
        txt_hijr_title.setText(monthsh[hijri_month]);
        txt_hijr_date.setText(hijri_day + "\n" + hijri_year);
        txt_hijr_detail.setText(getString(R.string.lbl_islamic, hijri_year + ", " + hijri_month + ", " + hijri_day));

        findViewById(R.id.lyt_gre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started with startActivity rather than for a result, because it
                // reports back by writing straight into the static views.
                startActivity(new Intent(DateConverter.this, SimpleCalendarGregorFragment.class));
            }
        });
        findViewById(R.id.lyt_hijr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DateConverter.this, SimpleCalendarHijiriFragment.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes, which returns to whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
