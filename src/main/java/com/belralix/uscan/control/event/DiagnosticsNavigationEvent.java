/*
 * Routes diagnostics navigation broadcasts to one listener through a single static receiver shared
 * across the process. registerReceiver subscribes that receiver to the two navigation actions, and
 * setListener attaches the listener. An intent arriving while no listener is attached is held and
 * handed over on the next setListener call. unRegisterReceiver detaches the same instance, so
 * register and unregister calls must be paired.
 */
package com.belralix.uscan.control.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belralix.uscan.control.interfaces.FragmentBroadcastListener;

public class DiagnosticsNavigationEvent
{
    public enum DesiredDestination
    {
        Root,
        General,
        ReadCodes,
        EraseCodes,
        ModuleLookup,
        SingleCode,
        QuickCheck,
        IMMonitors,
        Custom,
        FutureFunctionality,
        CodeLookup,
        DataStream
    }

    public static final String NAVIGATE_BY_SELECTED_ITEM = "NAVIGATE_BY_SELECTED_ITEM";
    public static final String CLEAR_NAVIGATE_BY_SELECTED_ITEM = "CLEAR_NAVIGATE_BY_SELECTED_ITEM";
    public static final String KEY_SELECTED_DIAGNOSTIC_ITEM = "KEY_SELECTED_DIAGNOSTIC_ITEM";
    public static final String KEY_CODE_LOOKUP_ACCESS = "KEY_CODE_LOOKUP_ACCESS";
    public static final String KEY_MODULE_ALLOWS_ERASE = "KEY_MODULE_ALLOWS_ERASE";
    public static final String KEY_SELECTED_ACTIVITY_LOG_ENTRY = "KEY_SELECTED_ACTIVITY_LOG_ENTRY";

    private static class DiagnosticsFragmentBroadcastReceiver extends BroadcastReceiver
    {
        private FragmentBroadcastListener mBroadcastListener;
        /**
         * Only the latest undelivered intent is kept; a second arrival before a listener exists
         * replaces the first.
         */
        private Intent mOutstandingBroadcast;

        public void setOutstandingBroadcast(Intent mOutstandingBroadcast)
        {
            this.mOutstandingBroadcast = mOutstandingBroadcast;
        }

        public void setBroadcastListner(FragmentBroadcastListener listener)
        {
            this.mBroadcastListener = listener;

            // The held intent goes to processOutstandingIntent rather than processIntent. It is
            // then cleared, so it is replayed at most once.
            if (this.mOutstandingBroadcast != null)
            {
                this.mBroadcastListener.processOutstandingIntent(this.mOutstandingBroadcast);
                this.mOutstandingBroadcast = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (this.mBroadcastListener != null)
            {
                this.mBroadcastListener.processIntent(intent);
            }
            else
            {
                setOutstandingBroadcast(intent);
            }
        }
    }

    /**
     * This instance is created once when the class loads. Every register, unregister and
     * setListener call acts on it, so at most one listener is active at a time.
     */
    private static DiagnosticsFragmentBroadcastReceiver oReceiver = new DiagnosticsFragmentBroadcastReceiver();

    public static void registerReceiver(Context context)
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NAVIGATE_BY_SELECTED_ITEM);
        intentFilter.addAction(CLEAR_NAVIGATE_BY_SELECTED_ITEM);
        context.registerReceiver(oReceiver, intentFilter);
    }

    public static void unRegisterReceiver(Context context)
    {
        // Android throws IllegalArgumentException if this receiver is not currently registered
        // with the context.
        context.unregisterReceiver(oReceiver);
    }

    public static void setListener(FragmentBroadcastListener fragmentBroadcastListener)
    {
        oReceiver.setBroadcastListner(fragmentBroadcastListener);
    }
}
