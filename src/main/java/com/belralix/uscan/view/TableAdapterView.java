package com.belralix.uscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.belralix.uscan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid that fills up to rows*columns cells from a ListAdapter, in row-major order. Children are
 * created, rebound and recycled in onMeasure, not when the adapter or its data changes.
 */
public class TableAdapterView extends ViewGroup {

	private static final int DEFAULT_ROWS_COLUMNS = 1;

	/**
	 * The children of this view almost all the time corresponds to the number
	 * of elements of the adapter (unless 'rows*columns' is less than the adapter
	 * number of elements).
	 * Each children is either available or used by the ListAdapter. 
	 */
	protected final List<View> usedChildren = new ArrayList<View>();
	/**
	 * Invariant: usedChildren[i] is the child at index i and shows adapter item i.
	 * availableChildren are detached views kept only to be passed back as convertView.
	 */
	protected final List<View> availableChildren = new ArrayList<View>();

	protected ListAdapter listAdapter;
	protected TableAdapterDataSetObserver listObserver;

	protected int rows;
	protected int columns;

	/**
	 * @return The list adapter associated with this layout.
	 */
	public ListAdapter getListAdapter() {
		return this.listAdapter;
	}
	/**
	 * Creates and initializes the children from the adapter (if the adapter is not null).
	 */
	public void setListAdapter(ListAdapter listAdapter) {
		// Unregister first so the old adapter can no longer trigger layouts of this view.
		if(this.listAdapter != null && this.listObserver != null) {
			this.listAdapter.unregisterDataSetObserver(this.listObserver);
			this.listObserver = null;
		}
		// changing the adapter means the
		// adapter has totally changed: you
		// can't reuse the existing children.
		this.listAdapter = listAdapter;
		// The in-layout variant is needed because removeAllViews throws here. Recycled views are
		// dropped too, so a view built by the old adapter is never handed to the new one.
		removeAllViewsInLayout();
		this.usedChildren.clear();
		this.availableChildren.clear();
		if(this.listAdapter != null) {
			this.listObserver = new TableAdapterDataSetObserver();
			this.listAdapter.registerDataSetObserver(this.listObserver);
		}
		requestLayout();
	}

	public int getRows() {
		return this.rows;
	}
	/**
	 * Must be > 0: onMeasure and onLayout divide by it. Children are rebuilt at the next measure.
	 */
	public void setRows(int rows) {
		this.rows = rows;
		requestLayout();
	}

	/**
	 * @return The layout column number.
	 */
	public int getColumns() {
		return this.columns;
	}
	/**
	 * Sets the number of columns of the layout.
	 * @param columns The layout column number. Must be &gt; 0.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
		requestLayout();
	}

	/*
	 * This layout populates its children views directly from an adapter.
	 * 
	 * You can't use methods other than 'requestLayout' because it does the job
	 * of adding views for you.
	 */

	@Override
	public void addView(View child) {
		// Children come only from the adapter through addViewInLayout, which these overrides do
		// not cover. Any outside add or remove would break the index mapping with usedChildren.
		throw new UnsupportedOperationException("addView(View) is not supported in TableAdapterView");
	}

	@Override
	public void addView(View child, int index) {
		throw new UnsupportedOperationException("addView(View, int) is not supported in TableAdapterView");
	}

	@Override
	public void addView(View child, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in TableAdapterView");
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in TableAdapterView");
	}

	@Override
	public void removeView(View view) {
		throw new UnsupportedOperationException("removeView(View) is not supported in TableAdapterView");
	}

	@Override
	public void removeViewAt(int index) {
		throw new UnsupportedOperationException("removeViewAt(int) is not supported in TableAdapterView");
	}

	@Override
	public void removeAllViews() {
		throw new UnsupportedOperationException("removeAllViews() is not supported in TableAdapterView");
	}

	// =============
	// Measurements
	// =============

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// when measuring, we update the adapter (and so the children)
		updateChildrenFromAdapter();

		// Takes the full spec size whatever the mode, so the view fills what the parent offers.
		// Example: width 300, padding 10+10 and 4 columns give 70px cells.
		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(desiredWidth, desiredHeight);

		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();

		// computes the size of a cell
		int cellWidth = (desiredWidth - hPadding) / this.columns;
		int cellHeight = (desiredHeight - vPadding) / this.rows;

