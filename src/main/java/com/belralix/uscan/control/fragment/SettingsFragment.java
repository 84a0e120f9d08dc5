/*
 * Builds the settings list from two parallel string arrays, one of titles and one of activity
 * class names, and adds an engineering entry when the debug flag is set. getSettingsItems pairs
 * the arrays index by index and turns each pair into a SettingsItem through newItem. A tap reads
 * the item back from the adapter and starts the activity by its class name.
 */
package com.belralix.uscan.control.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.SettingsListAdapter;
import com.belralix.uscan.model.SettingsItem;
import com.belralix.uscan.util.UScanDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen 0 of the vehicle profile: the settings list. Each row opens the activity named by its
 * item; rows without one are section headers.
 */
public class SettingsFragment extends VehicleProfileNavigatorBaseFragment implements AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mainView = inflater.inflate(R.layout.fragment_settings, container, false);
		// The root stays disabled while isAnimationRunning is true.
		this.mainView.setEnabled(!this.isAnimationRunning);

		ListView list = (ListView) mainView.findViewById(R.id.settings_list);
		list.setAdapter(new SettingsListAdapter(getActivity(), R.layout.list_item_settings, getSettingsItems()));
		list.setOnItemClickListener(this);
		return mainView;
	}

	private List<SettingsItem> getSettingsItems() {
		Resources res = getResources();
		String[] titles = res.getStringArray(R.array.settings_item_titles);
		String[] activities = res.getStringArray(R.array.settings_item_activities);
		List<SettingsItem> items = new ArrayList<SettingsItem>();
		// The loop runs over the titles, so the activities array needs at least as many entries or
		// the lookup throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < titles.length; i++) {
			items.add(newItem(titles[i], activities[i]));
		}
		if (UScanDebug.ENGINEERING_SETTINGS_DEBUG_ENABLED) {
			items.add(newItem(res.getString(R.string.settings_item_engineering),
					"com.belralix.uscan.control.activity.EngineeringSettingsActivity"));
		}
		return items;
	}

	private static SettingsItem newItem(String title, String activity) {
		SettingsItem item = new SettingsItem();
		item.setDisplayString(title);
		item.setActivityString(activity);
		// An empty class name marks a header, so a title paired with "" becomes a section row
		// rather than a link.
		item.setHeader(activity.length() == 0);
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SettingsItem item = (SettingsItem) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		// The name is resolved against the host activity's context, so it must be a full class
		// name like the engineering entry's.
		intent.setClassName(getActivity(), item.getActivityString());
		startActivity(intent);
	}
}
