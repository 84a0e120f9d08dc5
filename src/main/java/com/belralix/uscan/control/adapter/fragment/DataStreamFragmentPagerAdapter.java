/*
 * Splits a list of PID entries into grid pages for a state-saving pager. Each page holds rows ×
 * columns consecutive entries. getItem builds a host fragment with the shared prefs store, grid
 * size, listener and its slice of the list. getCount and getItem use the same page size, so every
 * page number it reports maps to a valid slice.
 */
package com.belralix.uscan.control.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belralix.uscan.control.fragment.DataStreamGridHostFragment;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.ArrayList;
import java.util.List;

public class DataStreamFragmentPagerAdapter extends FragmentStatePagerAdapter
{
	//region variables and properties
	private DataStreamGridHostFragment.DataStreamGridListener listener;
	/**
	 * These are the entries shown across all pages, in display order.
	 */
	private List<DiagnosticsItemPID> pidMap;
	private SharedPreferencesStore prefsStore;
	private int rowsPerPage;
	private int columnsPerPage;

	public List<DiagnosticsItemPID> getPidMap()
	{
		return pidMap;
	}

	public void setPidMap(List<DiagnosticsItemPID> pidMap)
	{
		this.pidMap = pidMap;
	}
	//endregion

	//region methods
	public DataStreamFragmentPagerAdapter(FragmentManager fragmentManager, SharedPreferencesStore prefsStore,List<DiagnosticsItemPID> pidMap, int rowsPerPage,int columnsPerPage, DataStreamGridHostFragment.DataStreamGridListener listener)
	{
		super(fragmentManager);
		this.prefsStore = prefsStore;
		this.pidMap = pidMap;
		this.rowsPerPage = rowsPerPage;
		this.columnsPerPage = columnsPerPage;
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position)
	{
		DataStreamGridHostFragment fragmentToReturn = new DataStreamGridHostFragment();
		fragmentToReturn.setPrefsStore(this.prefsStore);
		fragmentToReturn.setRows(this.rowsPerPage);
		fragmentToReturn.setColumns(this.columnsPerPage);
		fragmentToReturn.setDataStreamGridListener(this.listener);

		// The page slice runs from position × itemsPerPage up to one full page later, clamped to
		// the list end. With 3 rows, 2 columns and 14 entries, page 2 spans 12 to 18, clamped to
		// 14, so it gets two entries.
		int itemsPerPage = this.rowsPerPage * this.columnsPerPage;
		int firstIndex = position * itemsPerPage;

		int lastIndex = firstIndex + itemsPerPage;

		int size = this.pidMap.size();
		if (lastIndex > size)
		{
			lastIndex = size;
		}

		List<DiagnosticsItemPID> listSubSet = this.pidMap.subList(firstIndex, lastIndex);

		// subList is a view backed by pidMap, so the copy keeps the fragment's entries independent
		// of later changes to pidMap.
		fragmentToReturn.setCellEntries(new ArrayList<>(listSubSet));

		return fragmentToReturn;
	}

	@Override
	public int getCount()
	{
		// This is ceiling division: 14 entries at 6 per page gives 2 pages plus a remainder of 2,
		// so 3 pages, and an empty list gives 0. A zero row or column count makes this throw
		// ArithmeticException.
		int numPages = this.pidMap.size() / (this.rowsPerPage * this.columnsPerPage);

		if ((this.pidMap.size() % (this.rowsPerPage * this.columnsPerPage)) > 0)
		{
			++numPages;
		}
		return numPages;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Reporting every page as gone makes the pager recreate all pages through getItem after a
		// data-set change, so a replaced pidMap shows up.
		return POSITION_NONE;
	}

	//endregion

}
