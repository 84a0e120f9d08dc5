/*
 * Generic base that turns a list of TwoLevelTree groups and each group's child array into
 * positions for BaseExpandableListAdapter. Subclasses supply layouts and holders through a fixed
 * call order. For a fresh row the order is: create holder, inflate layout, stage view lookups into
 * the holder, tag the view; for every row the model is then bound. The holder rides on the view's
 * tag, so recycled views skip inflation and lookups. Two hooks let subclasses force groups open
 * and re-inflate child rows whose last-child status changed.
 */
package com.belralix.uscan.control.adapter.expandable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belralix.uscan.control.interfaces.TwoLevelTree;

import java.util.ArrayList;

public abstract class TwoLevelTreeListAdapter<T> extends BaseExpandableListAdapter {

	private ArrayList<TwoLevelTree<T>> mGroups;
	private ArrayList<TwoLevelTree<T>[]> mChildren;
	protected Context mContext;
	private LayoutInflater mInflater;
	
	public TwoLevelTreeListAdapter(Context context, ArrayList<TwoLevelTree<T>> groups) {
		mContext = context;
		mGroups = groups;
		mInflater = LayoutInflater.from(context);
		// Filled once and index-aligned with mGroups, so the group list must not change size after
		// construction or group positions stop matching their child arrays.
		mChildren = new ArrayList<TwoLevelTree<T>[]>();
		for (TwoLevelTree<T> group : mGroups) {
			mChildren.add(group.getChildArray());
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder groupViewHolder;
		TwoLevelTree<T> group = mGroups.get(groupPosition);
		if (convertView == null) {
			// Inflate View
			groupViewHolder = (ViewHolder) createGroupViewHolder();
			convertView = mInflater.inflate(getGroupLayoutResouceId(group, isExpanded), parent, false);
			stageGroupViewHolder(groupViewHolder, convertView);
			convertView.setTag(groupViewHolder);
		} else {
			// Reuse View
			groupViewHolder = (ViewHolder) convertView.getTag();
		}
		setGroupModelToView(groupViewHolder, group, isExpanded);
		
		// Start Expanded if required
		if (startExpanded() && !isExpanded) {
			// The parent must be an ExpandableListView or this cast throws ClassCastException.
			ExpandableListView elv = (ExpandableListView) parent;
			elv.expandGroup(groupPosition);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder childViewHolder;
		TwoLevelTree<T> childValue = mChildren.get(groupPosition)[childPosition];
		if (convertView == null) {
			// Inflate View
			childViewHolder = (ViewHolder) createChildViewHolder();
			convertView = mInflater.inflate(getChildLayoutResouceId(childValue, isLastChild), parent, false);
			stageChildViewHolder(childViewHolder, convertView);
			convertView.setTag(childViewHolder);
		} else {
			// Reuse View
			childViewHolder = (ViewHolder) convertView.getTag();

			// Inflate for LAST CHILD mismatch
			if (inflateOnWasLastChildMismatch() && childViewHolder.wasLastChild != isLastChild) {
				// Runs only when the subclass opts in and the recycled row was bound with a
				// different last-child flag, for example a bottom-cell row reused for a middle
				// child; the tag then points to the new holder.
				childViewHolder = (ViewHolder) createChildViewHolder();
				convertView = mInflater.inflate(getChildLayoutResouceId(childValue, isLastChild), parent, false);
				stageChildViewHolder(childViewHolder, convertView);
				convertView.setTag(childViewHolder);
			}
		}

		setChildModelToView(childViewHolder, childValue, groupPosition, isLastChild);
		// Recorded after binding so the next reuse of this view can compare against it.
		childViewHolder.wasLastChild = isLastChild;
		
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition)[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids come from each node's getId, so hasStableIds below holds only while those ids stay
		// fixed for the same node.
		return mChildren.get(groupPosition)[childPosition].getId();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(groupPosition).length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mGroups.get(groupPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	protected abstract int getGroupLayoutResouceId(TwoLevelTree<T> group, boolean isExpanded);

	protected abstract int getChildLayoutResouceId(TwoLevelTree<T> child, boolean isLast);

	protected abstract ViewHolder createGroupViewHolder();

	protected abstract ViewHolder createChildViewHolder();

	protected abstract void stageGroupViewHolder(ViewHolder viewHolder, View view);

	protected abstract void stageChildViewHolder(ViewHolder viewHolder, View view);

	protected abstract void setGroupModelToView(ViewHolder viewHolder, TwoLevelTree<T> group, boolean isExpanded);

	protected abstract void setChildModelToView(ViewHolder viewHolder, TwoLevelTree<T> child, int groupPosition,
			boolean isLast);

	/**
	 * Default false leaves expansion to the user; overriding with true makes getGroupView expand
	 * any group it draws collapsed.
	 */
	protected boolean startExpanded() {
		return false;
	}
	
	/**
	 * Default false keeps any recycled child view; true re-inflates when the view's recorded
	 * last-child flag differs from the new position's.
	 */
	protected boolean inflateOnWasLastChildMismatch() {
		return false;
	}

	protected static class ViewHolder {
		/**
		 * Last-child flag of the position this holder was last bound to, compared in getChildView
		 * before reuse.
		 */
		boolean wasLastChild;
	}
}
