package com.calrevel.alarmbear;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on and the device awake while an alert is shown; one lock is shared by the
 * screens that hand the alarm on.
 */
public class AlarmAlertWakeLock {
	private static PowerManager.WakeLock sWakeLock;

	@SuppressWarnings("deprecation")
	public static synchronized void acquire(Context context) {
		// A lock already held by the screen before is kept, not taken twice.
		if (sWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The screen is switched on when the lock is taken and stays lit for a while after it is
		// released.
		sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "AlarmClock");
		sWakeLock.acquire();
	}

	public static synchronized void release() {
		if (sWakeLock != null) {
			sWakeLock.release();
			// Cleared so the next alert takes a new lock; a second release with nothing held does
			// nothing.
			sWakeLock = null;
		}
	}
}
