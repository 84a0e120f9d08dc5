/*
 * A template for tab screens built from up to four optional sections (header, sub-header, content
 * and actions) inside one shell layout. onCreateView inflates the shell, then for each section
 * asks the subclass for a layout id and inflates it through inflateSection. It then hands the
 * result to the matching postInflate hook, and a 0 id skips both steps. A clickable header toggles
 * the action container, tracked in mActionsOpen, before calling onHeaderClicked. The shadows are
 * shown on request, and finalizeInflate runs last with the whole shell.
 */
package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belralix.uscan.R;

/**
 * The frame of each tab of VehicleProfileTabHostFragment: a header, an optional sub-header, the
 * content, and an action bar that a click on the header opens and closes. Subclasses give the
 * layout of each section (0 for none) and finish each one once it is inflated.
 */
public abstract class TabContentShellFragment extends VehicleProfileNavigatorBaseFragment {

	/**
	 * This field is set on every onCreateView, even when there is no content layout, so subclasses
	 * can reach the container either way.
	 */
	protected ViewGroup mContentContainer;

	/**
	 * This stays null unless an action layout was inflated, so a header click without actions only
	 * calls onHeaderClicked.
	 */
	private View mActionContainer;
	/**
	 * Starts false and flips on each header click when actions exist; actionsAreOpen reports it.
	 */
	private boolean mActionsOpen;

	protected abstract int getHeaderLayoutId();
	protected abstract void postInflateHeaderLayout(View headerView);
	protected abstract int getSubHeaderLayoutId();
	protected abstract void postInflateSubHeaderLayout(View subHeaderView);
	protected abstract int getContentLayoutId();
	protected abstract void postInflateContentLayout(View contentView);
	protected abstract int getActionLayoutId();
	protected abstract void postInflateActionLayout(View actionView);
	protected abstract void finalizeInflate(View shellView, LayoutInflater inflater);
	/**
	 * The value becomes the action container's top margin, in pixels, and is only asked for when
	 * an action layout exists.
	 */
	protected abstract int getActionMarginTopOffset();

	protected boolean shadowDividerIsEnabled() {
		return false;
	}

	protected boolean bottomShadowIsEnabled() {
		return false;
	}

	protected boolean headerIsClickable() {
		return true;
	}

	/**
	 * Called after a header click has opened or closed the action bar.
	 */
	protected void onHeaderClicked(View headerView) {
	}

	protected boolean actionsAreOpen() {
		return mActionsOpen;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mainView = inflater.inflate(R.layout.fragment_tab_content_shell, container, false);
		this.mainView.setEnabled(!this.isAnimationRunning);

		ViewGroup headerContainer = (ViewGroup) mainView.findViewById(R.id.tab_content_shell_header);
		final View header = inflateSection(inflater, getHeaderLayoutId(), headerContainer);
		if (header != null) {
			postInflateHeaderLayout(header);
			// The listener goes on the container rather than the inflated header, so a tap
			// anywhere in the header area counts. Without a header layout, no listener is set.
			if (headerIsClickable()) {
				headerContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActionContainer != null) {
							// The state and visibility change before onHeaderClicked runs, so the
							// hook sees the new state through actionsAreOpen.
							mActionsOpen = !mActionsOpen;
							mActionContainer.setVisibility(mActionsOpen ? View.VISIBLE : View.GONE);
						}
						onHeaderClicked(header);
					}
				});
			}
		}

		View subHeader = inflateSection(inflater, getSubHeaderLayoutId(),
				(ViewGroup) mainView.findViewById(R.id.tab_content_shell_sub_header));
		if (subHeader != null) {
			postInflateSubHeaderLayout(subHeader);
		}

		mContentContainer = (ViewGroup) mainView.findViewById(R.id.tab_content_shell_content);
		View content = inflateSection(inflater, getContentLayoutId(), mContentContainer);
		if (content != null) {
			postInflateContentLayout(content);
		}

		ViewGroup actionContainer = (ViewGroup) mainView.findViewById(R.id.tab_content_shell_actions);
		View actions = inflateSection(inflater, getActionLayoutId(), actionContainer);
		if (actions != null) {
			mActionContainer = actionContainer;
			((ViewGroup.MarginLayoutParams) actionContainer.getLayoutParams()).topMargin = getActionMarginTopOffset();
			postInflateActionLayout(actions);
		}

		if (shadowDividerIsEnabled()) {
			mainView.findViewById(R.id.tab_content_shell_shadow_divider).setVisibility(View.VISIBLE);
		}
		if (bottomShadowIsEnabled()) {
			mainView.findViewById(R.id.tab_content_shell_bottom_shadow).setVisibility(View.VISIBLE);
		}

		// Runs after every section and shadow is in place, so subclasses see the finished shell.
		finalizeInflate(mainView, inflater);
		return mainView;
	}

	private View inflateSection(LayoutInflater inflater, int layoutId, ViewGroup sectionContainer) {
		if (layoutId == 0) {
			return null;
		}
		// Inflating without attaching returns the section itself rather than the container.
		// addView then attaches it with the layout params built for that container.
		View section = inflater.inflate(layoutId, sectionContainer, false);
		sectionContainer.addView(section);
		return section;
	}
}
