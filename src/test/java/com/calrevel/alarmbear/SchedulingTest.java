/*
 * Checks how Alarms.setNextAlert chooses among the stored alarms and their snoozes, and that the
 * package-replaced broadcast drops pending snoozes and schedules again. Alarms are stored with
 * AppStartTest.storeAlarm, and each check reads the alarm that the AlarmManager shadow would fire
 * next, along with the "alarm_id" extra of its pending intent.
 */
package com.calrevel.alarmbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calrevel.alarmbear.db.Alarms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private ScheduledAlarm scheduled() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
	}

	private int scheduledId() {
		return shadowOf(scheduled().operation).getSavedIntent().getIntExtra("alarm_id", -1);
	}

	/** Bit of Alarms.DaysOfWeek for c's day: Monday is bit 0. */
	private static int dayBit(Calendar c) {
		// This mapping matches DaysOfWeek.getNextAlarm: SUNDAY (1) gives (1+5)%7 = 6, MONDAY (2)
		// gives 0 and WEDNESDAY (4) gives bit 2, value 4.
		return 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
	}

	@Test
	public void setNextAlertHonoursTheDaysOfTheWeekAndAnEarlierSnooze() {
		Calendar at = Calendar.getInstance();
		// Ninety minutes ahead, with seconds and milliseconds zeroed as calculateAlarm does.
		at.add(Calendar.MINUTE, 90);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		Calendar twoDaysOn = (Calendar) at.clone();
		twoDaysOn.add(Calendar.DAY_OF_YEAR, 2);
		// Only the weekday two days on is set, so the alarm skips today and tomorrow.
		int id = AppStartTest.storeAlarm(app, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE),
				dayBit(twoDaysOn), true, 5, "later", "default");
		Alarms.setNextAlert(app);
		assertEquals(twoDaysOn.getTimeInMillis(), scheduled().getTriggerAtMs());

		// Setting today's bit as well makes this alarm due at "at", before the first one.
		int other = AppStartTest.storeAlarm(app, at.get(Calendar.HOUR_OF_DAY),
				at.get(Calendar.MINUTE), dayBit(at) | dayBit(twoDaysOn), true, 5, "today", "default");
		Alarms.setNextAlert(app);
		assertEquals(at.getTimeInMillis(), scheduled().getTriggerAtMs());
		assertEquals(other, scheduledId());

		// A snooze one minute ahead is earlier than both alarm times, so it wins and is scheduled
		// under its own alarm's id; setNextAlert only counts snoozes with lazytime after now.
		long snooze = System.currentTimeMillis() + 60000;
		Alarms.setLazy(app.getContentResolver(), id, snooze);
		Alarms.setNextAlert(app);
		assertEquals(snooze, scheduled().getTriggerAtMs());
		assertEquals(id, scheduledId());
	}

	@Test
	public void packageReplacedClearsSnoozesAndSchedulesAgain() {
		// Robolectric registers the manifest's receivers by their actions alone: the filter gets
		// the manifest's package scheme here, so that the intent can carry the package as Android's does.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			// Only the receiver of this type gets the scheme; the other receivers are left as they
			// are.
			if (receiver.broadcastReceiver instanceof PackagereplaceReciver) {
				receiver.intentFilter.addDataScheme("package");
			}
		}
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED,
				Uri.fromParts("package", app.getPackageName(), null));
		app.sendBroadcast(replaced);
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing stored the broadcast leaves no alarm scheduled.
		assertNull(scheduled());

		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 3);
		int id = AppStartTest.storeAlarm(app, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE),
				0, false, 5, "after update", "default");
		// This snooze, one minute ahead, would come first if it survived the broadcast.
		Alarms.setLazy(app.getContentResolver(), id, System.currentTimeMillis() + 60000);
		app.sendBroadcast(replaced);
		shadowOf(Looper.getMainLooper()).idle();
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// The alarm's own time three hours ahead is scheduled, so the broadcast dropped the
		// snooze.
		assertEquals(at.getTimeInMillis(), scheduled().getTriggerAtMs());
		assertEquals(id, scheduledId());
	}
}
