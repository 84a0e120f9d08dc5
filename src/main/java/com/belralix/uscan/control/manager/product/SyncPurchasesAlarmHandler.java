package com.belralix.uscan.control.manager.product;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.model.ProductCatalog;

import java.util.GregorianCalendar;

/**
 * Broadcast receiver that runs the sync purchases workflow when its alarm
 * fires, and schedules another attempt if the sync does not succeed.
 */
public class SyncPurchasesAlarmHandler extends BroadcastReceiver {
    /**
     * The number of MINUTES (not milliseconds) used for the alarm
     */
    private static final int MINUTES_TIL_RETRY = 5;

    /**
     * Set by goAsync in onReceive and finished by SyncDelegate once the workflow reports.
     */
    private BroadcastReceiver.PendingResult mResult;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        // Get the catalog from the product manager
        ProductManager manager = ProductManager.getManager(context);
        ProductCatalog catalog = manager.getProductCatalog();

        // Now...get the workflow and execute it
        SyncPurchasesWorkflow workflow = new SyncPurchasesWorkflow(context, catalog);
        workflow.addDelegate(new SyncDelegate());
        workflow.beginWorkflow();
        // Keeps the broadcast pending until SyncDelegate calls finish.
        mResult = goAsync();
    }

    /**
     * Schedules the next alarm to be fired
     *
     * @param context The context used to reach the alarm service
     */
    public static void scheduleSyncPurchasesAlarm(Context context) {
        // OK, just take the current time and move it UP X minutes into the
        // future. This will effectively trigger another attempt after X quanta
        // of time has passed.
        Long currentTime = new GregorianCalendar().getTimeInMillis();
        // 1000 * 60 * 5 = 300,000 ms, so the retry is five minutes from now.
        currentTime = currentTime + (1000L * 60 * MINUTES_TIL_RETRY);

        // Get the alarm manager instance and schedule this thing
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT means each new schedule replaces any pending
        // retry, so at most one is outstanding.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, new Intent(context, SyncPurchasesAlarmHandler.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // RTC does not wake the device, so the retry fires at the first wake after that time.
        alarmManager.set(AlarmManager.RTC, currentTime, pendingIntent);
    }

    private class SyncDelegate implements WorkflowDelegate {
        /**
         * Failure and Error both schedule a retry, and the broadcast is finished in every case.
         */
        @Override
        public void processWorkflowResult(WorkflowResult result, Workflow sender) {
            // Schedule another attempt if the result was not positive
            if (result != WorkflowResult.Success) {
                scheduleSyncPurchasesAlarm(mContext);
            }

            mResult.finish();
        }
    }
}
