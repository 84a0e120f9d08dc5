/*
 * Stacks its children at the layout's full size and shows the selected child, while the last child
 * acts as a cover laid out shifted sideways by an offset taken from the selected child's
 * SlidingCoverLayoutParams. Changing the selection requests a new layout and, when animated,
 * starts a TranslateAnimation that moves the cover from its old visual spot to its new layout
 * position. While that runs, coverSlideAnimating keeps the previously selected child visible
 * beneath the cover; CoverSlideAnimationListener clears the flag at the end and lays out again,
 * which hides that child. Params of any other type are converted with weight 1 and direction left.
 */
package com.belralix.uscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.belralix.uscan.R;

public class SlidingCoverStackLayout extends ViewGroup {
	
	private static final float DEFAULT_SLIDE_WEIGHT_SUM = 1.0f;
	private static final int   DEFAULT_SLIDE_DURATION   = 400;

	/**
	 * Child laid out at full size, and the one whose params decide the cover offset.
	 */
	private int     selectedChildIndex;
	/**
	 * Kept visible during a slide so the moving cover uncovers it.
	 */
	private int     previouslySelectedChildIndex;
	/**
	 * True only between an animated selection change and the end of its slide.
	 */
	private boolean coverSlideAnimating;
	/**
	 * Divides each child's slideWeight: offset = ceil(slideWeight / slideWeightSum × width).
	 */
	private float	slideWeightSum;
	private int		slideDurationMillis;
	
	private TranslateAnimation         slideAnimation;
	private CoverSlideInterpolator     slideInterpolator;
	private CoverSlideAnimationListener slideListener;
	
	private OnSlidingCoverAnimationListener slidingCoverListener;

	
	public SlidingCoverStackLayout(Context context) {
		super(context);
		initialize();
	}

	public SlidingCoverStackLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initialize();
		
