package com.belralix.uscan.control.fragment.dialog;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText;

/**
 * Shared base for the app's dialogs. All settings live only in plain fields, not in fragment
 * arguments, so a recreated instance starts with defaults and no listener.
 */
public class UScanBaseDialogFragment<T> extends DialogFragment{
	
	private String messageTitleString;
	private String messageHeaderString;
	private String messageEditTextString;
	private boolean hideEditTextView;
	
	/**
	 * Android never assigns 0 as a resource id, so 0 here means the id is unset and the matching
	 * string field applies instead.
	 */
	private int messageTitleResourceId;
	private int messageHeaderResourceId;
	private int messageEditTextResourceId;
	
	private int messageResourceId;
	private String messageString;
	
	private String buttonOneString;
	private String buttonTwoString;
	
	protected T eventListener;
	
	protected UScanAcceptDeclineDialogListenerForEditText eventListenerEditText;
	
	/**
	 * @return the hideEditTextView
	 */
	public boolean isHideEditTextView() {
		return hideEditTextView;
	}

	/**
	 * @param hideEditTextView the hideEditTextView to set
	 */
	public void setHideEditTextView(boolean hideEditTextView) {
		this.hideEditTextView = hideEditTextView;
	}

	/**
	 * @return the messageHeaderResourceId
	 */
	public int getMessageHeaderResourceId() {
		return messageHeaderResourceId;
	}

	/**
	 * @param messageHeaderResourceId the messageHeaderResourceId to set
	 */
	public void setMessageHeaderResourceId(int messageHeaderResourceId) {
		this.messageHeaderResourceId = messageHeaderResourceId;
	}

	/**
	 * @return the messageEditTextResourceId
	 */
	public int getMessageEditTextResourceId() {
		return messageEditTextResourceId;
	}

	/**
	 * @param messageEditTextResourceId the messageEditTextResourceId to set
	 */
	public void setMessageEditTextResourceId(int messageEditTextResourceId) {
		this.messageEditTextResourceId = messageEditTextResourceId;
	}

	/**
	 * @return the messageTitleResourceId
	 */
	public int getMessageTitleResourceId() {
		return messageTitleResourceId;
	}

	/**
	 * @param messageTitleResourceId the messageTitleResourceId to set
	 */
	public void setMessageTitleResourceId(int messageTitleResourceId) {
		this.messageTitleResourceId = messageTitleResourceId;
	}

	/**
	 * @return the messageHeaderString
	 */
	public String getMessageHeaderString() {
		return messageHeaderString;
	}

	/**
	 * @param messageHeaderString the messageHeaderString to set
	 */
	public void setMessageHeaderString(String messageHeaderString) {
		this.messageHeaderString = messageHeaderString;
	}

	/**
	 * @return the messageEditTextString
	 */
	public String getMessageEditTextString() {
		return messageEditTextString;
	}

	/**
	 * @param messageEditTextString the messageEditTextString to set
	 */
	public void setMessageEditTextString(String messageEditTextString) {
		this.messageEditTextString = messageEditTextString;
	}

	/**
	 * @return the messageTitleString
	 */
	public String getMessageTitleString() {
		return messageTitleString;
	}

	/**
	 * @param messageTitleString the messageTitleString to set
	 */
	public void setMessageTitleString(String messageTitleString) {
		this.messageTitleString = messageTitleString;
	}
	/**
	 * @return the messageResourceId
	 */
	public int getMessageResourceId() {
		return messageResourceId;
	}

	/**
	 * @param messageResourceId the messageResourceId to set
	 */
	public void setMessageResourceId(int messageResourceId) {
		this.messageResourceId = messageResourceId;
	}

	/**
	 * @return the messageString
	 */
	public String getMessageString() {
		return messageString;
	}

	/**
	 * @param messageString the messageString to set
	 */
	public void setMessageString(String messageString) {
		this.messageString = messageString;
	}

	/**
	 * @return the buttonOneString
	 */
	public String getButtonOneString() {
		return buttonOneString;
	}

	/**
	 * @param buttonOneString the buttonOneString to set
	 */
	public void setButtonOneString(String buttonOneString) {
		this.buttonOneString = buttonOneString;
	}

	/**
	 * @return the buttonTwoString
	 */
	public String getButtonTwoString() {
		return buttonTwoString;
	}

	/**
	 * @param buttonTwoString the buttonTwoString to set
	 */
	public void setButtonTwoString(String buttonTwoString) {
		this.buttonTwoString = buttonTwoString;
	}

	public void setDialogListener(T listener){
		eventListener =  listener;
	}
	
	public T getDialogListener(){
		return eventListener;
	}
	/**
	 * @return the eventListenerEditText
	 */
	public UScanAcceptDeclineDialogListenerForEditText getEventListenerEditText() {
		return eventListenerEditText;
	}

	/**
	 * @param eventListenerEditText the eventListenerEditText to set
	 */
	public void setEventListenerEditText(
			UScanAcceptDeclineDialogListenerForEditText eventListenerEditText) {
		this.eventListenerEditText = eventListenerEditText;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window win = dialog.getWindow();
		// requestFeature must run before the window gets any content. DialogFragment attaches the
		// view only after onCreateDialog returns, so this is the last point where it can be
		// called.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		// Requests a 32-bit window surface with an alpha channel.
		win.setFormat(PixelFormat.RGBA_8888);
		
		return dialog;
	}
	
	@Override
	public void onDestroy(){
		// Listener references are dropped before the fragment goes away so the host is not kept
		// alive. Any later callback finds null and is skipped.
		eventListener =  null;
		eventListenerEditText = null;
		super.onDestroy();
	}

	/**
	 * Needs a live dialog. getDialog() returns null when the fragment is not shown as a dialog,
	 * and this call would then throw.
	 */
	protected void applyBackground() {

		// add inset
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.inset_dialog);

	}

	/**
	 * Each flag picks MATCH_PARENT when true and WRAP_CONTENT when false. Call this only once the
	 * dialog and its window exist.
	 */
	protected void turnOnMatchParentDialogSizing(boolean width, boolean height) {

		// set new dimensions for the dialog
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Starting from the current window attributes means only width and height change.
		lp.copyFrom(getDialog().getWindow().getAttributes());
		if (width) {
			lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		if (height) {
			lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		getDialog().getWindow().setAttributes(lp);

	}


}
