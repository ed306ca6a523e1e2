/*
 * Shows a Hijri calendar picker. It converts the picked day to Gregorian with
 * GregorianCalendar.islToChr, shifts the result's day and month down by one, and rolls the date
 * back a month when the day reaches zero. It then writes both dates into DateConverter's static
 * TextViews and closes itself. Those static fields must be set before a date is picked. onCreate
 * sets up the ad banner, the toolbar and the listener, and onDateSelected does the rest.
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

import com.github.tornero.materialhijricalendarview.CalendarDay;
import com.github.tornero.materialhijricalendarview.MaterialHijriCalendarView;
import com.github.tornero.materialhijricalendarview.OnDateSelectedListener;
import com.google.android.gms.ads.AdView;
import com.galtetro.DateConverter;
import com.galtetro.R;
import com.galtetro.support.GregorianCalendar;
import com.galtetro.support.LogUtils;
import com.galtetro.support.Utils;

import java.util.Calendar;
import java.util.Locale;

public class SimpleCalendarHijiriFragment extends AppCompatActivity implements OnDateSelectedListener {

    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_basic);

        boolean con= Utils.getInstance(this).isOnline();
        AdView adView = (AdView) findViewById(R.id.adMob1);
        Utils.getInstance(this).banner_ad(adView,con);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">"+getString(R.string.hijri_cal)+"</font>"));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textView = (TextView) findViewById(R.id.textView);
        findViewById(R.id.calendarView).setVisibility(View.VISIBLE);
        MaterialHijriCalendarView widget = (MaterialHijriCalendarView) findViewById(R.id.calendarView);
        // Day taps are routed to onDateSelected below.
        widget.setOnDateChangedListener(this);
    }

    @Override
    public void onDateSelected(@NonNull MaterialHijriCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        textView.setText(date.getCalendar().getDisplayName(Calendar.MONTH, Calendar.SHORT,
                Locale.getDefault())+" "+date.getCalendar().get(Calendar.DAY_OF_MONTH)+", "+
                date.getYear());

        Resources resource = getResources();
        String[] months = resource.getStringArray(R.array.months);

        int mili_year,mili_month,mili_day;
        GregorianCalendar g = new GregorianCalendar();

        // islToChr receives the Hijri year, a 1-based month (Calendar.MONTH plus 1), the day and a
        // fourth argument of 0. The result is read as day at index 0, month at index 1 and year at
        // index 2.
        int[] res = g.islToChr(date.getYear(), date.getCalendar().get(Calendar.MONTH)+1,date.getCalendar().get(Calendar.DAY_OF_MONTH),0);


        mili_year=res[2];
        // The month becomes zero-based so that it can index months and match the Calendar
        // constants; the day is reduced by 1.
        mili_month=res[1]-1;
        mili_day=res[0]-1;

        LogUtils.i(date.getCalendar().get(Calendar.DAY_OF_MONTH)+" date "+mili_day+"/"+months[mili_month]+"/"+mili_year+" mili_month "+mili_month+" "+(date.getCalendar().get(Calendar.MONTH)+1));

        // the day was shifted back by one: roll over to the last day of the previous month
        if(mili_day==0){

            // The year is checked before the month changes, because the test needs the original
            // January value to move back into the previous year's December.
            if(mili_month==Calendar.JANUARY){mili_year--;}

            if(mili_month==Calendar.JANUARY){mili_month=Calendar.DECEMBER;}else {mili_month--;}

            // Day 0 becomes the last day of the previous month.
            if(mili_day==0){mili_day=new java.util.GregorianCalendar(mili_year, mili_month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);}
        }

        // Adding 1 restores a 1-based month for display.
        String gregorianday=mili_year+", "+( mili_month+1)+", "+mili_day;
        DateConverter.txt_gre_detail.setText(getString(R.string.lbl_western,gregorianday));

        String hijriday=date.getYear()+", "+(date.getCalendar().get(Calendar.MONTH)+1)+", "+date.getCalendar().get(Calendar.DAY_OF_MONTH);
        DateConverter.txt_hijr_detail.setText(getString(R.string.lbl_islamic,hijriday));
        // The Hijri side is taken straight from the picked date, with no conversion.
        DateConverter.txt_hijr_title.setText(date.getCalendar().getDisplayName(Calendar.MONTH, Calendar.LONG,Locale.getDefault()));

        // months is indexed by the zero-based mili_month, so it needs twelve entries starting at
        // January.
        DateConverter.txt_gre_title.setText(months[mili_month]+" ");
        DateConverter.txt_gre_date.setText(mili_day+"\n"+mili_year);
        DateConverter.txt_hijr_date.setText((date.getCalendar().get(Calendar.DAY_OF_MONTH)+"\n"+ date.getYear()));

        // The picker closes right after the shared views are updated.
        this.finish();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes the screen without touching the DateConverter views.
        if (id == android.R.id.home) {
            finish();}
        return super.onOptionsItemSelected(item);
    }
}
