/*
 * Lists the garage's vehicles one row per vehicle, for both the list and its drop-down. Each row's
 * views are looked up once and kept in a ViewHolder stored as the row's tag. On every bind the
 * holder receives the vehicle and is refreshed against the vehicle the identification manager
 * currently reports as active. From these the holder fills the year and make, nickname, last-scan
 * text, make logo and an on or off connection icon.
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
import com.belralix.uscan.control.interfaces.RefreshableViewHolder;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;

import java.util.List;

public class VehicleGarageListAdapter extends ArrayAdapter<Vehicle> {
	/**
	 * Fetched once in the constructor, but the active vehicle itself is asked for on each bind, so
	 * rows reflect whichever vehicle is active when they are drawn.
	 */
	private VehicleIdentificationManager vehicleIdentificationManager;

	public VehicleGarageListAdapter(final Context context, final int textViewResourceId, final List<Vehicle> objects) {
		super(context, textViewResourceId, objects);
		vehicleIdentificationManager = VehicleIdentificationManager.getManager(context);

	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return this.getVehicleListView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		return this.getVehicleListView(position, convertView, parent);
	}

	private void assignViewHolderValues(final ViewHolder holder, final Vehicle vehicle) {
		holder.setModel(vehicle);
		// setModel must come before refresh, because refresh reads only the stored model and
		// leaves every view untouched when that model is null.
		holder.refresh(vehicleIdentificationManager.getActiveIdentifiedVehicle());
	}

	private View getVehicleListView(final int position, final View convertView, final ViewGroup parent) {
		Vehicle vehicle = this.getItem(position);
		View row = convertView;
		ViewHolder holder = null;

		// check for re-usable view
		if (row == null) {
			// inflate a new view
			LayoutInflater inflater = LayoutInflater.from(this.getContext());

			row = inflater.inflate(R.layout.list_item_vehicle_garage, parent, false);

			// create a new ViewHolder
			holder = new ViewHolder();
			holder.mYearMake = (TextView) row.findViewById(R.id.list_item_vehicle_garage_year_make_field);
			holder.mNickName = (TextView) row.findViewById(R.id.list_item_vehicle_garage_model_specs_field);
			holder.mLastScannedText = (TextView) row.findViewById(R.id.list_item_vehicle_garage_last_scan_field);
			holder.mMakeIcon = (ImageView) row.findViewById(R.id.list_item_vehicle_garage_make_logo_image);
			holder.mLastScannedIcon = (ImageView) row.findViewById(R.id.list_item_vehicle_garage_last_scan_icon);
			// Context and resources are given only when the holder is created, so a recycled row
			// keeps the ones set at its first inflation.
			holder.setContext(this.getContext());
			holder.setResources(this.getContext().getResources());

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		this.assignViewHolderValues(holder, vehicle);
		return row;

	}

	private static class ViewHolder implements RefreshableViewHolder<Vehicle> {
		public TextView mYearMake;
		public TextView mNickName;
		public TextView mLastScannedText;
		public ImageView mMakeIcon;
		public ImageView mLastScannedIcon;

		private Vehicle mVehicle;
		private Resources mResources;
		private Context mContext;

		public void setResources(final Resources resources) {
			mResources = resources;

		}

		public void setContext(final Context context) {
			mContext = context;
		}

		@Override
		public void setModel(final Vehicle vehicle) {
			mVehicle = vehicle;
		}

		@Override
		public void refresh(final Vehicle identifiedVehicle) {

			if (mVehicle != null) {
				// update Year / Make info
				// if we have mVehicle model
				mYearMake.setText(UScanConvert.leoYearToTwoDigitYearDisplay(mResources, mVehicle.getYear(), mVehicle.getMake()));
				mNickName.setText(mVehicle.getNickName());

				ActivityLogEntry lastLogEntry = mVehicle.getLastLogEntry();

				int imgID = R.drawable.vci_off;
				// Rows match by id, not by object: with an active vehicle of id 7, only a row
				// whose vehicle also has id 7 gets the on icon and every other row gets the off
				// icon. With no active vehicle, every row gets the off icon.
				if (identifiedVehicle != null && identifiedVehicle.getId() == mVehicle.getId()) {
					imgID = R.drawable.vci_on;
				}

				Object tag = mLastScannedIcon.getTag();
				String imgIDStr = Integer.toString(imgID);

				// The image is reloaded only when the icon's tag differs from the chosen id
				// written as a decimal string, so a row whose tag already holds that string keeps
				// its current image.
				if (tag == null || (tag != null && !imgIDStr.equals(tag))) {
					UScanImageLoader.loadImageViewFromResource(mLastScannedIcon, imgID);
				}

				if (lastLogEntry != null) {
					mLastScannedText.setText(lastLogEntry.getScanDisplayString());
				} else {
					// Without a last log entry the row shows the NOTCOMPLETE string resource
					// instead of scan text.
					mLastScannedText.setText(mResources.getString(R.string.SID_HEADER_NOTCOMPLETE));
				}

				UScanImageLoader.loadManufacturerIconFromResource(mMakeIcon, mVehicle.getMake());
			}
		}

		@Override
		public Vehicle getModel() {
			return mVehicle;
		}
	}
}
