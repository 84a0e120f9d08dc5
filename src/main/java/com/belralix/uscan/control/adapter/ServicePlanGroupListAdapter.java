/*
 * Shows service plan groups as rows with an icon, a description and a next-due text, colored by
 * the group's status, and counts the groups whose status is not Normal. Rows are inflated from
 * list_item_service_upcoming and get click and long-click listeners once, when they are created.
 * Each bind then stores the current group in the row's holder, and the listeners read it back from
 * the tag and pass it to the Callbacks given to the constructor.
 */
package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.ServiceFragment;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

public class ServicePlanGroupListAdapter extends ArrayAdapter<ServicePlanGroup> {

    private Callbacks mCallbacks;

    private Context mContext;

    public ServicePlanGroupListAdapter(Context context, List<ServicePlanGroup> objects,
            Callbacks callbacks) {
        super(context, 0, objects);
        mCallbacks = callbacks;
        mContext = context;
    }

    /**
     * Walks all items; for example, three groups of which one has a status other than Normal give
     * 1, and an empty list gives 0.
     */
    public int getDueCount() {
        int dueCount = 0;
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getStatus() != ServicePlanEntry.Status.Normal) {
                dueCount++;
            }
        }
        return dueCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.list_item_service_upcoming, parent, false);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.service_item_title);
            holder.txtDescription = (TextView) row.findViewById(R.id.service_item_description);
            holder.txtNextDue = (TextView) row.findViewById(R.id.service_item_due);
            holder.rootView = row;
            holder.imgIcon = (ImageView) row.findViewById(R.id.service_item_icon);

            row.setTag(holder);
            // The description view is hidden for every row, since groups show only a title and a
            // due text.
            holder.txtDescription.setVisibility(View.GONE);

            row.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    // The group is read from the tag at click time rather than captured, so a
                    // recycled row reports the group it now shows.
                    mCallbacks.servicePlanGroupClicked(((ViewHolder) v.getTag()).item);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    mCallbacks.servicePlanGroupLongClicked(((ViewHolder) v.getTag()).item);
                    // Returning true marks the long click as handled.
                    return true;
                }
            });
        } else {
            holder = (ViewHolder) row.getTag();
        }

        ServicePlanGroup planEntry = getItem(position);
        holder.item = planEntry;
        holder.imgIcon.setImageResource(planEntry.getIcon());
        holder.txtTitle.setText(planEntry.getDescription());
        holder.txtNextDue.setText(StringUtils.formatServiceNextDueText(getContext(), planEntry));

        // Colors are set on every bind rather than at creation, because the status comes from the
        // group and a recycled row may have shown a different one.
        ServiceFragment.setViewColorsBasedOnStatus(mContext, planEntry.getStatus(), R.drawable.selector_service_normal,
                holder.rootView, holder.txtTitle, holder.txtNextDue);
        return row;
    }

    private static class ViewHolder {
        View rootView;
        TextView txtTitle;
        TextView txtDescription;
        TextView txtNextDue;
        ImageView imgIcon;
        ServicePlanGroup item;
    }

    /**
     * Implemented by the owner of the adapter; both methods receive the group bound to the touched
     * row.
     */
    public interface Callbacks {
        void servicePlanGroupClicked(ServicePlanGroup group);

        void servicePlanGroupLongClicked(ServicePlanGroup group);
    }

}
