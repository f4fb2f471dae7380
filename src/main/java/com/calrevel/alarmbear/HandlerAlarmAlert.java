/*
 * Entry screen for a firing alarm. It takes the wake lock and looks up the alarm named by the
 * alarm_id extra. The row is then handed to one of two alert screens before this activity closes.
 */
package com.calrevel.alarmbear;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrevel.alarmbear.db.AlarmBean;
import com.calrevel.alarmbear.db.Alarms;
import com.calrevel.alarmbear.db.Alarms.AlarmSettings;
import com.calrevel.alarmbear.db.Alarms.DaysOfWeek;

public class HandlerAlarmAlert extends Activity implements AlarmSettings{
	private int alarmId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AlarmAlertWakeLock.acquire(this);
		Intent intent = getIntent();
		// A missing extra gives -1.
		alarmId = intent.getIntExtra("alarm_id", -1);
		// getAlarm is expected to call reportAlarm back with the row; if it returns false, this
		// activity lets the wake lock go and closes at once.
		if(!Alarms.getAlarm(getContentResolver(), this, alarmId))
		{
			AlarmAlertWakeLock.release();
			finish();
		}
	}

	@Override
	public void reportAlarm(int idx, boolean enabled, int hour, int minutes,
			DaysOfWeek daysOfWeek, boolean vibrate, boolean cartoon, int lazy,
			int ringvolume, boolean silentmodel, int durationtime,
			String message, String alert) {
		// All row fields are packed into one bean. cartoon picks AlarmAlert, otherwise
		// AlarmAlertNormal gets the bean.
		AlarmBean bean = new AlarmBean(idx, enabled, hour, minutes, daysOfWeek, vibrate, cartoon, lazy, ringvolume, silentmodel, durationtime, message, alert);
		if(cartoon)
		{
			Intent to = new Intent(this,AlarmAlert.class);
			// NEW_TASK is added before the alert screen starts, and this screen finishes right
			// after.
			to.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			to.putExtra("bean", bean);
			startActivity(to);
		}
		else
		{
			Intent to = new Intent(this,AlarmAlertNormal.class);
			to.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			to.putExtra("bean", bean);
			startActivity(to);
		}
		finish();
	}
}
