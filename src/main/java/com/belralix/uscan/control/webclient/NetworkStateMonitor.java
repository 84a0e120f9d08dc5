package com.belralix.uscan.control.webclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.LinkedList;

/**
 * Broadcast receiver that tracks whether the active network is connected and tells listeners only
 * when that state flips.
 */
public class NetworkStateMonitor extends BroadcastReceiver {

	//======================================
	// Private subclass(es)
	//======================================
	
	/**
	 * Contains the internal state of this component
	 */
	private class InternalState {
		//======================================
		// Private member(s)
		//======================================
		private boolean mIsConnected;
		
		//======================================
		// Public accessor(s)
		//======================================
		public boolean getIsConnected() {
			return mIsConnected;
		}
		
		public void setIsConnected(boolean isConnected) {
			mIsConnected = isConnected;
		}
		
		//======================================
		// Constructor(s)
		//======================================
		public InternalState() {
			mIsConnected = false;
		}
	}
	
	//======================================
	// Public subclass(es)
	//======================================
	
	public interface NetworkStateMonitorListener {
		//======================================
		// Public action(s)
		//======================================
		public void onConnectionStateChanged(boolean connectionState);
	}
	
	//======================================
	// Private member(s)
	//======================================
	private Context mContext;
	/**
	 * Listeners are called in the order they were added; one added twice is called twice, and
	 * remove drops only the first match.
	 */
	private LinkedList<NetworkStateMonitorListener> mNetworkStateListeners;
	private IntentFilter mConnectivityFilter;
	private InternalState mInternalState;
	
	//======================================
	// Public action(s)
	//======================================
	public void startMonitoring() {
		// Each call must be paired with one stopMonitoring, since Android throws
		// IllegalArgumentException when unregistering a receiver that is not registered.
		mContext.registerReceiver(this, mConnectivityFilter);
	}
	
	public void stopMonitoring() {
		mContext.unregisterReceiver(this);
	}
	
	public void addListener(NetworkStateMonitorListener listener) {
		mNetworkStateListeners.add(listener);
	}
	
	public void removeListener(NetworkStateMonitorListener listener) {
		mNetworkStateListeners.remove(listener);
	}
	
	public boolean getHasNetworkAccess() {
		// The flag is guarded by this lock because onReceive may change it while others read it.
		synchronized(mInternalState) {
			return mInternalState.getIsConnected();
		}
	}
	
	//======================================	
	// Private method(s)
	//======================================
	/**
	 * Sets this network access point with a new transmission state
	 * @param hasAccess
	 *		-true if access has been granted
	 *		-false otherwise
	 */
	private void setHasNetworkAccess(boolean hasAccess) {
		boolean stateChanged = false;
		
		// The compare and the set share one lock, so only the caller that actually changes the
		// value sees stateChanged.
		synchronized(mInternalState) {
			// State changed
			if(mInternalState.getIsConnected() != hasAccess) {
				stateChanged = true;
				mInternalState.setIsConnected(hasAccess);
			}
		}
		
		// Listeners run after the lock is released, and only on a real transition; repeated
		// broadcasts with the same state notify no one.
		if(stateChanged) {
			for(NetworkStateMonitorListener listener : mNetworkStateListeners) {
				listener.onConnectionStateChanged(hasAccess);
			}
		}
	}
	
	/**
	 * Queries the available network connection to see if any data packets can transmit
	 * @return
	 *		-true if current connection can transmit data
	 *		-false otherwise
	 */
	private boolean checkNetworkConnectivity() {
		// Not connected, if no reference object is present
		boolean isConnected = false;
		// Reference to the connectivity service
		ConnectivityManager conManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reference to the active connection
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// Network interface is connected
		if(networkInfo != null && networkInfo.isConnected()) {
			// A null active network means no connection.
			isConnected = true;
		}
		
		return isConnected;
	}
	
	//======================================
	// Public override(s)
	//======================================
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's extras are not read; the current state is queried again instead.
		setHasNetworkAccess(checkNetworkConnectivity());
	}
	
	//======================================
	// Constructor(s)
	//======================================
	/**
	 * Monitors the status of the phone's network access point
	 * @param context
	 *		-the context of the Activity which will manage instances of this type
	 */
	public NetworkStateMonitor(Context context) {
		// Store context fact
		mContext = context;
		mNetworkStateListeners = new LinkedList<NetworkStateMonitorListener>();
		mConnectivityFilter = new IntentFilter();
		mConnectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mInternalState = new InternalState();				
		// Seeds the flag so getHasNetworkAccess is correct before startMonitoring; no listener is
		// told about this initial value.
		mInternalState.setIsConnected( checkNetworkConnectivity() );
	}
}
