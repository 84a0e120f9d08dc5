/*
 * Renders activity log entries as list rows, each showing the related diagnostics item's name, a
 * scan display string, a description and an animated icon. getView inflates the row layout only
 * when no recycled view is offered, caches the child views in a ViewHolder stored as the row's
 * tag, and passes the holder and the entry at that position to assignCategoryValues. That method
 * overwrites every field on each bind, so a recycled row never keeps the previous entry's content.
 */
package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.view.AnimationListImageView;

import java.util.List;

public class ActivityLogListAdapter extends ArrayAdapter<ActivityLogEntry> {
	
	public ActivityLogListAdapter(Context context, 
                                  int resource, 
                                  List<ActivityLogEntry> objects) {
		super(context, resource, objects);		
	}

	/**
	 * Returns the row for position, reusing convertView when given; a recycled row's tag holds a
	 * ViewHolder because this method sets one on every row it inflates.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_activity_log, parent, false);

            // This is the first time loading this view, so set the holder.
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.text_activity_log_item_name);
            holder.txtDescription = (TextView) convertView.findViewById(R.id.text_activity_log_item_description);
            holder.txtScanDisplay = (TextView) convertView.findViewById(R.id.text_activity_log_item_scandisplay);
            holder.mIconDisplay = (AnimationListImageView) convertView.findViewById(R.id.image_activity_log_item_icon);
            convertView.setTag(holder);
        } else {
            // This cell has been reused, so the holder is already set up.
            holder = (ViewHolder) convertView.getTag();
        }

        // Assign the values
        assignCategoryValues(holder, getItem(position));

        return convertView;

	}

	/**
	 * Fills the row from the entry; the name is read through the entry's diagnostics item, so that
	 * item must not be null.
	 */
	private void assignCategoryValues(ViewHolder holder, ActivityLogEntry activityLogEntry) {
        holder.txtName.setText(activityLogEntry.getDiagnosticsItem().getName());
		holder.txtScanDisplay.setText(activityLogEntry.getScanDisplayString());
		holder.txtDescription.setText(activityLogEntry.getDescription());

        // Set the image icon
        String drawablePath = activityLogEntry.getDrawableResourceName();
        // A null or empty resource name falls back to the placeholder animation, so a recycled row
        // never keeps the previous entry's icon.
        if (drawablePath == null || drawablePath.length() <= 0) {
            // No icon set, use the generic icon
            UScanImageLoader.loadAnimationResourceFromPath(holder.mIconDisplay, "placeholder_activity_log_icon", null);
        } else {
            UScanImageLoader.loadAnimationResourceFromPath(holder.mIconDisplay, activityLogEntry.getDrawableResourceName(), null);
        }
	}

    /**
     * Holds the row's child views, looked up once at inflation, so rebinding avoids repeated
     * findViewById calls.
     */
    private static class ViewHolder {
        TextView txtName;
        TextView txtDescription;
        TextView txtScanDisplay;
        AnimationListImageView mIconDisplay;
    }

}
