/*
 * Holds an integration outcome as a Data record with a result state, a description, a drawable
 * type and a drawable name. Each setter here covers one outcome and fills all four together, then
 * sets the boolean result state to true. The constructor applies the NotComplete state right away,
 * so a new instance already has a localized description. The Scanning, NotComplete and Error
 * setters load their descriptions through the ActivityLogManager's context, while the other
 * setters take the description from the caller. copyToActivityLogEntry moves the four values onto
 * an entry.
 */
package com.belralix.uscan.control.manager.activitylog;

import android.content.Context;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.domaindata.BooleanAsyncResultState;
import com.belralix.uscan.model.ActivityLogEntry;

public class IntegrationAsyncResult extends BooleanAsyncResultState<IntegrationAsyncResult.Data>
{
    public IntegrationAsyncResult()
    {
        // mData must exist before setResultToNotCompleteState runs, because that setter writes
        // into it.
        super();
        mData = new Data();
        setResultToNotCompleteState();
    }

    /**
     * Scanning is the only state that uses the Animation drawable type; every other setter uses
     * Icon.
     */
    public void setResultToScanningState()
    {
        final ActivityLogManager activityLogManager = ActivityLogManager.getManager(null);
        Context context = activityLogManager.getContext();

        mData.setLogEntryResultState(ActivityLogEntry.LogEntryResultState.Scanning);
        mData.setDescription(context.getResources().getString(R.string.SID_MSG_SCANNING));
        mData.setDrawableType(ActivityLogEntry.DrawableType.Animation);
        mData.setDrawableResourceName("led_pulse");
        // Every setter here passes true, including Failed and Error, so outcomes are told apart by
        // the state stored in mData, not by this flag.
        setResultState(true);
    }

    public void setResultToNotCompleteState()
    {
        final ActivityLogManager activityLogManager = ActivityLogManager.getManager(null);
        Context context = activityLogManager.getContext();

        mData.setLogEntryResultState (ActivityLogEntry.LogEntryResultState.NotComplete);
        mData.setDescription(context.getResources().getString(R.string.SID_HEADER_NOTCOMPLETE));
        mData.setDrawableType(ActivityLogEntry.DrawableType.Icon);
        mData.setDrawableResourceName("led_grey");
        setResultState(true);
    }
    
    /**
     * The description comes from the caller instead of a string resource.
     */
    public void setResultToIncompleteState(String description)
    {
        final ActivityLogManager activityLogManager = ActivityLogManager.getManager(null);
        Context context = activityLogManager.getContext();

        mData.setLogEntryResultState(ActivityLogEntry.LogEntryResultState.Incomplete);
        mData.setDescription(description);
        mData.setDrawableType(ActivityLogEntry.DrawableType.Icon);
        mData.setDrawableResourceName("led_purple");
        setResultState(true);
    }

    public void setResultToFailedState(String description)
    {
        mData.setLogEntryResultState(ActivityLogEntry.LogEntryResultState.Failed);
        mData.setDescription(description);
        mData.setDrawableType(ActivityLogEntry.DrawableType.Icon);
        mData.setDrawableResourceName("led_red");
        setResultState(true);
    }

    public void setResultToPassedState(String description)
    {
        mData.setLogEntryResultState(ActivityLogEntry.LogEntryResultState.Passed);
        mData.setDescription(description);
        mData.setDrawableType(ActivityLogEntry.DrawableType.Icon);
        mData.setDrawableResourceName("led_green");
        setResultState(true);
    }

    /**
     * The only setter whose drawable name comes from the caller; the other setters use fixed
     * names.
     */
    public void setResultToCompleteState(String description, String drawableResourceName)
    {
        mData.setLogEntryResultState(ActivityLogEntry.LogEntryResultState.Complete);
        mData.setDescription(description);
        mData.setDrawableType(ActivityLogEntry.DrawableType.Icon);
        mData.setDrawableResourceName(drawableResourceName);
        setResultState(true);
    }

    /**
     * Uses a localized error header and a placeholder icon; DTCCodeIntegrator applies this state
     * whenever integration throws.
     */
    public void setResultToErrorState()
    {
        final ActivityLogManager activityLogManager = ActivityLogManager.getManager(null);

        Context context = activityLogManager.getContext();

        mData.setLogEntryResultState (ActivityLogEntry.LogEntryResultState.Error);
        mData.setDescription(context.getResources().getString(R.string.SID_HEADER_SCAN_ERROR));
        mData.setDrawableType(ActivityLogEntry.DrawableType.Icon);
        mData.setDrawableResourceName("placeholder_activity_log_icon");
        setResultState(true);
    }

    /**
     * Copies only the four Data fields; the boolean result state stays on this object.
     */
    public void copyToActivityLogEntry(ActivityLogEntry activityLogEntry)
    {
        activityLogEntry.setLogEntryResultState(mData.getLogEntryResultState());
        activityLogEntry.setDescription(mData.getDescription());
        activityLogEntry.setDrawableResourceName(mData.getDrawableResourceName());
        activityLogEntry.setDrawableType(mData.getDrawableType());
    }

    /**
     * These defaults match the NotComplete state except for the description, which stays empty
     * until a setter supplies localized text.
     */
    public static class Data
    {
        private ActivityLogEntry.LogEntryResultState mLogEntryResultState = ActivityLogEntry.LogEntryResultState.NotComplete;
        private String mDescription = "";
        private String mDrawableResourceName = "led_grey";
        private ActivityLogEntry.DrawableType mDrawableType = ActivityLogEntry.DrawableType.Icon;

        public void setLogEntryResultState(ActivityLogEntry.LogEntryResultState state)
        {
            mLogEntryResultState = state;
        }

        public ActivityLogEntry.LogEntryResultState getLogEntryResultState()
        {
            return mLogEntryResultState;
        }

        public void setDescription(String description)
        {
            mDescription = description;
        }

        public String getDescription()
        {
            return mDescription;
        }

        public void setDrawableResourceName(String drawableResourceName)
        {
            mDrawableResourceName = drawableResourceName;
        }

        public String getDrawableResourceName()
        {
            return mDrawableResourceName;
        }

        public void setDrawableType(ActivityLogEntry.DrawableType drawableType)
        {
            mDrawableType = drawableType;
        }

        public ActivityLogEntry.DrawableType getDrawableType()
        {
            return mDrawableType;
        }
    }
}
