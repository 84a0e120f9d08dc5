package com.belralix.uscan.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotate an view on it's Y axis.
 */
public class RotateAboutYAxisAnimation extends Animation {

	private float mFromDegrees;
	private float mToDegrees;
	private float mCenterX;
	private float mCenterY;
	private float mZDepth;
	private boolean mIsMirrored;
	private Camera mCamera;
	private boolean mZDepthIsZoomIn;
	
	public boolean getZDepthIsZoomIn() {
		return mZDepthIsZoomIn;
	}
	public void setZDepthIsZoomIn(boolean zDepthIsZoomIn) {
		mZDepthIsZoomIn = zDepthIsZoomIn;
	}
	public float getZDepth() {
		return mZDepth;
	}
	public void setZDepth(float zDepth) {
		mZDepth = zDepth;
	}
	public boolean getIsMirrored() {
		return mIsMirrored;
	}
	public void setIsMirrored(boolean isMirrored) {
		mIsMirrored = isMirrored;
	}
	public float getToDegrees() {
		return mToDegrees;
	}
	public void setToDegrees(float toDegrees) {
		mToDegrees = toDegrees;
	}
	public float getFromDegrees() {
		return mFromDegrees;
	}
	public void setFromDegrees(float fromDegrees) {
		mFromDegrees = fromDegrees;
	}
	
	/**
	 * Creates a 3D flip animation with all parameters left at their defaults;
	 * configure it through the setters.
	 */
	public RotateAboutYAxisAnimation() {}
	
	/**
	 * Creates a 3D flip animation between two views
	 * 
	 * @param fromDegrees
	 *        Start rotation in degrees along the Y axis.
	 * @param toDegrees
	 *        End rotation in degrees along the Y axis.
	 * @param zDepth
	 *        Depth z-position for the center of the animation (this matches the
	 *        Camera's traslate's z property)
	 * @param isMirrored
	 *        If true, mirror the X axis for RTL-rendered canvases
	 * @param is3DEffectZoomIn
	 *        True to zoom-in, false to zoom-out
	 */
	public RotateAboutYAxisAnimation(float fromDegrees,
									 float toDegrees,
									 float zDepth,
									 boolean isMirrored,
									 boolean is3DEffectZoomIn) {
		mZDepthIsZoomIn = is3DEffectZoomIn;
		mZDepth = zDepth;
		mIsMirrored = isMirrored;
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
	}
	
	@Override
	public void initialize(
			final int width,
			final int height,
			final int parentWidth,
			final int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The pivot is the animated view's own centre. The Camera is created here, so
		// applyTransformation relies on initialize having run first.
		this.mCenterX = (float) width / 2.0f; // width/2;
		this.mCenterY = (float) height / 2.0f; // height/2;
		this.mCamera = new Camera();
	}
	
	@Override
	protected void applyTransformation(final float normalizedInterpolatedTime,
									   final Transformation transformation) {
		// raw interpolated time is between [0-1]
		if(normalizedInterpolatedTime > 0.5) {
			// second half: progress of this half mapped to [0, 1]
			final float progress1 = (normalizedInterpolatedTime - 0.5f) / 0.5f;
			if(mZDepthIsZoomIn) {
				this.animate(progress1, 1f, transformation);
			}
			else {
				this.animate(1f, progress1, transformation);
			}
		}
		else {
			// first half: progress of this half mapped to [0, 1]
			final float progress2 = normalizedInterpolatedTime / 0.5f;
			if(this.mZDepthIsZoomIn) {
				this.animate(0f, progress2, transformation);
			}
			else {
				this.animate(progress2, 0f, transformation);
			}
		}
	}
	
	/**
	 * @param towardsBackFace E [0, 1], progress driving the z translation when zooming in
	 * @param towardsFranFace E [0, 1], progress driving the rotation (and the z translation when zooming out)
	 */
	private void animate(final float towardsBackFace,
						 final float towardsFranFace,
						 final Transformation transformation) {
		
		final float degrees = this.mFromDegrees + ((this.mToDegrees - this.mFromDegrees) * towardsFranFace);
		
		final float centerX = this.mCenterX;
		final float centerY = this.mCenterY;
		final float zDepth = this.mZDepth;
		
		final Matrix matrix = transformation.getMatrix();
		
		final Camera camera = this.mCamera;
		// save and restore keep translations and rotations from piling up on the shared Camera
		// across frames.
		camera.save();
		
		// With zero depth only the rotation is applied. A positive depth pushes the view away and
		// makes it smaller.
		if(zDepth != 0) {
			if(this.mZDepthIsZoomIn) {
				camera.translate(0f, 0f, zDepth * (1f - towardsBackFace));
			}
			else {
				camera.translate(0f, 0f, zDepth * towardsFranFace);
			}
		}
		// C--rotate the camera to give the 3D look
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		
		// C--pre-scale the matrix so when rotated if flips the X axis (for
		// mirroring RTL displays)
		if(this.mIsMirrored) {
			matrix.preScale(-1.0f, 1.0f);
		}
		
		// B--pre-translate values to put the 3D object at the origin for
		// realistic rendering
		matrix.preTranslate(-centerX, -centerY);
		// B--post translate to put the 3D object in place to simulate rotation
		// (horizon/vanishing point)
		matrix.postTranslate(centerX, centerY);
	}
}
