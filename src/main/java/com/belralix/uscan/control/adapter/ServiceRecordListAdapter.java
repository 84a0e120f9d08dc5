/*
 * Binds service records to rows of the completed-service layout, one row per record. getView
 * reuses a recycled row and its cached ViewHolder when given one, and otherwise inflates the
 * layout and stores a new holder as the row's tag. It then fills the title, description and icon
 * from the record at that position, building the description with getPerformedAtText from the
 * record's mileage and date.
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

import com.belralix.uscan.R;
import com.belralix.uscan.model.ServiceRecord;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

public class ServiceRecordListAdapter extends ArrayAdapter<ServiceRecord> {

	public ServiceRecordListAdapter(Context context, List<ServiceRecord> serviceRecords) {
		// The layout id passed here is 0 because getView inflates its own layout.
		super(context, 0, serviceRecords);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_service_completed, parent, false);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.service_item_title);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.service_item_description);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.service_item_icon);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries a holder, because the branch above sets the tag on
			// every row it creates.
			holder = (ViewHolder) convertView.getTag();
		}

		ServiceRecord serviceRecord = getItem(position);

		Resources resources = getContext().getResources();
		holder.txtTitle.setText(serviceRecord.getDescription(resources));
		holder.txtDescription.setText(getPerformedAtText(serviceRecord));
		holder.imgIcon.setImageResource(serviceRecord.getIcon());
		holder.record = serviceRecord;

		return convertView;
	}

	private String getPerformedAtText(ServiceRecord serviceRecord) {
		String preAtText = getContext().getString(R.string.service_performed_at);
		// The mileage text is the first format argument and the date text the second, so the
		// string resource's placeholders must take them in that order unless they are positional.
		return String.format(
				preAtText,
				StringUtils.formatAndAbbreviateMiles(serviceRecord.getMileage()),
				StringUtils.formatServiceDate(serviceRecord.getDate())
				);
	}

	private static class ViewHolder {
		ServiceRecord record;
		TextView txtTitle;
		TextView txtDescription;
		ImageView imgIcon;
	}

}
