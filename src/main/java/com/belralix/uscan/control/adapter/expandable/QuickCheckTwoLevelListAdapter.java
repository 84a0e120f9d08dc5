/*
 * Binds a two-level tree of DiagnosticsItem values to an expandable list where each child row
 * shows a name, a severity badge, an optional icon and an optional subheader. The caller chooses
 * through the constructor flag whether groups open automatically, and the base adapter consults
 * that flag each time it draws a group. Views are looked up once per inflated row, and every bind
 * resets all visible state. This matters because child rows are recycled across positions without
 * re-inflation.
 */
package com.belralix.uscan.control.adapter.expandable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.util.UiUtils;

import java.util.ArrayList;

public class QuickCheckTwoLevelListAdapter extends TwoLevelTreeListAdapter<DiagnosticsItem> {

	/**
	 * Read by startExpanded; it is fixed for the adapter's lifetime since only the constructor
	 * assigns it.
	 */
	private boolean expandGroups;
	
	public QuickCheckTwoLevelListAdapter(Context context, ArrayList<TwoLevelTree<DiagnosticsItem>> groups, boolean expandGroups) {
		super(context, groups);
		this.expandGroups = expandGroups;
	}

	@Override
	protected int getGroupLayoutResouceId(TwoLevelTree<DiagnosticsItem> group, boolean isExpanded) {
		return R.layout.list_item_quickcheck_group;
	}

	@Override
	protected ViewHolder createGroupViewHolder() {
		return new GroupViewHolder();
	}

	@Override
	protected void stageGroupViewHolder(ViewHolder holder, View layout) {
		GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
		groupViewHolder.txtName = (TextView) layout.findViewById(R.id.text_quickcheck_group_item_header);
	}

	@Override
	protected void setGroupModelToView(ViewHolder holder, TwoLevelTree<DiagnosticsItem> group, boolean isExpanded) {
		GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
		groupViewHolder.txtName.setText(group.getNode().getName());
	}

	@Override
	protected int getChildLayoutResouceId(TwoLevelTree<DiagnosticsItem> child, boolean isLast) {
		return R.layout.list_item_quickcheck_child;
	}

	@Override
	protected ViewHolder createChildViewHolder() {
		return new ChildViewHolder();
	}

	@Override
	protected void stageChildViewHolder(ViewHolder holder, View layout) {
		ChildViewHolder childViewHolder = (ChildViewHolder) holder;
		childViewHolder.txtName = (TextView) layout.findViewById(R.id.text_quickcheck_child_item_header);
		childViewHolder.txtSeverity = (TextView) layout.findViewById(R.id.text_quickcheck_child_item_severity);
		childViewHolder.txtDescription = (TextView) layout.findViewById(R.id.text_quickcheck_child_item_subheader);
		childViewHolder.vwSpacer = (View) layout.findViewById(R.id.view_quickcheck_child_item_lastchildspacer);
		childViewHolder.cntSelector = (ViewGroup) layout.findViewById(R.id.container_quickcheck_child_item_selector);
		// All six lookups must resolve in the child layout, because setChildModelToView writes to
		// every one of them.
		childViewHolder.imgIcon = (ImageView) layout.findViewById(R.id.image_quickcheck_child_item);
	}

	@Override
	protected void setChildModelToView(ViewHolder holder, TwoLevelTree<DiagnosticsItem> child, int groupPosition,
			boolean isLast) {
		ChildViewHolder childViewHolder = (ChildViewHolder) holder;
		DiagnosticsItem diagnosticsItem = child.getNode();

		childViewHolder.txtName.setText(diagnosticsItem.getName());

		// Configure Severity Badge
		UiUtils.setupCodeBadge(mContext, childViewHolder.txtSeverity, diagnosticsItem.getDiagnosticsItemCategory().getId(),
				diagnosticsItem.getSeverity());

		if (isLast) {
			childViewHolder.cntSelector.setBackgroundResource(R.drawable.selector_table_cell_bottom);
			childViewHolder.vwSpacer.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.cntSelector.setBackgroundResource(R.drawable.selector_table_cell_middle);
			childViewHolder.vwSpacer.setVisibility(View.GONE);
		}

		int tempImageResourceId = diagnosticsItem.getTemporaryResourceId();
		// Only a positive id is treated as an image; 0 or a negative value hides the icon, so a
		// recycled row does not show the previous item's image.
		if (tempImageResourceId > 0) {
			UScanImageLoader.loadImageViewFromResource(childViewHolder.imgIcon, tempImageResourceId);
			childViewHolder.imgIcon.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.imgIcon.setVisibility(View.GONE);
		}

		String shortDescription = diagnosticsItem.getShortDescription();
		// Null or empty hides the subheader and clears its text, so a recycled row carries no
		// description over from its previous item.
		if (shortDescription == null || shortDescription.length() == 0) {
			childViewHolder.txtDescription.setVisibility(View.GONE);
			childViewHolder.txtDescription.setText("");
		} else {
			childViewHolder.txtDescription.setText(shortDescription);
			childViewHolder.txtDescription.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean startExpanded() {
		// With true, the base adapter expands every group it draws collapsed, so groups cannot
		// stay closed; with false, groups start collapsed and open or close only when the user
		// acts.
		return expandGroups;
	}

	@Override
	protected boolean inflateOnWasLastChildMismatch() {
		// Recycled child views are reused across last-child changes, and the bind step swaps
		// background and spacer instead.
		return false;
	}

	protected static class GroupViewHolder extends ViewHolder {
		TextView txtName;
	}

	protected static class ChildViewHolder extends ViewHolder {
		TextView txtName;
		TextView txtDescription;
		TextView txtSeverity;
		ViewGroup cntSelector;
		View vwSpacer;
		ImageView imgIcon;
	}
}
