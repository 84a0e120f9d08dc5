/*
 * Contract for objects that fill a ListView, filter it, and map visible rows back to their
 * original indexes.
 */
package com.belralix.uscan.control.fragment.wizard;

import android.widget.ListView;

public interface ListViewDriver {
	public void drive(ListView list);
	public void search(ListView targetList, String filter);
	public String getSearchFilter();
	public int getLeoSelectionIndex(int index);
}
