/*
 * Reacts to any broadcast it receives, whatever the intent's action, by rebuilding the service
 * alarms through ServiceAlarmScheduler with the receiver's context.
 */
package com.belralix.uscan.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belralix.uscan.control.manager.mileage.ServiceAlarmScheduler;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//re-create maintenance alarms
		ServiceAlarmScheduler.scheduleServiceAlarms(context);
	}
}
