/*
 * Starts the background mileage update task each time the service alarm broadcast arrives.
 */
package com.belralix.uscan.control.manager.mileage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new ServiceMileageTask().execute(context);
	}
}
