/*
 * A snapshot of a connection: its state code, the task currently running, that task's int title,
 * whether the task can be cancelled, and a progress text. The two constant groups are separate
 * code sets whose values overlap; for example, 0 is both CONNECTION_STATE_NOT_ACTIVE and
 * CONNECTION_TASK_INVALID. A state code must therefore be compared only with CONNECTION_STATE_
 * constants, and a task code only with CONNECTION_TASK_ constants. Getters are public but setters
 * are package-private, so only classes in this package can change a snapshot after construction.
 */
package com.belralix.uscan.model;

public class ConnectionActivityState {
	
	public static final int CONNECTION_STATE_NOT_ACTIVE = 0;
	public static final int CONNECTION_STATE_ACTIVE_INVALID_DEVICE = 1;
	public static final int CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER = 2;
	public static final int CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE = 3;	
	public static final int CONNECTION_STATE_ACTIVE_INVALID_LEO = 4;
	public static final int CONNECTION_STATE_ACTIVE_AVAILABLE = 5;
	public static final int CONNECTION_STATE_ACTIVE_UNAVAILABLE = 6;
    public static final int CONNECTION_STATE_ACTIVE_WRONG_BRAND = 7;

    /**
     * CONNECTION_TASK_INVALID is the task code that says no valid task is active.
     */
    public static final int CONNECTION_TASK_INVALID = 0;
	public static final int CONNECTION_TASK_ESTABLISH_CONNECTION = 1;
	public static final int CONNECTION_TASK_LOADPROGRAM = 2;
	public static final int CONNECTION_TASK_QUICKCHECK = 3;
	public static final int CONNECTION_TASK_VEHICLEID = 4;
	public static final int CONNECTION_TASK_AUTOID = 5;
	public static final int CONNECTION_TASK_DISCOVER_MODULES = 6;
	public static final int CONNECTION_TASK_READ_CODES = 7;
	public static final int CONNECTION_TASK_ERASE_CODES = 8;
	public static final int CONNECTION_TASK_GLOBAL_ADDRESSES = 9;
	public static final int CONNECTION_TASK_VALIDATE_PIDS = 10;
	public static final int CONNECTION_TASK_LIVE_DATA = 11;
	public static final int CONNECTION_TASK_SET_PERMANENT_VEHICLE_ID = 12;
	public static final int CONNECTION_TASK_CALIBRATE_VSA = 13;
	
	private int mConnectionStateCode;
	private int mActiveTaskCode;
	private int mActiveTaskTitle;
	private String mProgressStatus;
	private boolean mIsActiveTaskCancelable;
	
	/**
	 * The state code, task code and title are all int, so the compiler cannot catch them passed in
	 * the wrong order. Note that the cancelable flag comes before the progress text, unlike the
	 * field order.
	 */
	public ConnectionActivityState (int connectionStateCode, int activeTaskCode, int activeTaskTitle, boolean isActiveTaskCancelable, String progressStatus) {
		mConnectionStateCode = connectionStateCode;
		mActiveTaskCode = activeTaskCode;
		mActiveTaskTitle = activeTaskTitle;
		mIsActiveTaskCancelable = isActiveTaskCancelable;
		mProgressStatus = progressStatus;			
	}
	
	public int getConnectionStateCode() {
		return mConnectionStateCode;
	}
	public int getActiveTaskCode() {
		return mActiveTaskCode;
	}
	public int getActiveTaskTitle() {
		return mActiveTaskTitle;
	}
		
	public boolean isActiveTaskCancelable() {
		return mIsActiveTaskCancelable;
	}
	public String getProgressStatus() {
		return mProgressStatus;
	}
	
	void setConnectionStateCode(int mConnectionStateCode) {
		this.mConnectionStateCode = mConnectionStateCode;
	}
	
	void setActiveTaskCode(int mActiveTaskCode) {
		this.mActiveTaskCode = mActiveTaskCode;
	}
	void setActiveTaskTitle(int activeTaskTitle) {
		this.mActiveTaskTitle = activeTaskTitle;
	}
		
	void setActiveTaskCancelable(boolean mIsActiveTaskCancelable) {
		this.mIsActiveTaskCancelable = mIsActiveTaskCancelable;
	}
	void setProgressStatus(String mProgressStatus) {
		this.mProgressStatus = mProgressStatus;
	}

}
