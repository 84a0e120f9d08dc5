/*
 * Lays out a search button, a single-line text field and a clear button in a row and reports
 * search text to an OnSearchListener. Constructors run stageViews to build the three children,
 * then assignCustomAttributes to style them from XML, then addViewsToLayout to add them left to
 * right. The view is itself the click and text listener: with instant search on, the default,
 * every text change fires a search, otherwise only the search and clear buttons do. In Auto mode
 * the clear button is visible only while the field holds text.
 */
package com.belralix.uscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belralix.uscan.R;

public class SearchEditText extends LinearLayout implements TextWatcher, View.OnClickListener {

	/**
	 * Ordinals 0, 1 and 2 match the integers that initClearButtonMode and initSearchButtonMode map
	 * from XML.
	 */
	public static enum ButtonMode {
		Gone,
		Visible,
		Auto
	}
	
	public static interface OnSearchListener {
		public void search(String searchText);
	}
	
	private EditText mEditText;
	private ImageButton mSearchButton;
	private ImageButton mClearButton;

	private LinearLayout.LayoutParams mSearchLayout;
	private LinearLayout.LayoutParams mClearLayout;
	private LinearLayout.LayoutParams mEditLayout;

	/**
	 * Stays null when no attributes are given; the button then keeps its default visibility and
	 * afterTextChanged does not toggle it.
	 */
	private ButtonMode mClearButtonMode;
	private ButtonMode mSearchButtonMode;
	/**
	 * When true, each text change goes to the listener; stageViews turns it on.
	 */
	private boolean mIsInstantSearchEnabled;

	private OnSearchListener mOnSearchListener;
	
	public boolean getIsInstantSearchEnabled() {
		return mIsInstantSearchEnabled;
	}

	public void setIsInstantSearchEnabled(boolean isInstantSearchEnabled) {
		mIsInstantSearchEnabled = isInstantSearchEnabled;
	}

	public void setSearchText(String searchText) {
		mEditText.setText(searchText);
	}
	
	public String getSearchText() {
		return mEditText.getText().toString();
	}
	
	public void setSearchHint(String searchHint) {
		mEditText.setHint(searchHint);
	}
	
	public String getSearchHint() {
		CharSequence hint = mEditText.getHint();
		// getHint returns null when no hint is set, and that null is passed through.
		return hint == null ? null : hint.toString();
	}
	
	public void setOnSearchListener(OnSearchListener onSearchListener) {
		mOnSearchListener = onSearchListener;
	}
	
	/*
     * Constructor for use when instantiated programmatically
     */
    public SearchEditText(Context context) {
        super(context);
        stageViews(context);
        assignCustomAttributes(context, null);
        addViewsToLayout();
    }

