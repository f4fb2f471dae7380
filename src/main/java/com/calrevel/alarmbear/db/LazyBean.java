/*
 * Plain data holder that ties a lazy id to an alarm id and a long lazyTime. The constructor sets
 * all three, and each can be read back or replaced through its getter and setter.
 */
package com.calrevel.alarmbear.db;

public class LazyBean {
	
	private int lazyId;
	private int alarmId;
	/**
	 * The -1 default is overwritten by the only constructor, so it never survives construction.
	 */
	private long lazyTime = -1;
	
	public LazyBean( int lazyId, int alarmId, long lazyTime) {
		super();
		this.lazyId = lazyId;
		this.alarmId = alarmId;
		this.lazyTime = lazyTime;
	}

	public long getLazyTime() {
		return lazyTime;
	}


	public int getLazyId() {
		return lazyId;
	}

	public void setLazyId(int lazyId) {
		this.lazyId = lazyId;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public void setLazyTime(long lazyTime) {
		this.lazyTime = lazyTime;
	}
	
	
}
