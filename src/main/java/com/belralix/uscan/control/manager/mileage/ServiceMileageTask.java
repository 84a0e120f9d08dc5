/*
 * Runs once per alarm off the main thread and advances each vehicle's odometer by its estimated
 * daily miles. It takes the vehicles from the profile domain data, or from the vehicle store when
 * that list is missing or empty, and saves each one it changes. For vehicles with reminders on, it
 * checks the first entry of every service plan group. A Due or Overdue entry that has not yet been
 * notified is marked and stored, and then a notification that opens the splash screen is posted.
 * The context from the execute call is kept in a field that the helper methods read, so they
 * depend on doInBackground having stored it first.
 */
package com.belralix.uscan.control.manager.mileage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.SplashActivity;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.ServicePlanSubDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

public class ServiceMileageTask extends AsyncTask<Context, Void, Void> {

	private static final String TAG = ServiceMileageTask.class.getName();
	
	/**
	 * Assigned from the first execute argument in doInBackground. processMileage and
	 * showNotification read it afterwards.
	 */
	private Context mContext;
	
	@Override
	protected Void doInBackground(Context... params) {
		mContext = params[0];
		
		VehicleStore vehicleStore = VehicleStore.getVehicleStore(mContext);
		
		DomainDataManager ddm = DomainDataManager.getDomainDataManager(mContext);
		VehicleProfileDataDomain vehicleDataDomain = (VehicleProfileDataDomain) ddm.getDataDomain("VehicleProfileDataDomain");
		ServicePlanSubDomain servicePlanSubDomain = (ServicePlanSubDomain) vehicleDataDomain.getSubDomain("ServicePlanDataDomain");
		VehicleProfileDataDomain.Data vehicleData = (VehicleProfileDataDomain.Data) vehicleDataDomain.getData();
		
		// Before the profile domain's first load (an alarm in a process the user did not start)
		// there is no domain data.
		List<Vehicle> vehicles = vehicleData == null ? null : vehicleData.getAvailableVehicles();
		
		// An empty domain list is handled the same way as a missing one.
		if (vehicles == null || vehicles.size() == 0) {
			vehicles = vehicleStore.getAllVehicles();
		}

		for (Vehicle v : vehicles) {
			// A vehicle is processed and saved only when both its average miles and its odometer
			// are positive. Any other vehicle is left untouched.
			if (v.getAverageMiles() > 0 && v.getMileage() > 0) {
				processMileage(vehicleStore, servicePlanSubDomain, v);
				// Persists the new mileage. The notified flags are stored separately, entry by
				// entry, inside processMileage.
				vehicleStore.updateVehicle(v);
			}
		}
		
		return null;
	}
	
	private void processMileage(VehicleStore vehicleStore, ServicePlanSubDomain servicePlanSubDomain, Vehicle vehicle) {
		// If the estimate is a floating-point value, the cast drops its fraction. For example,
		// 37.9 adds 37 miles.
		int miles = (int) servicePlanSubDomain.getMilesDrivenPerDay(vehicle);
		vehicle.setMileage(vehicle.getMileage() + miles);
		Log.i(TAG, "Odometer added " + miles + " to " + vehicle.getMileage());

		if (vehicle.getReminders()) {
			List<ServicePlanGroup> items = servicePlanSubDomain.getServicePlan(mContext, vehicle);
			for (ServicePlanGroup group : items) {
				// Only the first entry of a group decides whether a notification is posted. Each
				// group must therefore hold at least one entry.
				ServicePlanEntry first = group.get(0);
				if (first.getStatus() == ServicePlanEntry.Status.Due || first.getStatus() == ServicePlanEntry.Status.Overdue) {
					// The flag is set and stored before the notification is shown. Later daily
					// runs then skip this entry for as long as it stays Due or Overdue.
					if (first.getNotified() != true) {
						first.setNotified(true);
						vehicleStore.updateEntry(first);
						
						showNotification(vehicle, group);
					}
				}
			}
		}
	}
	
	private void showNotification(Vehicle vehicle, ServicePlanGroup group) {
		String description = mContext.getString(group.getDescription()) + " " + StringUtils.formatServiceNextDueText(mContext, group);

		// A defaults value of -1 turns on every default effect. With auto-cancel set, tapping the
		// notification removes it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
			.setDefaults(-1).setAutoCancel(true)
			.setSmallIcon(com.belralix.uscan.R.drawable.launcher_icon)
			.setContentTitle(mContext.getResources().getString(R.string.app_name))
			.setContentText(description);
		
		Intent intent = new Intent(mContext, SplashActivity.class);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		// The parent stack declared for SplashActivity is placed under it, so back navigation from
		// the opened screen follows that stack.
		stackBuilder.addParentStack(SplashActivity.class);
		stackBuilder.addNextIntent(intent);
		// Every notification uses request code 0 and FLAG_UPDATE_CURRENT, so they all share one
		// PendingIntent. Android 12 and later require a mutability flag.
		PendingIntent resultIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(resultIntent);

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		// The ID comes from the group's first entry, so each group gets its own notification. A
		// repeat for the same entry replaces the earlier one.
		notificationManager.notify(group.get(0).getID(), builder.build());
	}
}
