/*
 * Shows the selected item's friendly description in the info panel, falling back to its short
 * description and then to a no-definition message.
 */
package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;

public class SingleCodeInfoFragment extends SingleCodeContentBaseFragment
{
    //////////////////
    // Views
    //////////////////

    // Content views
    private TextView mDescription;
    private TextView mInfoText;

    //////////////////
    // Methods
    //////////////////


    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_singlecode_info;
    }

    @Override
    protected void postInflateContent(View rootContent, LayoutInflater inflater, ViewGroup container)
    {
        mDescription = (TextView)rootContent.findViewById(R.id.text_singlecode_info_desc);
        mInfoText = (TextView)rootContent.findViewById(R.id.text_singlecode_info_info);
        // Runs with whatever mData holds at inflation; before setData it does nothing.
        updateContent();
    }

    @Override
    public void updateContent()
    {
        if (mData != null)
        {
            if (mDescription != null)
            {
                Resources r = this.getResources();

                DiagnosticsItem item = mData.getSelectedDiagnosticsItem();

                if (item != null)
                {
                    String friendly = item.getFriendlyDescription();

                    // Only a null friendly description falls back; an empty one is kept, so ""
                    // still shows the no-definition message even when a short description exists.
                    if (friendly == null)
                    {
                        friendly = item.getShortDescription();
                    }

                    if ((friendly != null) &&
                        (friendly.length() != 0))
                    {
                        mDescription.setText(friendly);
                    }
                    else
                    {
                        mDescription.setText(r.getString(R.string.SID_MSG_CODE_LOOKUP_NODEFINITION));
                    }
                }
            }
        }
    }
}
