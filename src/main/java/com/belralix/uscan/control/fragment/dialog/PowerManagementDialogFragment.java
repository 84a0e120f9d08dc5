package com.belralix.uscan.control.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.view.ClickableRelativeLayoutContainer;
import com.belralix.uscan.view.animation.AnimationFactory;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Low-battery warning with a shutdown countdown. When the countdown runs out, the listener is told
 * to shut down unless a button was pressed first.
 */
public class PowerManagementDialogFragment extends UScanBaseDialogFragment<PowerManagementDialogFragment.PowerManagementDialogListener> implements
	View.OnClickListener
{
    private Button mDismissButton;
    private TextView mLowBatteryHeader;
    private TextView mCountdown;
    private float mVoltage;
    private CountDownTimer mTimer;
    private long mMillisUntilFinished;
    private boolean mFinishedWhilePaused;
    private ClickableRelativeLayoutContainer mShutdownButton;
    private ImageView mLoaderImage;
    private Animation mRotateAnimation;
    private boolean mUserCancelled;
    private boolean mIsPaused;
    
    /**
     * Any Activity or Fragment that wants to use this dialog should either implement the interface or
     * be a child class that implements this specific listener.
     */
	public interface PowerManagementDialogListener
	{
	    /**
	     * Tells the object implementing the interface that the user has elected to shutdown the Tool. It
	     * is up to the implementer of the interface to handle this request in order to powerdown the Tool
	     * on time.
	     */
	    void onShutdown();
	    
	    /**
	     * Tells the object implementing the interface that the user has elected to cancel this Dialog.
	     */
	    void onDismiss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_power_management_dialog, container, false);

	    mDismissButton = (Button) view.findViewById(R.id.btn_power_management_dialog_dismiss);
	    mShutdownButton = (ClickableRelativeLayoutContainer) view.findViewById(R.id.btn_power_management_dialog_shutdown);
	    mLoaderImage = (ImageView) view.findViewById(R.id.image_power_management_dialog_loader);
	    mLowBatteryHeader = (TextView) view.findViewById(R.id.text_power_management_dialog_lowbattery);
	    mCountdown = (TextView) view.findViewById(R.id.text_power_management_dialog_countdown);

	    // Both buttons are handled in onClick.
	    mDismissButton.setOnClickListener(this);
	    mShutdownButton.setOnClickListener(this);
	    
	    mRotateAnimation = AnimationFactory.create(AnimationFactory.PreDefinedAnimation.RotateProgressAnimation);
	    
		applyBackground();
	    
	    return view;
	}
	
    @Override 
	public void onResume() 
	{
		super.onResume();
		// Cleared first so that, from now on, onFinish can dismiss directly instead of deferring.
		mIsPaused = false;
		// The countdown ended while paused. The deferred dismiss happens here instead of
		// restarting the UI.
		if (mFinishedWhilePaused)
		{
		    dismiss();
		}
		else
		{
		    // Restarts the timer from the last ticked value, so a resumed dialog continues where
		    // it was rather than from the full duration.
		    safeUIInitialize();
		
		    turnOnMatchParentDialogSizing(true, false);
			mLoaderImage.startAnimation(mRotateAnimation);
		}
	}

    @Override 
	public void onPause() 
	{
		super.onPause();
		mIsPaused = true;
		// Only the animation stops on pause. The timer keeps running and may finish while paused.
		mLoaderImage.clearAnimation();
	}

    @Override
	public void onDismiss(DialogInterface dialog)
	{
		checkEndTimer();
		super.onDismiss(dialog);
	}

    @Override
	public void onClick(View v)
	{
	    if (v == mDismissButton)
	    {
	        // Ending the timer first marks it user-cancelled, so onFinish cannot also call
	        // onShutdown after this choice.
	        checkEndTimer();
	        if (eventListener != null) eventListener.onDismiss();
	    }
	    else if (v == mShutdownButton)
	    {
	        checkEndTimer();
	        if (eventListener != null) eventListener.onShutdown();
	    }
	    // Every click closes the dialog, even when there is no listener.
	    dismiss();
	}

	/**
	 * Used to set the battery voltage so that it may be displayed for the user.
	 * 
	 * @param voltage Voltage to display
	 */
	public void setVoltage(float voltage)
	{
	    // Views are null until onCreateView. Values set before then are only stored, and
	    // safeUIInitialize applies them in onResume.
	    mVoltage = voltage;
		if (mLowBatteryHeader != null)
	    {
	            fromMessageToUI();
	    }
	}
	
	/**
	 * Used to set the amount of time left in the countdown.
	 * 
	 * @param milliseconds The amount of time remaining (in milliseconds).
	 */
	public void setCountdownInMilliseconds(long milliseconds)
	{
	    mMillisUntilFinished = milliseconds;
	    // Once the view exists, any running timer is discarded and the countdown restarts from
	    // this value.
	    safeUIInitialize();
	}
	
	/**
	 * Calls both UI syncing functions only if we've AT LEAST got onCreateView results.
	 */
	private void safeUIInitialize()
	{
	    if (mCountdown != null)
	    {
            // startTimer already renders the countdown, so the next call draws the same value
            // again.
            startTimer();
            fromLongMillisecondsToCountdownUI();
	    }
	    
	    if (mLowBatteryHeader != null)
	    {
	            fromMessageToUI();
	    }
	}
	
	/**
	 * Uses the received data to populate the objects within the screen.
	 */
	private void fromLongMillisecondsToCountdownUI()
	{
		SimpleDateFormat format =
	        new SimpleDateFormat(getResources().getString(R.string.SID_FORMAT_VEHICLE_BATTERY_COUNTDOWN));
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		mCountdown.setText(format.format(mMillisUntilFinished));
	}
	
	/**
	 * Uses the received data to populate the objects within the screen, mostly the warning message
	 */
	private void fromMessageToUI()
	{
		mLowBatteryHeader.setText(String.format(getResources().getString(R.string.SID_MSG_VEHICLE_BATTERY_LOW), mVoltage));
	}
	
	/**
     * The Timer class only to use inside this dialog.
     */
    private class PowerManagementTimer extends CountDownTimer
    {
        /**
         * Assigns the time and interval
         * 
         * @param millisInFuture The total time
         * @param countDownInterval The tick interval in milliseconds.
         */
        public PowerManagementTimer(long millisInFuture, long countDownInterval)
        {
        	super(millisInFuture, countDownInterval);
        }

        /**
         * Called when time runs out.
         */
        @Override
        public void onFinish()
        {
            // onShutdown is called even while paused. Only the dismiss is deferred, and onResume
            // performs it.
            if (!mUserCancelled)
            {
                // Be sure to dismiss this dialog when done.
                if (eventListener != null) eventListener.onShutdown();
                if (!mIsPaused)
                {
                    dismiss();
                }
                else
                {
                    mFinishedWhilePaused = true;
                }
            }
        }

        /**
         * Occurs whenever the timer has ticked.
         * 
         * @param millisecondsLeft The milliseconds left in the timer's life.
         */
        @Override
        public void onTick(long millisecondsLeft)
        {
        	mMillisUntilFinished = millisecondsLeft;
        	fromLongMillisecondsToCountdownUI();
        }
    }
    
    private void startTimer()
    {
        // checkEndTimer sets mUserCancelled, so the flags are reset after it. In the reverse
        // order, the new timer could never reach onShutdown.
        checkEndTimer();
        mFinishedWhilePaused = false;
        mUserCancelled = false;
        // Ticks once per second. For example, 30000 ms gives about 30 ticks, each updating
        // mMillisUntilFinished and the countdown text.
        mTimer = new PowerManagementTimer(mMillisUntilFinished, 1000L);
        fromLongMillisecondsToCountdownUI();
        mTimer.start();
    }
    
    private void checkEndTimer()
    {
        if (mTimer != null) 
        {
            // Marks the run as ended by the user; startTimer clears the flag again for a new run.
            mUserCancelled = true;
            mTimer.cancel();
            mTimer = null;
        }
    }
}
