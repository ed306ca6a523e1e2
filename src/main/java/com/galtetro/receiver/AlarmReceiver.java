/*
 * Handles an alarm broadcast by reading its type and time extras, giving a short vibration when
 * the vibrate setting is on, and starting ActivityAlarm in a new task with those two extras.
 */
package com.galtetro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.galtetro.ActivityAlarm;
import com.galtetro.support.LogUtils;
import com.galtetro.support.Utils;

public class AlarmReceiver extends BroadcastReceiver {

	String type, time;

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		try{
			LogUtils.i(bundle.getString("type") + " AlarmReceiver " + bundle.getString("time") +" noti " + bundle.getInt("id"));

			// Proceeds when at least one of type or time is present; a null extras bundle throws
			// NullPointerException on the log line, which the catch swallows.
			if (!(bundle.getString("type") == null && bundle.getString("time") == null)) {

				type = bundle.getString("type");
				time = bundle.getString("time");


                if(Utils.getInstance(context).getBoolean(Utils.IS_VIBRATE)){
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(30);
                }

				Intent in = new Intent(context, ActivityAlarm.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("type", type);
				in.putExtra("time", time);
				context.startActivity(in);
			}
		}catch(NullPointerException e){
		}
	}

}
