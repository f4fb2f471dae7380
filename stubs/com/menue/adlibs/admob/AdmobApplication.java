/*
 * Stand-in for the ad library's application class, which is not served: a plain Application that
 * shows no ads and makes no network calls. It lets AdcApplication start under its host.
 */
package com.menue.adlibs.admob;

import android.app.Application;

public class AdmobApplication extends Application {
}
