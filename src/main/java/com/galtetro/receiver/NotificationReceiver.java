/*
 * Turns a broadcast carrying type, time and id extras into a status-bar notification, and can also
 * play a chosen azan clip and switch the ringer to vibrate. The clip plays through a static
 * MediaPlayer shared by every broadcast, so a new broadcast releases any player still held before
 * creating its own. One Handler schedules both the ten-second playback stop and the ringer restore
 * on the thread that received the broadcast. Tapping the notification opens MainActivity.
 */
package com.galtetro.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.galtetro.MainActivity;
import com.galtetro.R;
import com.galtetro.support.LogUtils;
import com.galtetro.support.Utils;

public class NotificationReceiver extends BroadcastReceiver {

    int id;
    String type, time;
    /**
     * Static so the delayed stop task and later broadcasts reach the same player; the stop task
     * acts on whatever player the field holds when it fires.
     */
    public static MediaPlayer mMediaPlayer;

    String[] tones = {
            "raw/azan1.mp3",
            "raw/azan2.mp3",
            "raw/azan3.mp3",
            "raw/azan4.mp3",
            "raw/azan5.mp3",
            "raw/azan6.mp3",
            "raw/azan7.mp3",
    };

    /**
     * Raw audio clips, indexed by the saved azan setting minus one.
     */
    int[] audio_file = {
            R.raw.azan1,
            R.raw.azan2,
            R.raw.azan3,
            R.raw.azan4,
            R.raw.azan5,
            R.raw.azan6,
            R.raw.azan7,
    };


    @Override
    public void onReceive(Context context, Intent intent) {

		PreferenceManager.getDefaultSharedPreferences(context);

        Bundle bundle = intent.getExtras();

        try{
            LogUtils.i(bundle.getString("type") + " NotificationReceiver " + bundle.getString("time") +" noti " + bundle.getInt("id"));

            // Unlike the alarm receiver, both type and time must be present here; if extras is
            // null the log line throws NullPointerException, which the catch at the end swallows.
            if (bundle.getString("type") != null && bundle.getString("time") != null) {

                type = bundle.getString("type");
                time = bundle.getString("time");
                id = bundle.getInt("id");

                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher);

                NotificationCompat.Builder mbuilder =
                        new NotificationCompat.Builder(context);

                // On Lollipop and later the dedicated notify_icon is the small icon; earlier
                // versions fall back to the launcher icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    mbuilder.setSmallIcon(R.drawable.notify_icon)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setLargeIcon(largeIcon)
                            .setContentText(type + " " + time)
                            .setAutoCancel(true);
                } else {
                    mbuilder.setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setAutoCancel(true)
                            .setContentText(type + " " + time);
                }

                // The stored azan setting is one-based, and empty or zero means no sound; for
                // example "3" gives azan_pos 2 and plays R.raw.azan3.
                String selected_azan = Utils.getInstance(context).loadString("azan");

                if (!selected_azan.equals("") && Integer.parseInt(selected_azan) > 0) {
                    int azan_pos = Integer.parseInt(selected_azan) - 1;
                    // Releases a player left from an earlier broadcast before the static reference
                    // is replaced, so its resources are freed.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    mMediaPlayer = MediaPlayer.create(context, audio_file[azan_pos]);
                    mMediaPlayer.start();
                }

                // stop the azan playback after 10 seconds
                Handler myHandler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        LogUtils.i(" handler ");
                        // Playback may already have finished or never started, so the player is
                        // checked before stopping; it is released either way.
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying())
                                mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }

                    }
                };
                // The same 10000 ms delay is used for the ringer restore below, so the sound and
                // vibrate mode end together.
                myHandler.postDelayed(r, 10000);

                final AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                if(Utils.getInstance(context).getBoolean(Utils.IS_VIBRATE)){
                    // Switches the device ringer mode itself, and back to the user's mode when
                    // the azan stops.
                    final int ringerMode = audiomanager.getRingerMode();
                    audiomanager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    myHandler.postDelayed(new Runnable() {
                        public void run() {
                            audiomanager.setRingerMode(ringerMode);
                        }
                    }, 10000);
                }

                Intent resultIntent = new Intent(context, MainActivity.class);

                // The current time cast to int is the request code, giving each notification its
                // own PendingIntent rather than reusing an earlier one; FLAG_ONE_SHOT lets it be
                // sent once.
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                context,
                                (int)System.currentTimeMillis(),
                                resultIntent,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                        );
                mbuilder.setContentIntent(resultPendingIntent);

                // Stores a value under a key made of the type followed by "notify".
                Utils.getInstance(context).saveString(type + "notify", "fals");


                NotificationManager mNotifyMgr =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting with the broadcast's id replaces any notification already shown under
                // the same id.
                mNotifyMgr.notify(id, mbuilder.build());
            }



        }catch(NullPointerException e){}

    }
}
