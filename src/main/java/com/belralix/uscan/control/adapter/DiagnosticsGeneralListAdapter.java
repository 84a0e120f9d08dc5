/*
 * Shows diagnostics items as two-line rows of name and short description. getView inflates
 * list_item_diagnostics_general only when no recycled view is offered and caches both TextViews in
 * a ViewHolder tagged on the row. assignCategoryValues writes both texts on every bind, so a
 * reused row carries nothing over from its previous item.
 */
package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;

import java.util.List;

public class DiagnosticsGeneralListAdapter extends ArrayAdapter<DiagnosticsItem> {
	
	public DiagnosticsGeneralListAdapter(Context context, int resource,
			List<DiagnosticsItem> objects) {
		super(context, resource, objects);		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if (convertView == null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
	        convertView = inflater.inflate(R.layout.list_item_diagnostics_general, parent, false);
			
			// This is the first time loading this view, so set the holder.
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.text_diagnostics_general_item_name);
			holder.txtDescription =  (TextView) convertView.findViewById(R.id.text_diagnostics_general_item_description);
			convertView.setTag(holder);
		}else{
			// This cell has been reused, so the holder is already set up.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Assign the values
		assignCategoryValues(holder, getItem(position));
		
		return convertView;
	}

	/**
	 * Both texts are set without checks, so the item at every position must be non-null.
	 */
	private void assignCategoryValues(ViewHolder holder, DiagnosticsItem diagnosticsItem) {
		holder.txtName.setText(diagnosticsItem.getName());
		holder.txtDescription.setText(diagnosticsItem.getShortDescription());
	}

	/**
	 * Caches the two TextViews so rebinding a recycled row skips findViewById.
	 */
	private static class ViewHolder
	{
		TextView txtName;
		TextView txtDescription;
	}
}
