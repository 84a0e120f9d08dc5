package com.belralix.uscan.control.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belralix.uscan.R;

/**
 * Dialog with two buttons (Yes/No), a single button (OK) or two buttons with an edit text field.
 * 
 */
public class UScanAcceptDeclineDialogFragment
        extends UScanBaseDialogFragment<UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener>
        implements View.OnClickListener
{
    private static final String TAG = UScanAcceptDeclineDialogFragment.class.getSimpleName();

    /**
     * Any activity or fragment that wants to use this dialog is required to implement this listener in order to know what
     * happened with the dialog and use the results as needed: Non-Edit text style dialog.
     */
    public interface UScanAcceptDeclineDialogListener
    {
        /**
         * Tells the object implementing the interface whether the user canceled/accepted the dialog or not.
         * 
         * @param dialogHandle This dialog handle is used in the implementer has the opportunity to remove
         *            itself from the fragment queue
         * @param accepted Indicator whether the dialog was accepted or not.
         */
        void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialogHandle, boolean accepted);

        /**
         * Tells the object implementing the interface that the user has elected to cancel this Dialog.
         */
        void cancel();
    }

    /**
     * Any activity or fragment that wants to use this dialog is required to implement this listener in order to know what
     * happened with the dialog and use the results as needed: EditText style dialog
     */
    public interface UScanAcceptDeclineDialogListenerForEditText
    {
        /**
         * Tells the object implementing the interface whether the user canceled/accepted the dialog or not.
         * 
         * @param dialogHandle This dialog handle is used in the implementer has the opportunity to remove itself from the fragment queue
         * @param accepted Indicator whether the dialog was accepted or not.
         */
        void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialogHandle, boolean accepted);

        /**
         * Tells the object implementing the interface that the user has elected to cancel this Dialog.
         */
        void cancel();

        /**
         * String from the editText input field in the Edit Text style dialog.
         * 
         * @param message - contents of the EditText;
         */
        void editTextContentsToPassBack(String message);
    }

    private boolean wasResponseMade;

    /**
     * Style codes read by onCreateView and onClick.
     */
    private static final int SINGLE_BUTTON_STYLE_CASE = 1;
    private static final int DOUBLE_BUTTON_STYLE_CASE = 2;
    private static final int CUSTOM_EDIT_TEXT_STYLE_CASE = 3;

    /**
     * Stays -1 until a style setter is called. With -1, onCreateView inflates nothing and returns
     * null.
     */
    private int selectedStyleOfButtons = -1;

    private boolean singleButtonStyle;
    private boolean customEditTextStyle;

    private EditText editText;

    /**
     * KEY number to attach the edit text view to the dialog
     */
    private static final int EDIT_TEXT_VIEW_KEY = 55;

    /**
     * KEY number to set the which button style dialog was launched from
     */
    private static final int WHICH_TAG_STYLE_KEY = 44;

    public boolean isSingleButtonStyle()
    {
        return singleButtonStyle;
    }

    public boolean isCustomEditTextStyle()
    {
        return customEditTextStyle;
    }

    /**
     * Selects style 1 or 2. Call this before the view is created, since onCreateView reads the
     * style when it builds the layout.
     */
    public void setSingleButtonStyle(boolean singleButtonStyle)
    {
        this.singleButtonStyle = singleButtonStyle;
        if (singleButtonStyle)
        {
            setSelectedStyleOfButtons(1);
        }
        else
        {
            setSelectedStyleOfButtons(2);
        }
    }

    /**
     * Selects style 3 whatever the argument. The flag itself is only reported back by
     * isCustomEditTextStyle.
     */
    public void setCustomEditTextStyle(boolean customEditTextStyle)
    {
        this.customEditTextStyle = customEditTextStyle;
        setSelectedStyleOfButtons(3);
    }

    public int getSelectedStyleOfButtons()
    {
        return selectedStyleOfButtons;
    }

    public void setSelectedStyleOfButtons(int selectedStyleOfButtons)
    {
        this.selectedStyleOfButtons = selectedStyleOfButtons;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        // Reset on every view creation, so only the edit-text style leaves a view here. onClick
        // reads it only in that style.
        editText = null;

        switch (selectedStyleOfButtons)
        {
            case SINGLE_BUTTON_STYLE_CASE:
                if (singleButtonStyle)
                {
                    Integer i = 1;
                    view = inflater.inflate(R.layout.fragment_single_button_dialog, container, false);

                    final TextView content =
                            (TextView) view.findViewById(R.id.fragment_single_button_dialog_message);

                    // A message resource id takes precedence over the message string. With
                    // neither, the layout's own text stays.
                    if (getMessageResourceId() != 0)
                    {
                        content.setText(getMessageResourceId());
                    }
                    else
                    {
                        if (getMessageString() != null)
                        {
                            content.setText(getMessageString());
                        }
                    }

                    final Button ok = (Button) view.findViewById(R.id.fragment_single_button_dialog_button1);
                    ok.setText(R.string.SID_BUTTON_OKAY);
                    ok.setOnClickListener(this);
                    // The root view is tagged with its style number: 1, 2 or 3.
                    view.setTag(i);
                    break;
                }
            case DOUBLE_BUTTON_STYLE_CASE:
                if (!singleButtonStyle)
                {
                    Integer i = 2;
                    view = inflater.inflate(R.layout.fragment_double_button_dialog, container, false);

                    final TextView content =
                            (TextView) view.findViewById(R.id.fragment_double_button_dialog_message);

                    if (getMessageResourceId() != 0)
                    {
                        content.setText(getMessageResourceId());
                    }
                    else
                    {
                        if (getMessageString() != null)
                        {
                            content.setText(getMessageString());
                        }
                    }

                    // button1 ("No") reports declined, and button2 ("Yes") reports accepted.
                    final Button no = (Button) view.findViewById(R.id.fragment_double_button_dialog_button1);
                    no.setText(R.string.SID_BUTTON_NO);
                    no.setOnClickListener(this);

                    final Button yes = (Button) view.findViewById(R.id.fragment_double_button_dialog_button2);
                    yes.setText(R.string.SID_BUTTON_YES);
                    yes.setOnClickListener(this);
                    view.setTag(i);

                    break;
                }
            case CUSTOM_EDIT_TEXT_STYLE_CASE:
            {
                Integer i = 3;
                view = inflater.inflate(R.layout.fragment_double_button_with_edittext_dialog, container, false);

                final TextView title = (TextView) view.findViewById(R.id.fragment_double_button_dialog_custom_message_title);
                editText = (EditText) view.findViewById(R.id.fragment_double_button_dialog_custom_message_editText);
                final TextView header = (TextView) view.findViewById(R.id.fragment_double_button_dialog_custom_message_header);

                if (getMessageResourceId() != 0)
                {
                    title.setText(getMessageResourceId());
                }
                else
                {
                    if (getMessageString() != null)
                    {
                        title.setText(getMessageString());
                    }
                }

                final Button btn1 = (Button) view.findViewById(R.id.fragment_double_button_dialog_custom_button1);
                // Defaults to the Cancel and Confirm labels. Non-null custom button strings
                // replace them.
                btn1.setText(R.string.SID_BUTTON_CANCEL);
                if (getButtonOneString() != null)
                {
                    btn1.setText(getButtonOneString());
                }
                btn1.setOnClickListener(this);

                final Button btn2 = (Button) view.findViewById(R.id.fragment_double_button_dialog_custom_button2);
                btn2.setText(R.string.SID_BUTTON_CONFIRM);
                if (getButtonTwoString() != null)
                {
                    btn2.setText(getButtonTwoString());
                }
                btn2.setOnClickListener(this);

                if (getMessageHeaderResourceId() != 0)
                {
                    header.setText(getMessageHeaderResourceId());
                }
                else
                {
                    if (getMessageHeaderString() != null)
                    {
                        header.setText(getMessageHeaderString());
                    }
                }

                // If possible, add the edit text content
                if (getMessageEditTextResourceId() != 0)
                {
                    editText.setText(getMessageEditTextResourceId());
                }
                else
                {
                    if (getMessageEditTextString() != null)
                    {
                        editText.setText(getMessageEditTextString());
                    }
                }

                // Hide the editText view when requested
                if (isHideEditTextView())
                {
                    editText.setVisibility(View.GONE);
                }

                // Only the edit-text style requests match-parent sizing.
                turnOnMatchParentDialogSizing(true, false);

                view.setTag(i);
            }
            default:
                break;
        }
        // Applied for every style, even when no view was inflated.
        applyBackground();
        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Styles 1 and 2 report through eventListener and style 3 through eventListenerEditText.
        // Each path ignores clicks when its listener is null.
        if (selectedStyleOfButtons == SINGLE_BUTTON_STYLE_CASE || selectedStyleOfButtons == DOUBLE_BUTTON_STYLE_CASE)
        {
            if (eventListener != null)
            {
                switch (v.getId())
                {
                    // Cancel
                    case R.id.fragment_double_button_dialog_button1:
                    {
                        // Set before the callback so the dismiss below does not also report a
                        // cancel from onDismiss.
                        wasResponseMade = true;
                        eventListener.acceptDeclineDialogDismissed(this, false);
                        break;
                    }

                    // Accept
                    case R.id.fragment_single_button_dialog_button1:
                    // The single-button OK and the double-button Yes both count as accept.
                    case R.id.fragment_double_button_dialog_button2:
                    {
                        wasResponseMade = true;
                        eventListener.acceptDeclineDialogDismissed(this, true);
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        if (selectedStyleOfButtons == CUSTOM_EDIT_TEXT_STYLE_CASE)
        {
            if (eventListenerEditText != null)
            {
                switch (v.getId())
                {
                    // Cancel
                    case R.id.fragment_double_button_dialog_custom_button1:
                    {
                        wasResponseMade = true;
                        eventListenerEditText.acceptDeclineDialogDismissed(this, false);
                        break;
                    }

                    // Accept
                    case R.id.fragment_double_button_dialog_custom_button2:
                    {
                        wasResponseMade = true;
                        // Listeners receive the accepted result before the text. editText is
                        // always assigned in onCreateView for this style.
                        eventListenerEditText.acceptDeclineDialogDismissed(this, true);

                        // Pass the content of editText to the listener
                        eventListenerEditText.editTextContentsToPassBack(editText.getText().toString());

                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // Every click closes the dialog. If no response was recorded, onDismiss reports it as a
        // cancel.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // eventListener takes priority. When it is set, only it is told of a cancel, and
        // eventListenerEditText is told only when eventListener is null. wasResponseMade is never
        // reset, so after one response this instance reports no cancel.
        if (eventListener != null && !wasResponseMade)
        {
            eventListener.cancel();
        }
        else
        {
            // Dismissed without a button response counts as a cancel
            if (eventListenerEditText != null && !wasResponseMade)
            {
                eventListenerEditText.cancel();
            }
        }
    }
}
