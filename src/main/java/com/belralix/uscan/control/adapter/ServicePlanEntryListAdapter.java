/*
 * Shows service plan entries, each row with a title, a frequency text and a next-due text, all
 * built by StringUtils from the entry. getView inflates list_item_service_upcoming only when there
 * is no row to reuse, and styles the row once at that time. Later calls take the holder from the
 * row's tag and only rewrite the texts and the holder's item.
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
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

public class ServicePlanEntryListAdapter extends ArrayAdapter<ServicePlanEntry> {

    private Context mContext;

    public ServicePlanEntryListAdapter(Context context, List<ServicePlanEntry> objects) {
        super(context, 0, objects);
        mContext = context;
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
            // The title color and the hidden icon are the same for every entry, so they are set
            // only when the row is created and carry over when it is recycled.
            holder.txtTitle.setTextColor(getContext().getResources().getColorStateList(R.color.selector_service_normal_title));
            holder.imgIcon.setVisibility(View.GONE);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        ServicePlanEntry planEntry = getItem(position);
        // The holder keeps the entry now bound, replacing whatever a recycled row showed before.
        holder.item = planEntry;
        // The title is built with the constructor's context, and the other two texts with
        // getContext().
        holder.txtTitle.setText(StringUtils.getServiceDescription(mContext, planEntry));
        holder.txtDescription.setText(StringUtils.formatServiceFrequencyText(getContext(), planEntry));
        holder.txtNextDue.setText(StringUtils.formatServiceNextDueText(getContext(), planEntry));
        
        return row;
    }

    private static class ViewHolder {
        View rootView;
        TextView txtTitle;
        TextView txtDescription;
        TextView txtNextDue;
        ImageView imgIcon;
        ServicePlanEntry item;
    }

}
