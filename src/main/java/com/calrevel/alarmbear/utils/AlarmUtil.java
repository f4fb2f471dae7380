/*
 * Schedules and cancels a wake-up broadcast carrying an alarm id, through the system AlarmManager.
 */
package com.calrevel.alarmbear.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmUtil {

	public static void enableAlarm(Context context, int alarmId, long time){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
		i.setAction("com.calrevel.alarmbear.action.ALARM_ALERT");
		i.putExtra("alarm_id", alarmId);
		i.putExtra("alarm_time", time);
		// Request code is always 0 and FLAG_CANCEL_CURRENT is set. PendingIntent matching looks at
		// the action and not at the extras or flags, so each call cancels the earlier pending
		// broadcast with this action and builds a new one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP reads time as wall-clock milliseconds since the epoch and wakes the device
		// when it fires.
		am.set(AlarmManager.RTC_WAKEUP, time, sender);
	}
	
	public static void disableAlarm(Context context, int alarmId){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent();
		i.setAction("com.calrevel.alarmbear.action.ALARM_ALERT");
		i.putExtra("alarm_id", alarmId);
		// This intent matches the one enableAlarm built, because the action is the same and the
		// missing extras and flags are ignored in matching, so cancel removes that scheduled
		// broadcast.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
	}
}
