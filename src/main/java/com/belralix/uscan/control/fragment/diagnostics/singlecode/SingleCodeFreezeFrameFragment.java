/*
 * Shows the freeze-frame PIDs of the current data in a list under the module name. It chooses
 * between that list and a no-results message according to whether the freeze-frame check has been
 * done.
 */
package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.FreezeFrameListAdapter;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.ArrayList;

public class SingleCodeFreezeFrameFragment extends SingleCodeContentBaseFragment
{
    //////////////////
    // Views
    //////////////////

    // Freeze Frame Specific
    private ListView mFreezeFrameList;
    private TextView mModule;

    // No Freeze Frame Results
    private TextView mNoResultsText;

    //////////////////
    // Methods
    //////////////////

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_singlecode_freezeframe;
    }

    @Override
    protected void postInflateContent(View rootContent, LayoutInflater inflater, ViewGroup container)
    {
        mFreezeFrameList = (ListView)rootContent.findViewById(R.id.list_singlecode_freezeframe);
        mModule = (TextView)rootContent.findViewById(R.id.text_singlecode_freezeframe_module);
        mNoResultsText = (TextView)rootContent.findViewById(R.id.text_singlecode_freezeframe_no_results);
    }

    @Override
    public void updateContent()
    {
        // No view null checks here, so this relies on postInflateContent having run; the base
        // class calls it only once the content view exists.
        if (mData == null)
        {
            mFreezeFrameList.setVisibility(View.GONE);
        }
        else
        {
            mModule.setText(mData.getModuleDisplay());

            // If the scan has been performed
            if (mData.getCheckedForFreezeFrame() == true)
            {
                // Once checked, the no-results text is hidden in both cases: PIDs show the list,
                // and a null or empty PID list hides the list too, leaving neither visible.
                mNoResultsText.setVisibility(View.GONE);

                ArrayList<DiagnosticsItemPID> data = mData.getPIDs();
                if ((data != null) &&
                    (data.size() > 0))
                {
                    mFreezeFrameList.setVisibility(View.VISIBLE);
                    // A new adapter is built on every update, so the list always reflects the
                    // current PID list.
                    FreezeFrameListAdapter adapter =
                            new FreezeFrameListAdapter(this.getActivity(), R.layout.list_item_freeze_frame, data);
                    mFreezeFrameList.setAdapter(adapter);
                }
                else
                {
                    mFreezeFrameList.setVisibility(View.GONE);
                }
            }
            // The scan hasn't been done yet
            else
            {
                mFreezeFrameList.setVisibility(View.GONE);
                // Before the check, only the no-results message is shown.
                mNoResultsText.setVisibility(View.VISIBLE);
            }
        }
    }
}
