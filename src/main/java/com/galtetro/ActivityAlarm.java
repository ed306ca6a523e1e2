package com.galtetro;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtetro.support.LogUtils;
import com.galtetro.support.Utils;

/**
 * Opened by AlarmReceiver with extras type (the prayer's name) and time. Shows both and plays the
 * sound saved for that prayer until Stop is pressed or the screen is closed.
 */
public class ActivityAlarm extends AppCompatActivity {

    MediaPlayer mMediaPlayer;
    Typeface tf1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.app_name) + "</font>"));
        tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        String type = getIntent().getStringExtra("type");
        TextView txt_prayer = (TextView) findViewById(R.id.txt_prayer);
        TextView txt_time = (TextView) findViewById(R.id.txt_time);
        Button btn_stop = (Button) findViewById(R.id.btn_stop);
        txt_prayer.setTypeface(tf1);
        txt_time.setTypeface(tf1);
        btn_stop.setTypeface(tf1);
        txt_prayer.setText(type);
        txt_time.setText(getIntent().getStringExtra("time"));

        // ActivityPrayerAlarm's Save stores an android.resource URI under this key.
        String alarm_path = Utils.getInstance(this).loadString(type + "alarmnotify");
        LogUtils.i("alarm sound " + alarm_path);
        // create gives null when the URI names no sound, e.g. before any sound was chosen.
        mMediaPlayer = MediaPlayer.create(this, Uri.parse(alarm_path));
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }

        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop_alarm();
                finish();
            }
        });
    }

    /**
     * Called by Stop and when the screen goes away, so the sound never outlives the screen.
     */
    public void stop_alarm() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        stop_alarm();
        super.onDestroy();
    }
}
