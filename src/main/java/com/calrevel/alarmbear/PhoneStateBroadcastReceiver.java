/*
 * On each broadcast, reads the current call state from TelephonyManager. It forwards RINGING or
 * IDLE to PhoneStateUtil.phoneStateChange, and any other state such as off-hook is ignored.
 */
package com.calrevel.alarmbear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calrevel.alarmbear.utils.PhoneStateUtil;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{

		TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The state is read again for the idle branch, so the two checks can see different values.
		if(telephonyService.getCallState()==TelephonyManager.CALL_STATE_RINGING)
		{
			Log.i("AlarmClock", "calling");
			PhoneStateUtil.phoneStateChange(TelephonyManager.CALL_STATE_RINGING);
		}
		else if (telephonyService.getCallState()==TelephonyManager.CALL_STATE_IDLE)
		{
            Log.i("AlarmClock", "call idle");
            PhoneStateUtil.phoneStateChange(TelephonyManager.CALL_STATE_IDLE);
		}
	}
}
