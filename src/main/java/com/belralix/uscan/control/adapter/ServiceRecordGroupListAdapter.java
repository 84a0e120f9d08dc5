/*
 * Shows service record groups as rows with an icon, a description from the app resources and a
 * "performed at" text made of mileage and date. Rows come from list_item_service_completed. A
 * click listener is set once per created row, and when a row is tapped it passes the group stored
 * in its holder to Callbacks.serviceRecordGroupClicked.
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
import com.belralix.uscan.model.ServiceRecordGroup;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

public class ServiceRecordGroupListAdapter extends ArrayAdapter<ServiceRecordGroup> {

    private Callbacks mCallbacks;

    public ServiceRecordGroupListAdapter(Context context, List<ServiceRecordGroup> objects,
            Callbacks callbacks) {
        super(context, 0, objects);
        mCallbacks = callbacks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.list_item_service_completed, parent, false);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.service_item_title);
            holder.txtDescription = (TextView) row.findViewById(R.id.service_item_description);
            holder.imgIcon = (ImageView) row.findViewById(R.id.service_item_icon);

            row.setTag(holder);

            row.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    // The group comes from the tag at click time, so a reused row reports its
                    // current record.
                    mCallbacks.serviceRecordGroupClicked(((ViewHolder) v.getTag()).record);
                }
            });
        } else {
            holder = (ViewHolder) row.getTag();
        }

        ServiceRecordGroup record = getItem(position);
        holder.txtTitle.setText(record.getDescription(getContext().getResources()));
        holder.txtDescription.setText(getPerformedAtText(record));
        holder.imgIcon.setImageResource(record.getIcon());
        // Set on every bind so the click listener sees the group at this position.
        holder.record = record;

        return row;
    }

    /**
     * Fills the service_performed_at format with two arguments, the abbreviated mileage first and
     * the formatted date second. The mileage is taken only from the group's first element, via
     * get(0).
     */
    private String getPerformedAtText(ServiceRecordGroup group) {
        String formatString = getContext().getString(R.string.service_performed_at);
        String milesString = StringUtils.formatAndAbbreviateMiles(group.get(0).getMileage());
        String dateString = StringUtils.formatServiceDate(group.getDate());
        return String.format(formatString, milesString, dateString);
    }

    private static class ViewHolder {
        TextView txtTitle;
        TextView txtDescription;
        ImageView imgIcon;
        ServiceRecordGroup record;
    }

    /**
     * Implemented by the adapter's owner and called only from the row click listener.
     */
    public interface Callbacks {
        void serviceRecordGroupClicked(ServiceRecordGroup group);
    }

}
