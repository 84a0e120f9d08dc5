/*
 * Screen for choosing English or metric units. On creation it copies the stored setting into the
 * radio buttons, and on pause it writes the checked choice back. The done button only finishes the
 * activity, and leaving through onPause saves the choice.
 */
package com.belralix.uscan.control.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.SharingManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.vcicomm.utils.VCICommDebug;

import java.io.File;

public class UserPreferencesActivity extends UScanActivityBase implements View.OnClickListener {

	private RadioButton mEnglishRadio; 
	private RadioButton mMetricRadio; 
	private Button mDoneButton;
	
	private SharedPreferencesStore mPrefsStore;
	private Button mShareButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Skips building the UI when the base class has redirected to the splash screen.
		if (!isFinishing()) {
			setContentView(R.layout.activity_user_preferences);
			
			mEnglishRadio = (RadioButton)findViewById(R.id.radio_user_preferences_english);
			mMetricRadio = (RadioButton)findViewById(R.id.radio_user_preferences_metric);
			
			mDoneButton = (Button)findViewById(R.id.button_user_preferences_done);	
			mDoneButton.setOnClickListener(this);
			
			mPrefsStore = SharedPreferencesStore.getStore(this);
			fromDataToUI();
		}
	}

	@Override
	protected void onPause() {
		
		// Saves before calling super so every way of leaving the screen, including the done
		// button, persists the choice.
		saveToPreferences();
		super.onPause();
	}
	
	/**
	 * Place new information into SharedPreferences
	 */
	private void saveToPreferences() {
		// Stored as English unless the metric button is checked.
		LeoConversionUnits unitsOfMeasure = LeoConversionUnits.ENGLISH;
		if( mMetricRadio.isChecked() ){
			unitsOfMeasure = LeoConversionUnits.METRIC;
		}
		mPrefsStore.setSystemOfUnits(unitsOfMeasure);
	}
	
	/**
	 * Pulls data from Local Store (Preferences)
	 * into the radio buttons
	 */
	private void fromDataToUI(){
		// Units of Measure (English, Metric)
		LeoConversionUnits unitsOfMeasure =  mPrefsStore.getSystemOfUnits();
		
		// Any stored value other than ENGLISH, including null, checks the metric button.
		if( unitsOfMeasure == LeoConversionUnits.ENGLISH ){
			mEnglishRadio.setChecked(true);
		}
		else{
			mMetricRadio.setChecked(true);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == mDoneButton) {
			finish();
		} else if (view == mShareButton) {
			// Shares the live data log file found at the path VCICommDebug reports, through
			// SharingManager.
			File plotDataFile = new File(VCICommDebug.getLiveDataFilePath(this));
			SharingManager.getManager(this).shareTextFile(this, plotDataFile, "Share VCI Plot Logs.");
		}
	}
}
