/*
 * Holds one static PhoneListener and forwards phone state changes to it. The last setPhoneListener
 * call wins, and release clears it.
 */
package com.calrevel.alarmbear.utils;

import com.calrevel.alarmbear.PhoneListener;

public class PhoneStateUtil {
	static private PhoneListener sphoneListener;

	public static void setPhoneListener(PhoneListener sphoneListener) {
		PhoneStateUtil.sphoneListener = sphoneListener;
	}
	
	
	/**
	 * 界面View不可见时一定要在activity中释放listener
	 */
	public static void release(){
		sphoneListener = null;
	}

	public static void phoneStateChange(int phoneState) {
		// The null check turns calls made after release, or before any listener is set, into
		// no-ops.
		if(sphoneListener != null)
		sphoneListener.phoneStateChange(phoneState);
	}
}
