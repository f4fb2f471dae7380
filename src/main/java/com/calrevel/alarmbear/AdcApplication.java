/*
 * Application subclass whose startup only runs the parent's onCreate; it also exposes a public key
 * string constant.
 */
package com.calrevel.alarmbear;

import com.menue.adlibs.admob.AdmobApplication;

public class AdcApplication extends AdmobApplication {
	public static final String adMobKey = "YOUR_ADMOB_AD_UNIT_ID";
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
