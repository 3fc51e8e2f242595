/*
 * Holds per-frame transform values that a subclass updates. applyTransformation(Transformation)
 * turns them into alpha and a Camera-built matrix.
 */
package com.branerix.android.eam.transit.custom;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation described by view-like properties. A subclass sets the fields for the current frame
 * and then calls applyTransformation(Transformation), which turns them into the frame's alpha and
 * matrix: a 3D rotation about the pivot, seen from a camera at depth mCameraZ, then a translation.
 */
public class ViewPropertyAnimation extends Animation {

	private final Camera mCamera = new Camera();
	protected float mWidth;
	protected float mHeight;
	protected float mAlpha = 1f;
	protected float mPivotX;
	protected float mPivotY;
	protected float mRotationX;
	protected float mRotationY;
	protected float mTranslationX;
	protected float mTranslationY;
	/** Camera depth; 0 keeps the camera's default distance. */
	protected float mCameraZ;

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Kept so subclasses can derive pivots, for example mPivotX = mWidth / 2 for a rotation
		// about the centre.
		mWidth = width;
		mHeight = height;
	}

	/**
	 * This overload takes no time fraction and is not Animation's two-argument callback, so a
	 * subclass has to call it from its own frame code.
	 */
	protected void applyTransformation(Transformation t) {
		Matrix m = t.getMatrix();
		// save and restore keep rotations from adding up across frames on the shared Camera.
		mCamera.save();
		if (mCameraZ != 0) {
			mCamera.setLocation(0, 0, mCameraZ);
		}
		mCamera.rotateX(mRotationX);
		mCamera.rotateY(mRotationY);
		mCamera.getMatrix(m);
		mCamera.restore();
		// The pre-translate moves the pivot to the origin before the rotation, and the
		// post-translate moves it back plus the translation. For example, a point at pivot (50,50)
		// stays at (50,50) under any rotation when both translations are 0.
		m.preTranslate(-mPivotX, -mPivotY);
		m.postTranslate(mPivotX + mTranslationX, mPivotY + mTranslationY);
		t.setAlpha(mAlpha);
	}
}
