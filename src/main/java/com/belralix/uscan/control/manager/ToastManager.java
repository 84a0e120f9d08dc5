package com.belralix.uscan.control.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * This class becomes a simple "wrapper" around the Toast class. It creates
 * a single instance for access so that UI components do not need to implement this
 * class. It's "singletonism" is largely a matter of convenience.
 */
public class ToastManager {
	//
	// Static Fields
	//
	private static ToastManager sSingletonManager;

	// Getter for accessing the singleton
	public static synchronized ToastManager getManager(Context oContext) {
		if (sSingletonManager == null) {
			// The application context is kept so the singleton holds no Activity.
			sSingletonManager = new ToastManager(oContext.getApplicationContext());
		}

		return sSingletonManager;
	}

	//
	// Member Fields
	//
	private Handler mMainHandler;
	private Context mApplicationContext;

	// Private constructor
	private ToastManager(Context oContext) {
		this.mApplicationContext = oContext;

		// Bound to the main looper, so displayTextToast may be called from any thread and the
		// toast still shows on the UI thread.
		this.mMainHandler =  new Handler(Looper.getMainLooper());
	}

	//
	// Public Api
	//
	/**
	 * Queues a simple string toast to be displayed (on the main thread of course)
	 */
	public void displayTextToast(String message){
		this.mMainHandler.post(new ToastRunnable(message));
	}


	/**
	 * Runnable which is used to display a Toast onto the
	 * screen. It's got one parameter (the string to be displayed) which is set in the constructor.
	 */
	private class ToastRunnable implements Runnable {
		private String message;

		public ToastRunnable(String message) {
			this.message = message;
		}

		@Override
		public void run() {
			// Skipped if getApplicationContext returned null.
			if(ToastManager.this.mApplicationContext != null){
				Toast.makeText(ToastManager.this.mApplicationContext, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
