package com.belralix.uscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belralix.uscan.R;

/*
 * A simple container for clickable layouts.  This view allows one to take a complex View
 * which is not inherently clickable (such as a <RelativeLayout>) and makes it clickable.
 */
public class ClickableRelativeLayoutContainer extends RelativeLayout {

	private View mContentView;
	
	/*
     * Constructor for use when instantiated programmatically
     */
    public ClickableRelativeLayoutContainer(Context context) {
        super(context);
        // The order matters: clickable is set first, then the attributes inflate the content, and
        // only then is it added.
        stageViews(context);
        assignCustomAttributes(context, null);
        addViewsToLayout();
    }

    /*
     * Constructor for use when instantiated from a layout xml
     */
    public ClickableRelativeLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        stageViews(context);
        assignCustomAttributes(context, attrs);
        addViewsToLayout();
    }

	protected void stageViews(Context context) {
		setClickable(true);
	}
	
	protected void assignCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ClickableRelativeLayoutContainer);
            
            // Content view
            {
	            // The value is used as a layout resource id. If it is 0 or missing, no content
	            // view is created.
	            int id = attributeArray.getResourceId(0, 0);
	            if (id > 0) {
		            // Not attached here, so that this layout supplies the layout params. The view
		            // is added exactly once, in addViewsToLayout.
		            mContentView = LayoutInflater.from(context).inflate(id, this, false);	
	            }
            }
            
            attributeArray.recycle();
        }
	}
	
	protected void addViewsToLayout() {
		if (mContentView != null) {
			addView(mContentView);
		}
	}
}
