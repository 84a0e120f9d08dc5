/*
 * Finds the next occurrence of a fixed hour of day and registers a daily, inexact repeating alarm
 * from that time onward. The alarm broadcasts to the mileage receiver.
 */
package com.belralix.uscan.control.manager.mileage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ServiceAlarmScheduler {

	private static int SERVICE_NOTIFICATION_TIME_HOUR = 16;
	
	/**
	 * A daily alarm for ServiceAlarmReceiver at the next SERVICE_NOTIFICATION_TIME_HOUR; scheduling
	 * again replaces it.
	 */
	public static void scheduleServiceAlarms(Context context) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, SERVICE_NOTIFICATION_TIME_HOUR);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		// If the hour has already passed today, the first alarm moves to tomorrow. For example, a
		// call at 17:30 sets the first alarm for 16:00 tomorrow, while a call at 09:00 keeps 16:00
		// today.
		if (time.before(Calendar.getInstance()))
			time.add(Calendar.DAY_OF_MONTH, 1);

		PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, ServiceAlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm);
	}
}
