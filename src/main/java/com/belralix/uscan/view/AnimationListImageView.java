/*
 * Shows an AnimationDrawable as the image and starts or stops it on request, guarding the on/off
 * flag with a lock. The drawable comes from the view's XML attributes or from
 * setAnimationDrawable. turnAnimationOn swaps that drawable in as the image and posts the start to
 * the view's message queue, while turnAnimationOff and resetAnimation act on whatever drawable is
 * currently shown, and only when it is an AnimationDrawable. Every constructor calls
 * assignCustomAttributes, which creates the lock before anything else uses it.
 */
package com.belralix.uscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belralix.uscan.R;

import java.util.concurrent.locks.ReentrantLock;

/*
 * Behaves like a normal ImageView, but can substitute in AnimationDrawable as
 * a source and run the animation.
 */
public class AnimationListImageView extends ImageView {

	/**
	 * Drawable that turnAnimationOn puts in place; changing it while the animation is on does not
	 * change the image shown until an off and on cycle.
	 */
	private AnimationDrawable mAnimationDrawable;
	/**
	 * True from turnAnimationOn until turnAnimationOff; written only while mLock is held.
	 */
	private boolean mIsAnimationOn;
	/**
	 * Serialises the on/off flag between public callers and the posted start task.
	 */
	private ReentrantLock mLock;
	
	/**
	 * @return the mIsAnimationOn
	 */
	public boolean getIsAnimationOn() {
		return mIsAnimationOn;
	}

	/**
	 * @return the mAnimationDrawable
	 */
	public AnimationDrawable getAnimationDrawable() {
		return mAnimationDrawable;
	}

	/**
	 * @param mAnimationDrawable the mAnimationDrawable to set
	 */
	public void setAnimationDrawable(AnimationDrawable mAnimationDrawable) {
		this.mAnimationDrawable = mAnimationDrawable;
	}
	
    public AnimationListImageView(Context context) {
        super(context);
        assignCustomAttributes(context, null);
    }

    public AnimationListImageView(Context context, AttributeSet ats) {
        super(context, ats);
        assignCustomAttributes(context, ats);
    }

	public AnimationListImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		assignCustomAttributes(context, attrs);
	}

    protected void assignCustomAttributes(Context context, AttributeSet attrs) {
    	// Created first, because turnAnimationOn below already needs it.
    	mLock = new ReentrantLock();
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                    R.styleable.AnimationListImageView);

            // The cast expects the styleable's first attribute to be an animation-list drawable;
            // an absent attribute yields null.
            mAnimationDrawable = (AnimationDrawable)attributeArray.getDrawable(0);
            // The second styleable attribute, false by default, starts the animation at inflation.
            if (attributeArray.getBoolean(1, false)) {
            	turnAnimationOn();
            }
            
            attributeArray.recycle();
        }
    }
    
    /**
     * Stop and replay the animation right away
     */
    public void resetAnimation() {
    	mLock.lock();
    	// Acts only on the drawable actually shown, so an image set by other means is left alone.
    	if (mIsAnimationOn && getDrawable() instanceof AnimationDrawable) {
	    	AnimationDrawable drawable = (AnimationDrawable)getDrawable();
	    	// AnimationDrawable.start does nothing while running, so stopping first makes it
	    	// replay from the first frame.
	    	drawable.stop();
	    	drawable.start();
    	}
    	mLock.unlock();
    }
    
    public void turnAnimationOn() {
    	boolean shouldRunAnimation = false;
    	
    	mLock.lock();
    	// A second call while already on does nothing, so the drawable is not swapped or posted
    	// twice.
    	if (!mIsAnimationOn) {
    		mIsAnimationOn = true;
    		shouldRunAnimation = true;
    		
    		setImageDrawable(mAnimationDrawable);
    	}
    	mLock.unlock();

    	if (shouldRunAnimation) {
    		// Posted rather than run here; the task re-checks the flag, so a turnAnimationOff
    		// before it runs cancels the start.
    		runAnimation(this);
    	}
    }
    
    public void turnAnimationOff() {
    	mLock.lock();
    	if (mIsAnimationOn) {
    		mIsAnimationOn  = false;

    		// Only stops the shown drawable; the image stays in place on its current frame.
    		if (getDrawable() instanceof AnimationDrawable) {
    			AnimationDrawable drawable = (AnimationDrawable)getDrawable();
    			drawable.stop();
    		}
    	}
    	mLock.unlock();
    }
    	
    private void runAnimation(final ImageView imageView) {
    	// If the view has no handler yet, the task is queued and runs once the view is attached.
    	imageView.post(new Runnable() {
				@Override
				public void run() {
					mLock.lock();
					
					if (mIsAnimationOn) {
						AnimationDrawable drawable = (AnimationDrawable)imageView.getDrawable();
				        // The isRunning check leaves an animation that is already playing
				        // untouched.
				        if (!drawable.isRunning()) {
				        	drawable.start();
				        }
					}
					
					mLock.unlock();
				}
    	});
    }
}
