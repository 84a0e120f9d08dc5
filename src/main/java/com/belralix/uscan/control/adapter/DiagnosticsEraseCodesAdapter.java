/*
 * Lists diagnostics items for the code-erase screen, each row showing a name or progress message,
 * a module icon and an erase marker. getView inflates and caches the row views in a ViewHolder
 * only when no recycled view is offered. assignCategoryValues then rewrites all three parts, so
 * recycled rows carry nothing over from their previous item.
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
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.util.UScanImageLoader;

import java.util.List;

public class DiagnosticsEraseCodesAdapter extends ArrayAdapter<DiagnosticsItem> {
	
	public DiagnosticsEraseCodesAdapter(Context context, int resource,
			List<DiagnosticsItem> objects) {
		super(context, resource, objects);		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if (convertView == null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
	        convertView = inflater.inflate(R.layout.list_item_diagnostics_erasecodes, parent, false);
			
			// This is the first time loading this view, so set the holder.
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.text_diagonostics_codelist_item);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.image_diagonostics_codelist_item_icon);
            holder.eraseIcon = (ImageView) convertView.findViewById(R.id.image_diagnostics_codelist_item_erase_icon);
			convertView.setTag(holder);
		}else{
			// This cell has been reused, so the holder is already set up.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Assign the values
		assignCategoryValues(holder, getItem(position));
		
		return convertView;
	}

	private void assignCategoryValues(ViewHolder holder, DiagnosticsItem diagnosticsItem) {

        // A non-null progress message takes precedence over the item's name; once the message is
        // null again, the name returns on the next bind.
        String message = diagnosticsItem.getProgressMessage();
        if(message != null){
            holder.txtName.setText(message);
        }else{
            holder.txtName.setText(diagnosticsItem.getName());
        }

		// Clears the icon first so a recycled row for an item without a module does not keep the
		// previous item's image.
		holder.imgIcon.setImageDrawable(null);
		
		DiagnosticsModule module = diagnosticsItem.getModule();

        // The erase marker is shown only for items that have a module; items without one show
        // neither an icon nor the marker.
        if(module != null){
            UScanImageLoader.loadImageViewFromResource(holder.imgIcon, module.getIconResourceId());
            holder.eraseIcon.setVisibility(View.VISIBLE);
        }else{
            holder.eraseIcon.setVisibility(View.GONE);
        }
	}

	private static class ViewHolder
	{
		TextView txtName;
		ImageView imgIcon;
        ImageView eraseIcon;
	}
}