    /*
     * Constructor for use when instantiated from a layout xml
     */
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        stageViews(context);
        assignCustomAttributes(context, attrs);
        addViewsToLayout();
    }

	protected void stageViews(final Context context) {
		setPadding(0, 0, 0, 0);

		mSearchLayout = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mSearchLayout.gravity = Gravity.CENTER_VERTICAL;

		mClearLayout = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mClearLayout.gravity = Gravity.CENTER_VERTICAL;
		
		// Width 0 with weight 1 gives the text field all the width left after the two wrap-content
		// buttons.
		mEditLayout = new LinearLayout.LayoutParams(
				0,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mEditLayout.weight = 1.0f;

		mSearchButton = new ImageButton(context);
		mSearchButton.setBackgroundResource(R.drawable.selector_placeholder);
		mSearchButton.setLayoutParams(mSearchLayout);
		mSearchButton.setOnClickListener(this);
		
		mClearButton = new ImageButton(context);
		mClearButton.setBackgroundResource(R.drawable.selector_placeholder);
		mClearButton.setLayoutParams(mClearLayout);
		mClearButton.setOnClickListener(this);
		
		mEditText = new EditText(context);
		// Resource id 0 removes the background.
		mEditText.setBackgroundResource(0);
		mEditText.setLayoutParams(mEditLayout);
		mEditText.setSingleLine();
		mEditText.addTextChangedListener(this);

		setIsInstantSearchEnabled(true);
	}
	
	protected void assignCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                    R.styleable.SearchEditText);
            
            // Button modes
            initClearButtonMode(attributeArray.getInt(10, ButtonMode.Auto.ordinal()));
            // Defaults are Auto for the clear button and Visible for the search button; an integer
            // outside the switch cases leaves the mode as it was.
            initSearchButtonMode(attributeArray.getInt(11, ButtonMode.Visible.ordinal()));
            
            // Search hint
            String hint = attributeArray.getString(9);
            if (hint != null) {
            	setSearchHint(hint);
            }
            
            // Images
            Drawable searchButtonDrawable = attributeArray.getDrawable(0);
            if (searchButtonDrawable != null) {
            	mSearchButton.setImageDrawable(searchButtonDrawable);
            }
            Drawable clearButtonDrawable = attributeArray.getDrawable(1);
            if (clearButtonDrawable != null) {
            	mClearButton.setImageDrawable(clearButtonDrawable);
            }

            // Text formatting
            mEditText.setTextColor(attributeArray.getColor(2, Color.BLACK));
            // Arguments are radius, dx, dy and colour; the zero defaults give radius 0, which
            // draws no shadow.
            mEditText.setShadowLayer(
            		attributeArray.getFloat(8, 0.0f),
            		attributeArray.getFloat(5, 0.0f),
            		attributeArray.getFloat(6, 0.0f),
            		attributeArray.getColor(3, Color.TRANSPARENT));
            
            // -1 marks an absent attribute, leaving the EditText's default text size.
            float textSize = attributeArray.getDimension(7, -1);
            if (textSize != -1) {
            	// getDimension already returns pixels
            	mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            attributeArray.recycle();
        }
	}

	/**
	 * Maps the XML integer by ordinal, for example 2 to Auto, then applies the mode at once.
	 */
	private void initClearButtonMode(final int buttonMode) {
		switch (buttonMode) {
			case 0:
				mClearButtonMode = ButtonMode.Gone;
				break;
			case 1:
				mClearButtonMode = ButtonMode.Visible;
				break;
			case 2:
				mClearButtonMode = ButtonMode.Auto;
				break;
			default:
				break;
		}
		applyClearButtonMode();
	}

	/**
	 * Only 0 and 1 are accepted for the search button; 2 (Auto) and other values leave the mode
	 * unchanged.
	 */
	private void initSearchButtonMode(final int buttonMode) {
		switch (buttonMode) {
			case 0:
				mSearchButtonMode = ButtonMode.Gone;
				break;
			case 1:
				mSearchButtonMode = ButtonMode.Visible;
				break;
			default:
				break;
		}
		applySearchButtonMode();
	}
	
	private void applySearchButtonMode() {
		// Returns early while no mode has been set, for example after initSearchButtonMode
		// received 2.
		if (mSearchButtonMode == null) {
			return;
		}
		switch (mSearchButtonMode) {
			case Gone:
				mSearchButton.setVisibility(GONE);
				break;
			case Visible:
				mSearchButton.setVisibility(VISIBLE);
				break;
			default:
				break;
		}
	}
	
	private void applyClearButtonMode() {
		switch (mClearButtonMode) {
			case Gone:
				mClearButton.setVisibility(GONE);
				break;
			case Visible:
				mClearButton.setVisibility(VISIBLE);
				break;
			case Auto:
				// Auto evaluates the current text at once, so text already present shows the
				// button.
				runAutoClearButtonMode(mEditText.getText().toString());
				break;
			default:
				break;
		}
	}

	private void runAutoClearButtonMode(final String searchText) {
		// Example: "a" has length 1 and shows the button; "" hides it, and GONE also frees its
		// space in the row.
		if (searchText.length() > 0) {
			mClearButton.setVisibility(VISIBLE);
		} else {
			mClearButton.setVisibility(GONE);
		}
	}

	protected void addViewsToLayout() {
        addView(mSearchButton);
        addView(mEditText);
        addView(mClearButton);
	}
	
	protected void onSearch(String searchText) {
		if (mOnSearchListener != null) {
			mOnSearchListener.search(searchText);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (mClearButton == v) {
			// setText fires afterTextChanged, which in instant mode already searches with "", so
			// the explicit search below runs only when instant search is off.
			mEditText.setText("");
			
			if (mIsInstantSearchEnabled == false) {
				onSearch(mEditText.getText().toString());
			}
		} else if (mSearchButton == v) {
			onSearch(mEditText.getText().toString());
		}

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// Nothing	
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		// Nothing
	}

	@Override
	public void afterTextChanged(Editable s) {
		final String searchText = s.toString();
		// Only Auto reacts to typing; Gone and Visible are never overridden here.
		if (mClearButtonMode == ButtonMode.Auto) {
			runAutoClearButtonMode(searchText);
		}
		
		if (mIsInstantSearchEnabled) {
			onSearch(searchText);
		}
	}

}
