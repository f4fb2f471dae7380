/*
 * Forwards every alarm broadcast to HandlerAlarmAlert as a new-task activity carrying the alarm
 * id; late or id-less broadcasts are logged, not dropped.
 */
package com.calrevel.alarmbear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    /** Alarms older than STALE_WINDOW seconds are logged as failed. */
    private final static int STALE_WINDOW = 1800;

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = System.currentTimeMillis();
        int alarmID = intent.getIntExtra("alarm_id", -1);
        long time = intent.getLongExtra("alarm_time", 0);
        // Late means more than 1800000 ms past alarm_time, e.g. 31 minutes; a missing id reads as
        // -1.
        if (now > time + STALE_WINDOW * 1000L || alarmID < 0) {
            Log.i(AlarmReceiver.class.toString(), "Alarm's time failed");
        }
        Intent i = new Intent(context, HandlerAlarmAlert.class);
        // Needed to start an activity from a receiver's non-activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("alarm_id", alarmID);
        context.startActivity(i);
    }
}
