/*
 * Android application class whose onCreate only runs the default Application startup.
 */
package com.welvavan.taskmobilescan;

import android.app.Application;

public class UScanApplication extends Application {
	
	@Override
	public void onCreate() {		
		super.onCreate();
	}
}
