package com.pelvotix.gpro.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Posts a single notification that opens the given activity in a new task when tapped.
 */
public class ReminderNotification
{
	private static final String TAG = "4GXReminderNotification";
	private static final boolean D = true;

	private Context mContext;
	
	public ReminderNotification(Context context)
	{
		mContext = context;
	}
	
	public void showNotification(String title, String text, int resIcon, Class<?> cls)
	{
		// Get the notification manager system service.
		NotificationManager notifyManager = (NotificationManager) //
				mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Set up pending intent for clicking the notification.
		Intent notifyIntent = new Intent(mContext, cls);
		// Needed because the intent may start from a non-activity context, such as a broadcast
		// receiver.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent appIntent = PendingIntent.getActivity(mContext, 0, notifyIntent, 0);
	    
		// Build a notification
		Notification.Builder builder = new Notification.Builder(mContext);
		// Set notification text and icon
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setSmallIcon(resIcon);
		builder.setContentIntent(appIntent);
		
		// Use the default notification sound
		Notification notification = builder.getNotification();
		// Replaces all defaults with sound only, so no default vibration or lights.
		notification.defaults = Notification.DEFAULT_SOUND;
		
		// Send the notification
		// No ID use zero
		notifyManager.notify(0, notification);
	}
}
