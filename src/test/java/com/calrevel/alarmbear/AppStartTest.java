/*
 * Checks that the app starts from its manifest, and that an alarm written through the provider
 * reads back through Alarms.getAlarm and is scheduled by Alarms.setNextAlert at its exact minute.
 * storeAlarm is shared with AlertTest and SchedulingTest, which build their alarms through it.
 */
package com.calrevel.alarmbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.calrevel.alarmbear.db.AlarmBean;
import com.calrevel.alarmbear.db.Alarms;
import com.calrevel.alarmbear.db.Alarms.AlarmColumns;
import com.calrevel.alarmbear.db.Alarms.DaysOfWeek;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Stores an alarm as the alarm list would, through the provider; returns its id. */
	static int storeAlarm(Context context, int hour, int minutes, int days, boolean cartoon,
			int lazy, String message, String ring) {
		// Only the time, days, cartoon flag, snooze minutes, message and ring come from the
		// caller. Every alarm is stored enabled, with vibrate 0, volume 5, silent mode 1 and
		// duration 45.
		ContentValues values = new ContentValues();
		values.put(AlarmColumns.HOUR, hour);
		values.put(AlarmColumns.MINUTES, minutes);
		values.put(AlarmColumns.DAYS_OF_WEEK, days);
		values.put(AlarmColumns.ENABLED, 1);
		values.put(AlarmColumns.VIBRATE, 0);
		values.put(AlarmColumns.CARTOON, cartoon ? 1 : 0);
		values.put(AlarmColumns.LAZY, lazy);
		values.put(AlarmColumns.RINGVOLUME, 5);
		values.put(AlarmColumns.SILENTMODE, 1);
		values.put(AlarmColumns.DURATION, 45);
		values.put(AlarmColumns.MESSAGE, message);
		values.put(AlarmColumns.ALERT, ring);
		// The id is the last path segment of the URI that AlarmProvider.insert returns:
		// .../alarm/7 gives 7.
		return Integer.parseInt(context.getContentResolver()
				.insert(AlarmColumns.CONTENT_URI, values).getLastPathSegment());
	}

	@Test
	public void applicationAndLauncherStartFromTheManifest() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AdcApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher entry is ConfigActivity, and its preference screen must build
		// with the "baby_style" entry.
		assertEquals(ConfigActivity.class.getName(), launch.getComponent().getClassName());
		ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class, launch).setup().get();
		assertTrue(activity.findPreference("baby_style") != null);
	}

	@Test
	public void storedAlarmIsReadBackAndScheduled() {
		Application app = RuntimeEnvironment.getApplication();
		Calendar in = Calendar.getInstance();
		// Two hours ahead, so the alarm comes next. At 14:37:45 it stores 16:37 and expects
		// 16:37:00.000; at 23:10 it stores 01:10, and in already holds the next day's date, as
		// calculateAlarm's result does.
		in.add(Calendar.HOUR_OF_DAY, 2);
		int id = storeAlarm(app, in.get(Calendar.HOUR_OF_DAY), in.get(Calendar.MINUTE), 0, true,
				5, "wake up", "default");

		final List<AlarmBean> read = new ArrayList<AlarmBean>();
		// reportAlarm returns nothing, so the anonymous AlarmSettings hands the values out through
		// a final list that it captures.
		assertTrue(Alarms.getAlarm(app.getContentResolver(), new Alarms.AlarmSettings() {
			public void reportAlarm(int idx, boolean enabled, int hour, int minutes,
					DaysOfWeek daysOfWeek, boolean vibrate, boolean cartoon, int lazy,
					int ringvolume, boolean silentmodel, int durationtime, String message,
					String alert) {
				read.add(new AlarmBean(idx, enabled, hour, minutes, daysOfWeek, vibrate, cartoon,
						lazy, ringvolume, silentmodel, durationtime, message, alert));
			}
		}, id));
		AlarmBean bean = read.get(0);
		assertEquals(id, bean.getAlarmId());
		assertEquals("wake up", bean.getMessage());
		assertEquals(5, bean.getLazy());
		assertTrue(bean.isCartoon());

		Alarms.setNextAlert(app);
		ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		// calculateAlarm zeroes the seconds and milliseconds, so the expected time must do the
		// same.
		in.set(Calendar.SECOND, 0);
		in.set(Calendar.MILLISECOND, 0);
		assertEquals(in.getTimeInMillis(), next.getTriggerAtMs());
		// The pending intent names the alarm in its "alarm_id" extra.
		assertEquals(id, shadowOf(next.operation).getSavedIntent().getIntExtra("alarm_id", -1));
	}
}
