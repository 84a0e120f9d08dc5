package com.belralix.uscan.control.interfaces;

import android.content.Intent;

/**
 * processIntent gets broadcasts as they arrive. processOutstandingIntent gets only an intent that
 * was held back until onStart.
 */
public interface FragmentBroadcastListener {
    // Intents that are broadcast but could not be processed (because of the lifecycle of
    // the fragment) must be attempted again on onStart, if onStart can process it. The in-between
    // state which track that is the outstanding intent.

	/**
	 * Copy of Broadcast Receiver's onReceive method, to be implemented by the listener
	 */
	void processIntent(Intent intent);

    /**
     * Process a valid intent that could not be processed earlier, due to the lifecycle of the Fragment.
     */
    void processOutstandingIntent(Intent intent);
}
