/*
 * Gives a boolean async result state whose data is an ActivityLogEntry; the errored-process task
 * returns one with only its success flag set.
 */
package com.belralix.uscan.control.manager.activitylog;

import com.belralix.uscan.control.manager.domaindata.BooleanAsyncResultState;
import com.belralix.uscan.model.ActivityLogEntry;

public class ActivityLogEntryAsyncResult extends BooleanAsyncResultState<ActivityLogEntry> {

}
