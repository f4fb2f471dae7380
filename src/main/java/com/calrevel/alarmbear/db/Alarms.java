package com.calrevel.alarmbear.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.calrevel.alarmbear.utils.AlarmUtil;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Reads and writes the stored alarms and their pending snoozes through AlarmProvider, and
 * schedules the next alert.
 */
public class Alarms {

	/**
	 * Gets the fields of a stored alarm from getAlarm.
	 */
	public interface AlarmSettings {
		/**
		 * Arguments come in this order, not the column order: enabled is second here but column 4.
		 */
		public void reportAlarm(int idx, boolean enabled, int hour, int minutes,
				DaysOfWeek daysOfWeek, boolean vibrate, boolean cartoon, int lazy,
				int ringvolume, boolean silentmodel, int durationtime,
				String message, String alert);
	}

	public static class AlarmColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.calrevel.alarmbear/alarm");
		public static final String HOUR = "hour";
		public static final String MINUTES = "minutes";
		public static final String DAYS_OF_WEEK = "daysofweek";
		public static final String ENABLED = "enabled";
		public static final String VIBRATE = "vibrate";
		public static final String CARTOON = "cartoon";
		public static final String LAZY = "lazy";
		public static final String RINGVOLUME = "ringvolume";
		public static final String SILENTMODE = "silentmode";
		public static final String DURATION = "duration";
		public static final String MESSAGE = "message";
		public static final String ALERT = "alert";

