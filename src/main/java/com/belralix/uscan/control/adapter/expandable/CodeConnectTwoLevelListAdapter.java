/*
 * Binds a two-level tree of DiagnosticsItem values to an expandable list, with each group's name
 * as a header and each child's short description as a table-style cell. The base adapter creates a
 * holder, inflates the layout and stages view lookups only when no recycled view is offered, but
 * calls the bind methods on every draw. So the bind methods must reset every visual property they
 * touch. Groups are kept expanded, and recycled child rows are restyled rather than re-inflated.
 */
package com.belralix.uscan.control.adapter.expandable;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.model.DiagnosticsItem;

import java.util.ArrayList;

public class CodeConnectTwoLevelListAdapter extends TwoLevelTreeListAdapter<DiagnosticsItem> {

	public CodeConnectTwoLevelListAdapter(Context context, ArrayList<TwoLevelTree<DiagnosticsItem>> groups) {
		super(context, groups);
	}

	@Override
	protected int getGroupLayoutResouceId(TwoLevelTree<DiagnosticsItem> group, boolean isExpanded) {
		return R.layout.list_item_codeconnect_group;
	}

	@Override
	protected ViewHolder createGroupViewHolder() {
		return new GroupViewHolder();
	}

	@Override
	protected void stageGroupViewHolder(ViewHolder holder, View layout) {
		GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
		// Looked up once per inflated row; later binds reuse the cached reference from the view's
		// tag.
		groupViewHolder.txtName = (TextView) layout.findViewById(R.id.text_codeconnect_group_item_header);
	}

	@Override
	protected void setGroupModelToView(ViewHolder holder, TwoLevelTree<DiagnosticsItem> group, boolean isExpanded) {
		GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
		groupViewHolder.txtName.setText(group.getNode().getName());
	}

	@Override
	protected int getChildLayoutResouceId(TwoLevelTree<DiagnosticsItem> child, boolean isLast) {
		return R.layout.list_item_codeconnect_child;
	}

	@Override
	protected ViewHolder createChildViewHolder() {
		return new ChildViewHolder();
	}

	@Override
	protected void stageChildViewHolder(ViewHolder holder, View layout) {
		ChildViewHolder childViewHolder = (ChildViewHolder) holder;
		childViewHolder.txtDescription = (TextView) layout.findViewById(R.id.text_codeconnect_child_item_description);
		childViewHolder.vwSpacer = (View) layout.findViewById(R.id.view_codeconnect_child_item_lastchildspacer);
		childViewHolder.cntSelector = (ViewGroup) layout.findViewById(R.id.container_codeconnect_child_item_selector);
	}

	@Override
	protected void setChildModelToView(ViewHolder holder, TwoLevelTree<DiagnosticsItem> child, int groupPosition,
			boolean isLast) {
		ChildViewHolder childViewHolder = (ChildViewHolder) holder;
		DiagnosticsItem diagnosticsItem = child.getNode();

		childViewHolder.txtDescription.setText(diagnosticsItem.getShortDescription());

		// Children of a "BOLD" category group are shown in bold
		DiagnosticsItem parentDiagnosticsItem = (DiagnosticsItem) child.getParent().getNode();
		// Only a parent category id equal to the exact string "BOLD" gives bold text, and the
		// parent is reached through child.getParent(), so each child needs a parent node.
		if (parentDiagnosticsItem.getDiagnosticsItemCategory().getId().equals("BOLD")) {
			childViewHolder.txtDescription.setTypeface(null, Typeface.BOLD);
		} else {
			// Set explicitly because a recycled row may still be bold from an earlier item.
			childViewHolder.txtDescription.setTypeface(null, Typeface.NORMAL);
		}

		// In a group of three children, positions 0 and 1 get the middle cell background with the
		// spacer gone, and position 2 gets the bottom cell with the spacer shown.
		if (isLast) {
			childViewHolder.cntSelector.setBackgroundResource(R.drawable.table_cell_bottom);
			childViewHolder.vwSpacer.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.cntSelector.setBackgroundResource(R.drawable.table_cell_middle);
			childViewHolder.vwSpacer.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean startExpanded() {
		// The base getGroupView expands any group it draws collapsed, so a group the user
		// collapses opens again when its row is next drawn.
		return true;
	}

	@Override
	protected boolean inflateOnWasLastChildMismatch() {
		// Recycled child views are kept even when their last-child status changes, because the
		// bind step swaps background and spacer itself.
		return false;
	}

	protected static class GroupViewHolder extends ViewHolder {
		TextView txtName;
	}

	protected static class ChildViewHolder extends ViewHolder {
		TextView txtDescription;
		ViewGroup cntSelector;
		View vwSpacer;
	}

}
