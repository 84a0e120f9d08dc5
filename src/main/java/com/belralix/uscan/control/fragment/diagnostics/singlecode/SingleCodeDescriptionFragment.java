/*
 * Fills the single-code description panel with the module name, the module status and the selected
 * item's short description. It also wires a more-info button that opens a single-button dialog
 * with the module status definition. When the parent reports code lookup access, the status label
 * and value are hidden and only the module is shown. Content is filled right after the views are
 * found and again whenever the base class calls updateContent.
 */
package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.model.DiagnosticsItem;

public class SingleCodeDescriptionFragment extends SingleCodeContentBaseFragment
{
    //////////////////
    // Views
    //////////////////

    // Content views
    private TextView mModule;
    private TextView mModuleLabel;
    private TextView mStatusLabel;
    private TextView mStatus;
    private TextView mDescription;

    //////////////////
    // Methods
    //////////////////


    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_singlecode_description;
    }

    @Override
    protected void postInflateContent(View rootContent, LayoutInflater inflater, ViewGroup container)
    {
        mModule = (TextView)rootContent.findViewById(R.id.text_singlecode_desc_module);
        mModuleLabel = (TextView)rootContent.findViewById(R.id.label_singlecode_desc_module);
        mStatusLabel = (TextView)rootContent.findViewById(R.id.label_singlecode_desc_status);
        mStatus = (TextView)rootContent.findViewById(R.id.text_singlecode_desc_status);
        mDescription = (TextView)rootContent.findViewById(R.id.text_singlecode_desc_desc);

        // The more-info button is wired here, and the dialog listener takes no action on
        // dismissal.
        TextView button = (TextView)rootContent.findViewById(R.id.button_singlecode_more_info);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Center Modal
                UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener l =
                        new UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener()
                        {
                            @Override
                            public void singleButtonDialogDismissed(UScanSingleButtonAlertDialogFragment singleButtonDialog)
                            {
                                // Do nothing
                            }
                        };

                // The cast requires the host activity to be a UScanActivityBase; any other host
                // throws ClassCastException on click.
                UScanActivityBase parent = (UScanActivityBase)getActivity();
                parent.showSingleButtonDialog(R.string.SID_MSG_MODULE_STATUS_DEFINITION, "", l);
            }
        });

        // Fills the views right away; if setData has not run yet, mData is null and nothing
        // changes until a later update.
        updateContent();
    }

    @Override
    public void updateContent()
    {
        if (mData != null)
        {
            // mDescription stands in for all the content views, since they are all found together
            // in postInflateContent; it is null only before inflation.
            if (mDescription != null)
            {
                Resources r = this.getResources();

                DiagnosticsItem item = mData.getSelectedDiagnosticsItem();

                if (item != null)
                {
                    String shortDesc = item.getShortDescription();

                    // Both null and empty short descriptions fall back to the no-definition
                    // message, so for "" that message is shown rather than a blank line.
                    if ((shortDesc != null) &&
                        (shortDesc.length() != 0))
                    {
                        mDescription.setText(shortDesc);
                    }
                    else
                    {
                        mDescription.setText(r.getString(R.string.SID_MSG_CODE_LOOKUP_NODEFINITION));
                    }
                }

                // In code lookup mode the status views are set to GONE; the other branch only sets
                // the status text and leaves visibility as it is.
                if (getParent().getIsCodeLookupAccess() == true)
                {
                    mModule.setText(mData.getModuleDisplay());
                    mStatusLabel.setVisibility(View.GONE);
                    mStatus.setVisibility(View.GONE);
                }
                else
                {
                    mModule.setText(mData.getModuleDisplay());
                    mStatus.setText(mData.getStatusDisplay());
                }
            }
        }
    }
}
