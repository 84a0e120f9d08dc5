package com.belralix.uscan.testing;

import android.app.Activity;

import com.belralix.webstub.WebServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start (README, "Start"), not a test: UScanApplication, then the launcher, with the web
 * stand-in serving and the dongle stand-in paired. Prints the activity reached and its texts and
 * saves a screenshot. With -Daccept the licence is accepted by tapping its button.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		WebServiceStandIn web = WebServiceStandIn.start();
		try {
			Host.start(true);
			Host.launch();
			Activity reached = Host.next();
			if (Boolean.getBoolean("accept") && Host.texts().contains("Accept")) {
				Host.tap("Accept");
				reached = Host.next();
			}
			Host.settle();
			File png = new File("target/start.png");
			Host.screenshot(png);
			System.out.println("Reached: " + reached.getClass().getName());
			for (String text : Host.texts())
				System.out.println("  " + text);
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			web.stop();
		}
	}
}
