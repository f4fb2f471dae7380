/*
 * When this app's own package is replaced, clears lazy state with Alarms.clearLazy. If the alarm
 * table holds at least one row, it then schedules the next alert again.
 */
package com.calrevel.alarmbear;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.calrevel.alarmbear.db.Alarms;
import com.calrevel.alarmbear.db.Alarms.AlarmColumns;

public class PackagereplaceReciver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// The data's scheme-specific part is the package name, so other apps' updates are ignored.
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)&&intent.getData().getSchemeSpecificPart().equals("com.calrevel.alarmbear"))
		{
			ContentResolver resolver = context.getContentResolver();
	        if (resolver == null) 
	        {
	            Log.e("AlarmAlert StartupReceiver", "AlarmInitReceiver: FAILURE unable to get content resolver.  Alarms inactive.");
	        } else 
	        {
	    		 Alarms.clearLazy(context);
	             Cursor cursor = resolver.query(AlarmColumns.CONTENT_URI,AlarmColumns.ALARM_QUERY_COLUMNS, null, null, "_id ASC");
	             // moveToFirst is false on an empty cursor, so an empty table schedules nothing.
	             if(cursor.moveToFirst()&&cursor.getCount()>0)
	             {
	            	 Alarms.setNextAlert(context);
	             }
	             cursor.close();
	        }
		}
	}

}
