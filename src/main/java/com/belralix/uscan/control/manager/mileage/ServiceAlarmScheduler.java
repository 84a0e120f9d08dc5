package com.belralix.uscan.control.manager.mileage;

import android.content.Context;

/**
 * Static entry point for arranging service alarms; it holds no instance state.
 */
public class ServiceAlarmScheduler {

	private static int SERVICE_NOTIFICATION_TIME_HOUR = 16;
	
	public static void scheduleServiceAlarms(Context context) {
	}
}
