/*
 * Builds a new, fully configured Animation for each PreDefinedAnimation value on every call. The
 * two flips are consecutive halves of one turn about the Y axis: out goes from 0 to 90 degrees and
 * in goes from 90 to 180. The progress spinner rotates without end around the view's center.
 */
package com.belralix.uscan.view.animation;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationFactory {
    public static enum PreDefinedAnimation {
        FlipIn,
        FlipOut,
        RotateProgressAnimation
	}
    
    public static Animation create(PreDefinedAnimation type) {
        Animation animation = null;
        switch(type) {
            case FlipIn:
                animation = createFlipIn();
                break;
            case FlipOut:
                animation = createFlipOut();
                break;
            case RotateProgressAnimation:
                animation = createRotateProgress();
                break;
        }
        
        return animation;
    }

    private static RotateAboutYAxisAnimation createFlipOut() {
        // Zoom-out mode: the camera z offset grows from 0 to 400 while the view turns edge-on.
        RotateAboutYAxisAnimation animation = new RotateAboutYAxisAnimation(0, 90, 400, false, false);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        return animation;
    }

    private static RotateAboutYAxisAnimation createFlipIn() {
        // Mirroring cancels the X flip a 180 degree turn causes, so the incoming face reads
        // normally.
        RotateAboutYAxisAnimation animation = new RotateAboutYAxisAnimation(90, 180, 400, true, true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        return animation;
    }

    private static RotateAnimation createRotateProgress() {
        RotateAnimation animation;
        
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        // The spinner never ends by itself, so it must be cancelled or cleared.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(2000);
        return animation;
    }
}
