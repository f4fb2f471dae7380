/*
 * Carries the thirteen values of one alarm row as a Serializable value that is filled once by the
 * constructor and then only read. AppStartTest builds it from the fields that Alarms.getAlarm
 * reports, and AlertTest reads it back from the "bean" extra of an alert intent.
 */
package com.calrevel.alarmbear.db;

import java.io.Serializable;

/**
 * One stored alarm, as Alarms.getAlarm reports it; it travels to the alert screens as an intent
 * extra.
 */
public class AlarmBean implements Serializable {
	/**
	 * Fixing the id keeps the version check that runs when the "bean" extra is deserialized from
	 * depending on a computed value.
	 */
	private static final long serialVersionUID = 1L;

	private int alarmId;
	private boolean enabled;
	private int hour;
	private int minutes;
	/**
	 * Serializing the bean requires this field's type to be Serializable as well, since it is the
	 * only field that is neither a primitive nor a String.
	 */
	private Alarms.DaysOfWeek daysOfWeek;
	private boolean vibrate;
	private boolean cartoon;
	private int lazy;
	private int ringvolume;
	private boolean silentmode;
	private int duration;
	private String message;
	private String ring;

	/**
	 * The parameters follow the order of AlarmSettings.reportAlarm, so an implementer can pass its
	 * arguments straight through.
	 */
	public AlarmBean(int alarmId, boolean enabled, int hour, int minutes,
			Alarms.DaysOfWeek daysOfWeek, boolean vibrate, boolean cartoon,
			int lazy, int ringvolume, boolean silentmode, int duration,
			String message, String ring) {
		super();
		this.alarmId = alarmId;
		this.enabled = enabled;
		this.hour = hour;
		this.minutes = minutes;
		this.daysOfWeek = daysOfWeek;
		this.vibrate = vibrate;
		this.cartoon = cartoon;
		this.lazy = lazy;
		this.ringvolume = ringvolume;
		this.silentmode = silentmode;
		this.duration = duration;
		this.message = message;
		this.ring = ring;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public int getHour() {
		return hour;
	}

	public int getMinutes() {
		return minutes;
	}

	public Alarms.DaysOfWeek getDaysOfWeek() {
		return daysOfWeek;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public boolean isCartoon() {
		return cartoon;
	}

	public int getLazy() {
		return lazy;
	}

	public int getRingvolume() {
		return ringvolume;
	}

	public boolean isSilentmode() {
		return silentmode;
	}

	public int getDuration() {
		return duration;
	}

	public String getMessage() {
		return message;
	}

	public String getRing() {
		return ring;
	}
}
