/*
 * Binds a two-level tree of DiagnosticsItem values to an expandable list where groups show a
 * header name and children show a name plus an optional subheader line. The base adapter inflates
 * and stages a holder only for a fresh row, then calls the bind methods on every draw. Each bind
 * therefore resets the text, background, spacer and subheader visibility it uses. Groups are
 * forced open, and recycled child rows are restyled in place for their last-child position.
 */
package com.belralix.uscan.control.adapter.expandable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.model.DiagnosticsItem;

import java.util.ArrayList;

public class DiagnosticsGeneralTwoLevelListAdapter extends TwoLevelTreeListAdapter<DiagnosticsItem> {

	public DiagnosticsGeneralTwoLevelListAdapter(Context context, ArrayList<TwoLevelTree<DiagnosticsItem>> groups) {
		super(context, groups);
	}

	@Override
	protected int getGroupLayoutResouceId(TwoLevelTree<DiagnosticsItem> group, boolean isExpanded) {
		return R.layout.list_item_diagnostics_general_group;
	}

	@Override
	protected ViewHolder createGroupViewHolder() {
		return new GroupViewHolder();
	}

	@Override
	protected void stageGroupViewHolder(ViewHolder holder, View layout) {
		GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
		groupViewHolder.txtHeader = (TextView) layout.findViewById(R.id.text_diagnostics_general_group_item_header);
	}

	@Override
	protected void setGroupModelToView(ViewHolder holder, TwoLevelTree<DiagnosticsItem> group, boolean isExpanded) {
		GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
		groupViewHolder.txtHeader.setText(group.getNode().getName());
	}

	@Override
	protected int getChildLayoutResouceId(TwoLevelTree<DiagnosticsItem> child, boolean isLast) {
		return R.layout.list_item_diagnostics_general_child;
	}

	@Override
	protected ViewHolder createChildViewHolder() {
		return new ChildViewHolder();
	}

	@Override
	protected void stageChildViewHolder(ViewHolder holder, View layout) {
		ChildViewHolder childViewHolder = (ChildViewHolder) holder;
		childViewHolder.txtName = (TextView) layout.findViewById(R.id.text_diagnostics_general_child_item_header);
		childViewHolder.txtDescription = (TextView) layout.findViewById(R.id.text_diagnostics_general_child_item_subheader);
		childViewHolder.vwSpacer = (View) layout.findViewById(R.id.view_diagnostics_general_child_item_lastchildspacer);
		// Each id must exist in the child layout, since findViewById returns null for a missing
		// one and the bind step dereferences all four fields.
		childViewHolder.cntSelector = (ViewGroup) layout.findViewById(R.id.container_diagnostics_general_child_item_selector);
	}

	@Override
	protected void setChildModelToView(ViewHolder holder, TwoLevelTree<DiagnosticsItem> child, int groupPosition,
			boolean isLast) {
		ChildViewHolder childViewHolder = (ChildViewHolder) holder;
		DiagnosticsItem diagnosticsItem = child.getNode();

		childViewHolder.txtName.setText(diagnosticsItem.getName());

		// The spacer is shown only under the last child of a group, and that child alone gets the
		// bottom selector background.
		if (isLast) {
			childViewHolder.cntSelector.setBackgroundResource(R.drawable.selector_table_cell_bottom);
			childViewHolder.vwSpacer.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.cntSelector.setBackgroundResource(R.drawable.selector_table_cell_middle);
			childViewHolder.vwSpacer.setVisibility(View.GONE);
		}

		String shortDescription = diagnosticsItem.getShortDescription();
		// Null and empty both hide the subheader. The text is also cleared so a recycled row keeps
		// no stale description; for example, an item with "" bound after one with "Low voltage"
		// shows just its name.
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
		// Forces each group open whenever the base adapter draws it collapsed.
		return true;
	}

	@Override
	protected boolean inflateOnWasLastChildMismatch() {
		// Keeps recycled child views whatever their last-child position, relying on the background
		// and spacer reset in the bind step.
		return false;
	}

	protected static class GroupViewHolder extends ViewHolder {
		TextView txtHeader;
	}

	protected static class ChildViewHolder extends ViewHolder {
		TextView txtName;
		TextView txtDescription;
		ViewGroup cntSelector;
		View vwSpacer;
	}

}
