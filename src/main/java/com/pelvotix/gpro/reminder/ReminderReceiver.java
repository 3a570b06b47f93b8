/*
 * Posts the reminder notification for any broadcast delivered here, using the reminder title and
 * content strings and the launcher icon. Tapping the notification opens LoadingActivity. onReceive
 * does not read the intent, so every broadcast produces the same notification.
 */
package com.pelvotix.gpro.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.LoadingActivity;

public class ReminderReceiver extends BroadcastReceiver
{
	private static final String TAG = "4GXReminderReceiver";
	private static final boolean D = true;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(D)
			Log.d(TAG, "Send Notification " + context.toString());
		
		ReminderNotification notification = new ReminderNotification(context);
		notification.showNotification(//
				context.getString(R.string.reminder_title), //
				context.getString(R.string.reminder_content),//
				R.drawable.ic_launcher,//
				LoadingActivity.class);
	}

}
