/*
 * Shows a Gregorian calendar picker. When a day is picked, it converts that day to the Hijri
 * calendar with HijriCalendar, writes both dates into static TextViews held by DateConverter and
 * closes itself. Those static fields must be set before a date is picked, or the writes throw
 * NullPointerException. onCreate sets up the ad banner, the toolbar and the date listener, and
 * onDateSelected does all of the conversion and output.
 */
package com.galtetro.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.galtetro.DateConverter;
import com.galtetro.HijriCalendar;
import com.galtetro.R;
import com.galtetro.support.LogUtils;
import com.galtetro.support.Utils;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

public class SimpleCalendarGregorFragment extends AppCompatActivity implements OnDateSelectedListener {
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_basic_gre);

        // Connectivity is read once at creation and passed to banner_ad along with the banner
        // view.
        boolean con= Utils.getInstance(this).isOnline();
        AdView adView = (AdView) findViewById(R.id.adMob1);
        Utils.getInstance(this).banner_ad(adView,con);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is coloured white through an HTML font tag parsed by Html.fromHtml.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">"+getString(R.string.gre_cal)+"</font>"));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.calendar_View).setVisibility(View.VISIBLE);
        textView = (TextView) findViewById(R.id.textView);
        MaterialCalendarView widget = (MaterialCalendarView) findViewById(R.id.calendar_View);
        // Taps on a day are routed to onDateSelected below.
        widget.setOnDateChangedListener(this);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // The local label reads as the short month name, the day, a comma and the year, in the
        // device locale.
        textView.setText(date.getCalendar().getDisplayName(Calendar.MONTH, Calendar.SHORT,
                Locale.getDefault())+" "+date.getCalendar().get(Calendar.DAY_OF_MONTH)+", "+
                date.getYear());

        ISOChronology.getInstanceUTC();
        IslamicChronology.getInstanceUTC();
        Resources resource =getResources();
        String[] monthsh = resource.getStringArray(R.array.monthsh);
        String[] months = resource.getStringArray(R.array.months);

        // Calendar.MONTH is zero-based, so 1 is added to pass a 1-based month; the day is passed
        // as is.
        HijriCalendar hijriCalendar= new HijriCalendar(date.getYear(), date.getCalendar().get(Calendar.MONTH)+1,date.getCalendar().get(Calendar.DAY_OF_MONTH));
        int hijri_year = hijriCalendar.getHijriYear();
        int hijri_month = hijriCalendar.getHijriMonth();
        int hijri_day = hijriCalendar.getHijriDay();

        // monthsh is indexed directly by the month HijriCalendar returns, without the shift
        // applied to the Gregorian month.
        LogUtils.i(" date "+hijri_day+"/"+monthsh[hijri_month]+"/"+ hijri_year+" month "+months[2]+" 2");

        // Both detail strings read year, month and day joined by ", ", so year Y, month M and day
        // D become "Y, M, D". The Gregorian one adds 1 to the zero-based month so that both sides
        // use 1-based months.
        String hijriday=hijri_year+", "+ hijri_month+", "+hijri_day;
        DateConverter.txt_hijr_detail.setText(getString(R.string.lbl_islamic,hijriday));
        String gregorianday=date.getYear()+", "+( date.getCalendar().get(Calendar.MONTH)+1)+", "+date.getCalendar().get(Calendar.DAY_OF_MONTH);
        DateConverter.txt_gre_detail.setText(getString(R.string.lbl_western,gregorianday));
        DateConverter.txt_gre_title.setText(date.getCalendar().getDisplayName(Calendar.MONTH, Calendar.LONG,
                Locale.getDefault()));
        DateConverter.txt_hijr_title.setText(monthsh[hijri_month]);
        // Day and year are separated by a newline so that each shows on its own line.
        DateConverter.txt_gre_date.setText((date.getCalendar().get(Calendar.DAY_OF_MONTH))+"\n"+ date.getCalendar().get(Calendar.YEAR));
        DateConverter.txt_hijr_date.setText(hijri_day+"\n"+hijri_year);

        // The picker closes right after the views are updated, so one tap both selects a date and
        // returns.
        this.finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen without touching the DateConverter views.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
