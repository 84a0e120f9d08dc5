package com.belralix.uscan.control.manager.connection;

import android.os.Handler;
import android.os.Looper;

import com.belralix.leolibrary.common.LeoException;

/**
 * Base of every connection task runner: a Handler on the UI looper that receives the task's
 * progress and results, with the task-state calls ConnectionManager uses for state and cancel.
 */
public abstract class ConnectionHandler extends Handler {

	protected ConnectionManager connectionManager;

	public ConnectionHandler(ConnectionManager connectionManager) {
		super(Looper.getMainLooper());
		this.connectionManager = connectionManager;
	}

	public abstract boolean isActive();

	public abstract boolean cancelTask() throws LeoException;

	/** A ConnectionActivityState.CONNECTION_TASK_* value. */
	public abstract int getActiveTaskCode();

	/** The string resource naming the task. */
	public abstract int getActiveTaskResourceId();

	public abstract boolean canTaskCancel();
}