		TypedArray attributeArray = context.obtainStyledAttributes(attributeSet,
				R.styleable.SlidingCoverStackLayout);
		// Absent attributes fall back to a weight sum of 1.0 and 400 ms.
		setSlideWeightSum(attributeArray.getFloat(1, DEFAULT_SLIDE_WEIGHT_SUM));
		slideDurationMillis = attributeArray.getInteger(0, DEFAULT_SLIDE_DURATION);
		attributeArray.recycle();
	}

	public OnSlidingCoverAnimationListener getSlidingCoverListener() {
		return slidingCoverListener;
	}

	public void setSlidingCoverListener(
			OnSlidingCoverAnimationListener slidingCoverListener) {
		this.slidingCoverListener = slidingCoverListener;
	}

	public int getSelectedChildIndex() {
		return selectedChildIndex;
	}

	public void setSelectedChildIndex(int selectedChildIndex) {
		setSelectedChildIndex(selectedChildIndex, false);
	}
	
	public void setSelectedChildIndex(int selectedChildIndex, boolean animate) {
		// Re-selecting the current index does nothing, not even an animation.
		if (this.selectedChildIndex != selectedChildIndex) {
			// Saved before overwriting so onLayout can keep that child visible during the slide.
			this.previouslySelectedChildIndex = this.selectedChildIndex;
			this.selectedChildIndex = selectedChildIndex;
			this.coverSlideAnimating = animate;

			// Gives focus to the new child and hides any soft keyboard open for this window.
			getChildAt(selectedChildIndex).requestFocus();
			((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
			// Layout is only requested here and runs later, so runCoverSlideAnimation below still
			// sees the cover at its old position.
			requestLayout();

			if (this.coverSlideAnimating) {
				runCoverSlideAnimation();
			}
		}
	}
	
	public float getSlideWeightSum() {
		return slideWeightSum;
	}

	public void setSlideWeightSum(float slideWeightSum) {
		this.slideWeightSum = slideWeightSum;
	}

	protected void initialize() {
		this.selectedChildIndex = 0;
		this.previouslySelectedChildIndex = 0;
		this.coverSlideAnimating = false;
		
		this.slideWeightSum     = DEFAULT_SLIDE_WEIGHT_SUM;
		this.slideDurationMillis = DEFAULT_SLIDE_DURATION;
		this.slideInterpolator  = new CoverSlideInterpolator();
		this.slideListener      = new CoverSlideAnimationListener();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure sets this layout's own size; each child is then measured at exactly the
		// available width and height, whatever its params say.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

		int childMeasureWidth = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
		int childMeasureHeight = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).measure(childMeasureWidth, childMeasureHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int childCount = getChildCount();
		// The last child is the cover; with no children this is -1 and the loop does not run.
		final int lastChild = childCount-1;
		
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final boolean isSelectedChild = (i == selectedChildIndex);
			final boolean isPreviouslySelectedChild = (i == previouslySelectedChildIndex);
			final boolean isCoverChild = (i == lastChild);
			
			// When the cover is itself the selected child, it takes this branch and is laid out at
			// 0 with no offset.
			if (isSelectedChild // Selected child is always shown
				|| (coverSlideAnimating && isPreviouslySelectedChild && !isCoverChild)) { // Previous not covering 
				child.setVisibility(VISIBLE);
				child.layout(0, 0, right - left, bottom - top);
			} else {
				if (isCoverChild) {
					// The cover is shifted aside by the slide offset of the selected view
					child.setVisibility(VISIBLE);
					// Example: width 1000, slideWeight 0.25 and weight sum 1.0 give an offset of
					// 250, so the cover sits at -250 for LEFT and at +250 for RIGHT.
					final int slideOffset = getSlideOffsetFromChild(getChildAt(selectedChildIndex), right-left);
					child.layout(-slideOffset, 0, right - left - slideOffset, bottom - top);
				} else {
					// The rest we make invisible
					child.setVisibility(GONE);
				}
			}
		}
	}
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
	    // Rejecting other params makes addView convert them through
	    // generateLayoutParams(LayoutParams).
	    return p instanceof SlidingCoverLayoutParams;
	}

	@Override
	public SlidingCoverLayoutParams generateLayoutParams(AttributeSet attr) {
		return new SlidingCoverLayoutParams(getContext(), attr);
	}
	
	@Override
	protected SlidingCoverLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new SlidingCoverLayoutParams(p);  
	}
	
	@Override
	protected SlidingCoverLayoutParams generateDefaultLayoutParams() {
		// Default children fill the layout with weight 1 and direction left, so with weight sum 1
		// the offset is the full width.
		return new SlidingCoverLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	protected void runCoverSlideAnimation() {
		final View coverView = getCoverView();
		final View child = getChildAt(selectedChildIndex);
		// Zero Y deltas keep the slide horizontal.
		final float slideLevel = 0;
		
		float fromXVal = 0;
		// When the cover is the new selection, its target is 0, so it starts from its current left
		// edge, for example -250, and slides into place.
		if (coverView == child) {
			// Our slide distance is just wherever you are to the current screen
			fromXVal = coverView.getLeft();
		} else {
			// We slide to off the screen edge based on the layout params of what we are revealing
			fromXVal = getSlideOffsetFromChild(child, getMeasuredWidth());
		}
		
		// Deltas are relative to the layout position, which is -offset after the pending layout;
		// starting at +offset draws the cover at x = 0, fully covering, and it eases to its rest.
		// Example: offset 250 starts at 0 and ends at -250.
		slideAnimation = new TranslateAnimation(fromXVal, 0, slideLevel, slideLevel);
		slideAnimation.setInterpolator(this.slideInterpolator);
		slideAnimation.setAnimationListener(this.slideListener);
		slideAnimation.setDuration(slideDurationMillis);
		// FillBefore shows the first frame before the start; FillAfter false drops the translation
		// when done, leaving the new layout position.
		slideAnimation.setFillBefore(true);
		slideAnimation.setFillAfter(false);

		coverView.startAnimation(slideAnimation);
	}
	
	protected int getSlideOffsetFromChild(View child, int width) {
		SlidingCoverLayoutParams lp = (SlidingCoverLayoutParams)child.getLayoutParams();
		// Example: slideWeight 0.5, weight sum 1.0 and width 601 give ceil(300.5) = 301.
		int slideOffset = (int)Math.ceil(lp.slideWeight/slideWeightSum * (float)width);
		
		// Direction right negates the offset, so the cover is laid out shifted to the right
		// instead of the left.
		return (lp.slideDirection == SlidingCoverLayoutParams.SLIDE_DIRECTION_RIGHT) ? -slideOffset : slideOffset;
	}
	
	private View getCoverView() {
		return getChildAt(getChildCount() - 1);
	}

	private class CoverSlideAnimationListener implements Animation.AnimationListener {

		/**
		 * While set, onAnimationEnd ignores calls, including any made from inside the
		 * clearAnimation call below.
		 */
		private boolean isClearingAnimationInternal;
		
		@Override
		public void onAnimationStart(Animation animation) {
			if (slidingCoverListener != null) {
				slidingCoverListener.beginSlide();
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (isClearingAnimationInternal == false) {
				// Clearing the flag before requestLayout lets the next layout hide the previously
				// selected child.
				coverSlideAnimating = false;
				isClearingAnimationInternal = true;
				getCoverView().clearAnimation();
				isClearingAnimationInternal = false;
				requestLayout();
				
				if (slidingCoverListener != null) {
					slidingCoverListener.endSlide();
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// Nothing.
		}

	}
	
	private class CoverSlideInterpolator implements Interpolator {
		
		// Quintic easing out
		@Override
		public float getInterpolation(float input) {
	        // f(t) = (t − 1)^5 + 1, so f(0) = 0, f(0.5) = 0.96875 and f(1) = 1: almost all of the
	        // travel happens in the first half.
	        return (input - 1) * (input - 1) * (input - 1) * (input - 1) * (input - 1) + 1;
		}
	}
	
	public static interface OnSlidingCoverAnimationListener {
		public void beginSlide();
		public void endSlide();
	}

	public static class SlidingCoverLayoutParams extends ViewGroup.LayoutParams {
		
		/**
		 * These values match the integer that the XML constructor reads into slideDirection.
		 */
		public static final int SLIDE_DIRECTION_LEFT = 0;
		public static final int SLIDE_DIRECTION_RIGHT = 1;
		
		/**
		 * Share of the width, relative to slideWeightSum, by which the cover shifts while this
		 * child is selected.
		 */
		public float slideWeight;
		public int slideDirection;
		
		public SlidingCoverLayoutParams(int width, int height) {
			super(width, height);
			initialize();
		}
		
		public SlidingCoverLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			initialize();
		}

		public SlidingCoverLayoutParams(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
			initialize();
			
			TypedArray attributeArray = context.obtainStyledAttributes(attributeSet,
					R.styleable.SlidingCoverStackLayout);
			// An absent weight gives 0, meaning no offset, unlike the 1.0 that initialize sets for
			// params made in code.
			slideWeight = attributeArray.getFloat(2, 0.0f);
			slideDirection = attributeArray.getInteger(3, 0);
			attributeArray.recycle();
		}
		
		protected void initialize() {
			this.slideWeight = 1.0f;
			this.slideDirection = SlidingCoverLayoutParams.SLIDE_DIRECTION_LEFT;
		}
	}

}
