package com.belralix.uscan.control.manager.connection;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.NotificationLaunchActivity;

/**
 * The wake lock and the ongoing "uScan is running" notification held while a VCI task runs
 * (ConnectionManager.getPowerManager()).
 */
public class ConnectionPowerManager {

	/** Service notifications use vehicle ids, which are positive. */
	private static final int NOTIFICATION_ID = -1;
	private static final String CHANNEL_ID = "connection_activity";

	private Context context;
	private NotificationManager notificationManager;
	private PowerManager.WakeLock wakeLock;

	public ConnectionPowerManager(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "uscan:connection");
		this.wakeLock.setReferenceCounted(false);
	}

	/**
	 * Shows (or replaces) the notification; tapping it opens NotificationLaunchActivity, which
	 * brings the app back. With holdWakeLock the wake lock is held until the notification is
	 * cancelled.
	 */
	public void launchConnectionActivityNotification(int titleResId, int messageResId, boolean holdWakeLock) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			this.notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, this.context.getString(titleResId), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this.context, CHANNEL_ID);
		}
		else
			builder = new Notification.Builder(this.context);
		Intent intent = new Intent(this.context, NotificationLaunchActivity.class);
		builder.setSmallIcon(R.drawable.launcher_icon).setOngoing(true)
				.setContentTitle(this.context.getString(titleResId)).setContentText(this.context.getString(messageResId))
				.setContentIntent(PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		this.notificationManager.notify(NOTIFICATION_ID, builder.build());
		if (holdWakeLock)
			this.activateWakeLock();
	}

	/** Removes the notification and lets the wake lock go. */
	public void cancelConnectionActivityNotification() {
		this.notificationManager.cancel(NOTIFICATION_ID);
		if (this.wakeLock.isHeld())
			this.wakeLock.release();
	}

	public void activateWakeLock() {
		this.wakeLock.acquire();
	}
}
