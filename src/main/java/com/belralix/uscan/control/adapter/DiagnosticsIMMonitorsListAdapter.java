/*
 * Shows monitor readiness rows: each diagnostics item's name, a status word and a checkbox image
 * chosen from its status. The three localized status words are read once in the constructor, and
 * getView recycles rows through a ViewHolder. assignViewHolderValues picks the image, the word and
 * both text colours from the status, with a description colour override when the global
 * AppConstants.SELECTEDBRAND is WELVAVAN.
 */
package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.util.UScanImageLoader;

import java.util.List;

public class DiagnosticsIMMonitorsListAdapter extends ArrayAdapter<DiagnosticsItem> {
	
	/**
	 * The status words are cached from resources at construction and are not reread on later
	 * binds.
	 */
	private String mNotAvail;
    private String mComplete;
    private String mIncomplete;

	public DiagnosticsIMMonitorsListAdapter(Context context, int resource,
			List<DiagnosticsItem> objects) {
		super(context, resource, objects);
		
		// Cache off the localized strings.
		Resources resources = context.getResources();
		mNotAvail = resources.getString(R.string.SID_HEADER_NOT_AVAILABLE);
		mComplete = resources.getString(R.string.SID_HEADER_COMPLETE);
		mIncomplete = resources.getString(R.string.SID_HEADER_INCOMPLETE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if (convertView == null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
	        convertView = inflater.inflate(R.layout.list_item_diagnostics_immonitors, parent, false);
			
			// This is the first time loading this view, so set the holder.
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.text_diagonostics_immonitors_item_header);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.text_diagonostics_immonitors_item_subheader);
			holder.imgStatusIcon = (ImageView) convertView.findViewById(R.id.image_diagonostics_immonitors_item);
			convertView.setTag(holder);
		}else{
			// This cell has been reused, so the holder is already set up.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Assign the values
		assignViewHolderValues(holder, getItem(position));
		
		return convertView;
	}


	/**
	 * Colour outcomes: Complete gives primary_color_1 to both texts; Incomplete keeps the
	 * defaults, with the name in primary_color_1 and the description in primary_color_2
	 * (primary_color_11 under WELVAVAN); any other status, including null, shows the N/A image and
	 * word with the name in primary_color_2.
	 */
	private void assignViewHolderValues(ViewHolder holder,
			DiagnosticsItem item) {
		
		int txtNameColorResourceId = R.color.primary_color_1;
		int txtDescColorResourceId = R.color.primary_color_2;
		
		// By default, consider the item N/A.
		int imageResourceId = R.drawable.quickcheck_checkbox_na;
		String qualifier = mNotAvail;

		DiagnosticsItem.DiagnosticsStatus status = item.getStatus();
        // For WELVAVAN the description color changes for Incomplete and N/A. Complete replaces it
        // with primary_color_1 anyway.
        if (AppConstants.SELECTEDBRAND == Brand.WELVAVAN){
            txtDescColorResourceId = R.color.primary_color_11;
        }
		// Example: an Incomplete item under WELVAVAN shows the incomplete checkbox and word, with
		// the name in primary_color_1 and the word in primary_color_11.
		if(status == DiagnosticsItem.DiagnosticsStatus.Incomplete){
			imageResourceId = R.drawable.quickcheck_checkbox_incomplete;
			qualifier = mIncomplete;
		}else if(status == DiagnosticsItem.DiagnosticsStatus.Complete){
			imageResourceId = R.drawable.quickcheck_checkbox_complete;
			qualifier = mComplete;
            txtNameColorResourceId = R.color.primary_color_1;
            txtDescColorResourceId = R.color.primary_color_1;
		}else{
			txtNameColorResourceId = R.color.primary_color_2;
		}
				
		// Colour ids are resolved through the row's own context and applied on every bind, since a
		// recycled row keeps whatever colours its previous item set.
		Resources resources = holder.txtName.getContext().getResources();
		int identifierNameColor = resources.getColor(txtNameColorResourceId);
		int identifierDescColor = resources.getColor(txtDescColorResourceId);
		
		holder.txtName.setTextColor(identifierNameColor);
		holder.txtDescription.setTextColor(identifierDescColor);
		holder.txtName.setText(item.getName());
		holder.txtDescription.setText(qualifier);
		UScanImageLoader.loadImageViewFromResource(holder.imgStatusIcon, imageResourceId);
	}

	private static class ViewHolder
	{
		TextView txtName;
		TextView txtDescription;
		ImageView imgStatusIcon;
	}
}
