/*
 * Mutable holder for ring settings: a ring string, an int volume, a long duration and two boolean
 * flags. There is no constructor logic, so each field keeps its Java default (null, 0 or false)
 * until its setter runs.
 */
package com.calrevel.alarmbear.db;

public class RingdefaultBean {
	
	private   String ring;
	private	  int ringvolume;
	private   long durationtime;
	private   boolean silentmodel;
	
	public int getRingvolume() {
		return ringvolume;
	}

	public void setRingvolume(int ringvolume) {
		this.ringvolume = ringvolume;
	}

	public String getRing() {
		return ring;
	}

	public void setRing(String ring) {
		this.ring = ring;
	}

	public boolean isShockmodel() {
		return shockmodel;
	}

	public void setShockmodel(boolean shockmodel) {
		this.shockmodel = shockmodel;
	}

	/**
	 * Declared after its accessors; field order does not matter in Java, so isShockmodel and
	 * setShockmodel still use this field.
	 */
	private boolean shockmodel;
	
	

	public boolean isSilentmodel() {
		return silentmodel;
	}

	public void setSilentmodel(boolean silentmodel) {
		this.silentmodel = silentmodel;
	}	
	
	public long getDurationtime() {
		return durationtime;
	}

	public void setDurationtime(long durationtime) {
		this.durationtime = durationtime;
	}	
}