		// ask each child for the desired size
		int n = getChildCount();
		for(int i = 0; i < n; i++) {
			View v = getChildAt(i);
			MarginLayoutParams params = (MarginLayoutParams) v.getLayoutParams();
			int hMargins = params.leftMargin + params.rightMargin;
			int vMargins = params.topMargin + params.bottomMargin;
			// Children are measured AT_MOST the cell minus margins, but onLayout still stretches
			// each one to the whole cell.
			v.measure(
					MeasureSpec.makeMeasureSpec(cellWidth - hMargins, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(cellHeight - vMargins, MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();

		// computes the size of a cell
		int cellWidth = ((r - l) - hPadding) / this.columns;
		int cellHeight = ((b - t) - vPadding) / this.rows;

		int x = 0;
		int y = 0;
		int layoutLeft = getPaddingLeft();
		int layoutTop = getPaddingTop();
		int n = getChildCount();
		for(int i = 0; i < n; i++) {
			View child = getChildAt(i);
			MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

			// Row-major: child i goes to column i % columns and row i / columns. With 3 columns,
			// child 4 lands at column 1, row 1.
			int childLeft = layoutLeft + x * cellWidth + params.leftMargin;
			int childTop = layoutTop + y * cellHeight + params.topMargin;
			int childRight = childLeft + cellWidth - params.leftMargin - params.rightMargin;
			int childBottom = childTop + cellHeight - params.topMargin - params.bottomMargin;

			child.layout(childLeft, childTop, childRight, childBottom);

			x++;
			if(x >= this.columns) {
				x = 0;
				y++;
			}
		}
	}

	// =================
	// Adapter handling
	// =================

	protected void initialize() {
		this.rows = DEFAULT_ROWS_COLUMNS;
		this.columns = DEFAULT_ROWS_COLUMNS;
	}

	protected void updateChildrenFromAdapter() {
		if(this.listAdapter != null) {
			// adapter number of elements
			int adapterElementsCount = this.listAdapter.getCount();
			// total possible added children elements
			int childrenCapacity = this.rows * this.columns;
			// number of elements we really want to add
			int maxElements = Math.min(adapterElementsCount, childrenCapacity);

			// number of children currently used by the adapter
			int usedCount = this.usedChildren.size();

			// An empty adapter, or zero capacity, detaches every child and keeps it for reuse.
			if(maxElements == 0) {
				if(usedCount > 0) {
					// we have no more items (to display): remove all views (and recycle them)
					removeAllViewsInLayout();
					this.availableChildren.addAll(this.usedChildren);
					this.usedChildren.clear();
				}
			}
			else {
				// the new number of element (capped by the max dimension we are able to show)
				for(int adapterIndex = 0; adapterIndex < maxElements; adapterIndex++) {
					// it might exist a view we can reuse
					if(adapterIndex < usedCount) {
						// reuse the used children
						View usedChild = this.usedChildren.get(adapterIndex);
						// The returned view is ignored, so the adapter must rebind into the given
						// convertView or the change will not show.
						this.listAdapter.getView(adapterIndex, usedChild, this);
					}
					else {
						if(this.availableChildren.size() > 0) {
							// reuse an existing 'available' children
							View availableChild = this.availableChildren.remove(0);
							View childView = this.listAdapter.getView(adapterIndex, availableChild, this);
							this.usedChildren.add(childView);
							// The view returned by getView is the one stored, and it may differ
							// from the recycled one offered.
							this.addViewInLayout(childView, adapterIndex, childView.getLayoutParams());
							// the children changed => we need to relayout all children
						}
						else {
							// create a new one
							View child = this.listAdapter.getView(adapterIndex, null, this);
							this.usedChildren.add(child);
							this.addViewInLayout(child, adapterIndex, child.getLayoutParams());
							// the children changed => we need to relayout all children
						}
					}
				}

				// Surplus children are always the trailing ones, so their layout indexes match
				// this range of usedChildren and one removeViewsInLayout call detaches them all.
				if(maxElements < usedCount) {
					// some children are now useless (copied, as the sub list view
					// becomes invalid once the backing list is modified)
					List<View> uselessViews = new ArrayList<View>(this.usedChildren.subList(maxElements, usedCount));
					// remove from the 'used' list
					this.usedChildren.removeAll(uselessViews);
					// add to the 'available' list
					this.availableChildren.addAll(uselessViews);
					// remove from the layout
					removeViewsInLayout(maxElements, usedCount - maxElements);
					// the children changed => we need to relayout all children
				}
			}
		}
	}

	/**
	 * Makes our layout customs to ensures margins support.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Params that fail this check are converted through generateLayoutParams when a child is
		// added, so the MarginLayoutParams casts in onMeasure and onLayout hold.
		return (p instanceof MarginLayoutParams);
	}
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p == null ? generateDefaultLayoutParams() : new MarginLayoutParams(p);
	}
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	// =========
	// Listener
	// =========

	private class TableAdapterDataSetObserver extends DataSetObserver {
		/**
		 * Only schedules a layout. Children are rebound in the next onMeasure.
		 */
		@Override
		public void onChanged() {
			// adapter data changed, we want to update the ui
			TableAdapterView.this.requestLayout();
		}

		@Override
		public void onInvalidated() {
			TableAdapterView.this.requestLayout();
		}
	}

	// ===============
	// Initialization
	// ===============

	public TableAdapterView(Context context) {
		super(context);
		initialize();
	}

	public TableAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are set first, then overridden by the XML attributes when present.
		initialize();
		// load custom params
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TableAdapterView);
		// Indexes 0 and 1 assume rows, then columns, in the declared order of
		// R.styleable.TableAdapterView.
		this.rows = ta.getInt(0, DEFAULT_ROWS_COLUMNS);
		this.columns = ta.getInt(1, DEFAULT_ROWS_COLUMNS);
		ta.recycle();
	}
}