		/**
		 * getAlarm and setNextAlert read cursors by position in this array (0 _id, 1 hour, 2
		 * minutes, 3 daysofweek, 4 enabled, ...), so reordering it breaks them.
		 */
		public static final String[] ALARM_QUERY_COLUMNS = { _ID, HOUR, MINUTES,
				DAYS_OF_WEEK, ENABLED, VIBRATE, CARTOON, LAZY, RINGVOLUME,
				SILENTMODE, DURATION, MESSAGE, ALERT };
	}

	/**
	 * The snooze rows: one per alarm, with the time it comes due.
	 */
	static final Uri LAZY_URI = Uri.parse("content://com.calrevel.alarmbear/lazy");
	static final String LAZY_ALARM_ID = "alarm_id";
	static final String LAZY_TIME = "lazytime";

	/**
	 * The days an alarm repeats on: bit 0 is Monday, bit 6 Sunday; no bit set is a one-shot
	 * alarm.
	 */
	public static final class DaysOfWeek implements Serializable {
		private static final long serialVersionUID = 1L;
		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		public int getCoded() {
			return mDays;
		}

		public boolean isRepeatSet() {
			return mDays != 0;
		}

		/**
		 * Days from c's day to the next day that is set, 0 when c's own day is set or no day is.
		 */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return 0;
			}
			// Calendar gives Sunday 1 to Saturday 7; adding 5 mod 7 maps Monday (2) to 0 and
			// Sunday (1) to 6.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int dayCount = 0;
			// Example: today Monday (0) with only Wednesday (bit 2) set gives 2; if none of bits 0
			// to 6 is set the loop stops at 7.
			while (dayCount < 7 && (mDays & (1 << ((today + dayCount) % 7))) == 0) {
				dayCount++;
			}
			return dayCount;
		}
	}

	/**
	 * Reports the alarm with this id to as; false when no such alarm is stored.
	 */
	public static boolean getAlarm(ContentResolver contentResolver,
			AlarmSettings as, int alarmId) {
		Cursor cursor = contentResolver.query(AlarmColumns.CONTENT_URI,
				AlarmColumns.ALARM_QUERY_COLUMNS, AlarmColumns._ID + "=?",
				new String[] { String.valueOf(alarmId) }, null);
		boolean found = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// A boolean column is true only when it holds exactly 1.
				as.reportAlarm(cursor.getInt(0), cursor.getInt(4) == 1,
						cursor.getInt(1), cursor.getInt(2),
						new DaysOfWeek(cursor.getInt(3)), cursor.getInt(5) == 1,
						cursor.getInt(6) == 1, cursor.getInt(7), cursor.getInt(8),
						cursor.getInt(9) == 1, cursor.getInt(10),
						cursor.getString(11), cursor.getString(12));
				found = true;
			}
			cursor.close();
		}
		return found;
	}

	/**
	 * Saves the alarm with this id; with updateNextAlert the next alert is scheduled again.
	 */
	public static void setAlarm(Context context, int id, boolean enabled,
			int hour, int minutes, DaysOfWeek daysOfWeek, boolean vibrate,
			boolean cartoon, int lazy, int ringvolume, boolean silentmode,
			int duration, String message, String alert, boolean updateNextAlert) {
		ContentValues values = new ContentValues();
		values.put(AlarmColumns.ENABLED, enabled ? 1 : 0);
		values.put(AlarmColumns.HOUR, hour);
		values.put(AlarmColumns.MINUTES, minutes);
		values.put(AlarmColumns.DAYS_OF_WEEK, daysOfWeek.getCoded());
		values.put(AlarmColumns.VIBRATE, vibrate ? 1 : 0);
		values.put(AlarmColumns.CARTOON, cartoon ? 1 : 0);
		values.put(AlarmColumns.LAZY, lazy);
		values.put(AlarmColumns.RINGVOLUME, ringvolume);
		values.put(AlarmColumns.SILENTMODE, silentmode ? 1 : 0);
		values.put(AlarmColumns.DURATION, duration);
		values.put(AlarmColumns.MESSAGE, message);
		values.put(AlarmColumns.ALERT, alert);
		// Only updates; an id with no stored row writes nothing.
		context.getContentResolver().update(AlarmColumns.CONTENT_URI, values,
				AlarmColumns._ID + "=?", new String[] { String.valueOf(id) });
		if (updateNextAlert) {
			setNextAlert(context);
		}
	}

	/**
	 * Schedules the earliest of the enabled alarms and the pending snoozes, or clears the
	 * schedule when there is none.
	 */
	public static void setNextAlert(Context context) {
		ContentResolver resolver = context.getContentResolver();
		long now = System.currentTimeMillis();
		// Stays -1 when no alarm is enabled and no snooze is pending.
		int nextId = -1;
		long nextTime = Long.MAX_VALUE;
		Cursor cursor = resolver.query(AlarmColumns.CONTENT_URI,
				AlarmColumns.ALARM_QUERY_COLUMNS, AlarmColumns.ENABLED + "=1", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long time = calculateAlarm(now, cursor.getInt(1), cursor.getInt(2),
						new DaysOfWeek(cursor.getInt(3)));
				// Strict comparison: on a tie the first row read is kept, and a snooze wins only
				// when strictly earlier.
				if (time < nextTime) {
					nextTime = time;
					nextId = cursor.getInt(0);
				}
			}
			cursor.close();
		}
		cursor = resolver.query(LAZY_URI, new String[] { BaseColumns._ID,
				LAZY_ALARM_ID, LAZY_TIME }, LAZY_TIME + ">?",
				new String[] { String.valueOf(now) }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LazyBean lazy = new LazyBean(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2));
				if (lazy.getLazyTime() < nextTime) {
					nextTime = lazy.getLazyTime();
					nextId = lazy.getAlarmId();
				}
			}
			cursor.close();
		}
		if (nextId >= 0) {
			AlarmUtil.enableAlarm(context, nextId, nextTime);
		} else {
			AlarmUtil.disableAlarm(context, nextId);
		}
	}

	/**
	 * The first time after now at hour:minutes on one of the days that are set.
	 */
	private static long calculateAlarm(long now, int hour, int minutes, DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
		// The current minute counts as passed. Example: at 07:30:20 an alarm for 07:30 moves to
		// tomorrow.
		if (hour < nowHour || (hour == nowHour && minutes <= nowMinute)) {
			// The day is moved before the weekday search, so it counts from the day the alarm
			// would ring. Example: Saturday 23:00, alarm 06:00 on Monday only: c becomes Sunday
			// (6), one step to Monday (0) gives 1.
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// No day set gives 0, so a one-shot alarm rings at the next hour:minutes.
		c.add(Calendar.DAY_OF_YEAR, daysOfWeek.getNextAlarm(c));
		return c.getTimeInMillis();
	}

	/**
	 * Stores the snooze of this alarm, replacing the one it had.
	 */
	public static void setLazy(ContentResolver contentResolver, int alarmId, long time) {
		// Deleting first keeps at most one snooze row per alarm.
		contentResolver.delete(LAZY_URI, LAZY_ALARM_ID + "=?",
				new String[] { String.valueOf(alarmId) });
		ContentValues values = new ContentValues();
		values.put(LAZY_ALARM_ID, alarmId);
		values.put(LAZY_TIME, time);
		contentResolver.insert(LAZY_URI, values);
	}

	public static void clearLazy(Context context) {
		context.getContentResolver().delete(LAZY_URI, null, null);
	}

	public static void deleteLazyWithAlarmID(Context context, int alarmId) {
		context.getContentResolver().delete(LAZY_URI, LAZY_ALARM_ID + "=?",
				new String[] { String.valueOf(alarmId) });
	}
}
