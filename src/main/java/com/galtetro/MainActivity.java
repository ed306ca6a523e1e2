package com.galtetro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galtetro.adapter.AdapterCompass;
import com.galtetro.level.Level;
import com.galtetro.receiver.AlarmReceiver;
import com.galtetro.support.LogUtils;
import com.galtetro.support.Utils;

import java.text.ParseException;

/**
 * Start screen: today's six prayer times, each row with its alarm switch, and the menu list that
 * opens the other screens. Without a stored location it hands over to ActivityLocation.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Kept so the settings screen can finish this screen on a language change.
     */
    public static Activity MainActivity;
    LinearLayout lyt_prayers;
    ListView list_menu;
    AdapterCompass adapter;
    Typeface tf1;
    /**
     * Menu screens in the order of R.array.arr_title.
     */
    Class[] screens = {Level.class, DateConverter.class, ActivitySensor.class, ActivityLocation.class, ActivitySettings.class, ActivityAbout.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity = this;

        if (Utils.getInstance(this).loadString(Utils.USER_LAT).equals("")) {
            // ActivityLocation comes back here with menu_show once a location is stored.
            startActivity(new Intent(this, ActivityLocation.class).putExtra("type", "main"));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.app_name) + "</font>"));
        tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        lyt_prayers = (LinearLayout) findViewById(R.id.lyt_prayers);
        list_menu = (ListView) findViewById(R.id.list_menu);
        adapter = new AdapterCompass(this);
        list_menu.setAdapter(adapter);
        list_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelection(position);
                list_menu.setVisibility(View.GONE);
                // Any type other than "main" makes ActivityLocation close after a pick.
                startActivity(new Intent(MainActivity.this, screens[position]).putExtra("type", "menu"));
            }
        });
        if (getIntent().getBooleanExtra("menu_show", false)) {
            list_menu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings or location may have changed while away, so the times are built again.
        if (!isFinishing()) {
            show_prayers();
        }
    }

    /**
     * Lets Utils compute today's times (it also schedules the notifications) and shows one row
     * per prayer.
     */
    public void show_prayers() {
        try {
            Utils.getInstance(this).initPrayerTimes(0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final String[] names = getResources().getStringArray(R.array.prayer_array);
        String[] times = Utils.getInstance(this).displayPrayerTimes;
        LogUtils.i("prayer times " + times.length);

        lyt_prayers.removeAllViews();
        for (int i = 0; i < names.length; i++) {
            final int id = i;
            final String time = times[i];
            View row = LayoutInflater.from(this).inflate(R.layout.item_prayer, lyt_prayers, false);
            TextView txt_name = (TextView) row.findViewById(R.id.txt_name);
            TextView txt_time = (TextView) row.findViewById(R.id.txt_time);
            Switch sw_alarm = (Switch) row.findViewById(R.id.sw_alarm);
            txt_name.setTypeface(tf1);
            txt_time.setTypeface(tf1);
            txt_name.setText(names[i]);
            txt_time.setText(time);

            // The flag is set before the listener, so showing it stores nothing.
            sw_alarm.setChecked(Utils.getInstance(this).loadString(names[i]).equals("tru"));
            sw_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Utils.getInstance(MainActivity.this).saveString(names[id], isChecked ? "tru" : "fals");
                    if (!isChecked) {
                        // Same request code and receiver as the alarm ActivityPrayerAlarm's Save set.
                        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(MainActivity.this, id,
                                new Intent(MainActivity.this, AlarmReceiver.class), 0));
                    }
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, ActivityPrayerAlarm.class)
                            .putExtra("title", names[id]).putExtra("id", id).putExtra("time", time));
                }
            });
            lyt_prayers.addView(row);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            list_menu.setVisibility(list_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        return super.onOptionsItemSelected(item);
    }
}
