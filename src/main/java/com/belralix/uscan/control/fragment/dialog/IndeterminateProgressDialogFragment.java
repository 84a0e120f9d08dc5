package com.belralix.uscan.control.fragment.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.view.animation.AnimationFactory;

/**
 * Fragment for custom procedure progress dialog. This class may potentially be reused for other system
 * procedures during the lifetime of the application.
 * 
 */
public class IndeterminateProgressDialogFragment extends UScanBaseDialogFragment<IndeterminateProgressDialogFragment.IndeterminateProgressDialogListener>
{

	/**
     * Any activity or fragment that wants to use this progress modal dialog
     * should either be a child class that implements this specific listener in
     * order to have control back on the ended dialog
     */
    public interface IndeterminateProgressDialogListener
    {
    	// No listener methods to implement so far.
    	
    }

	/**
	 * The indeterminate progress UI element that shows up by default
	 */
	private View indicatorView;
	/**
	 * The text area that will hold procedure message details. Can be used or not depending on the progress.
	 */
	private TextView indicatorText;
	/**
	 * The animation used to rotate the progress UI element
	 */
	private Animation progressAnimation;


	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, so the title bar is dropped.
        setStyle(STYLE_NO_TITLE, 0);
        
        // Built once per instance and reused on every pause/resume cycle.
        progressAnimation = AnimationFactory.create(AnimationFactory.PreDefinedAnimation.RotateProgressAnimation);
    }
	
	/**
	 * Default constructor.
	 */
	public IndeterminateProgressDialogFragment ()
	{
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_progress_dialog, container, false);

	    indicatorView = view.findViewById(R.id.fragment_progress_dialog_image);
	    indicatorText = (TextView) view.findViewById(R.id.fragment_progress_dialog_text);
	    // Colour 0 is fully transparent, so only the inflated layout shows and the window's
	    // default frame does not.
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
	    
	    return view;
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Pairs with startAnimation in onResume, so the spinner runs only while the dialog is in
		// the foreground.
		indicatorView.clearAnimation();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	    
	    // A message resource id wins over a message string. With neither, the text view is GONE
	    // and only the spinner shows. The message is read on every resume, so one set before
	    // resuming is picked up.
	    if (getMessageResourceId() != 0)
	    {
	    	indicatorText.setText(getMessageResourceId());
	    	indicatorText.setVisibility(View.VISIBLE);
	    }
	    else
	    {
		    if (getMessageString() != null)
		    {
		    	indicatorText.setText(getMessageString());
		    	indicatorText.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	indicatorText.setVisibility(View.GONE);
		    }
	    }
		
		indicatorView.startAnimation(progressAnimation);
	}
	
}
