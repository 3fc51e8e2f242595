/*
 * Builds flip animations that turn a view 180 degrees about one edge while sliding it by its own
 * size, either bringing it into view (enter) or taking it away (exit). The factory sends UP and
 * DOWN to a vertical subclass and LEFT and RIGHT to a horizontal one. Each subclass sets its pivot
 * and camera depth in initialize, then on each frame turns progress into rotation, translation and
 * alpha on inherited fields.
 */
package com.branerix.android.eam.transit.custom;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.view.animation.Transformation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Flip animation that rotates a view in or out of sight along the given direction.
 */
public class CustomFlipAnimation extends ViewPropertyAnimation {

	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;
	public static final long DURATION = 450;

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({UP,DOWN,LEFT,RIGHT})
	@interface Direction {}

	protected final @Direction int mDirection;
	protected final boolean mEnter;

	@NonNull
	public static CustomFlipAnimation create(final @Direction int direction, final boolean isEnter, final long duration) {
		switch (direction) {
			case UP:
			case DOWN: return new VerticalFlipAnimation(direction, isEnter, duration);
			case LEFT:
			case RIGHT: return new HorizontalFlipAnimation(direction, isEnter, duration);
		}
		// Any value outside the four constants falls back to a horizontal flip.
		return new HorizontalFlipAnimation(direction, isEnter, duration);
	}

	/**
	 * Private, so instances come only from the factory through the two nested subclasses.
	 */
	private CustomFlipAnimation(final @Direction int direction, final boolean enter, final long duration) {
		super();
		mDirection = direction;
		mEnter = enter;
		setDuration(duration);
	}

	private static class VerticalFlipAnimation extends CustomFlipAnimation {

		public VerticalFlipAnimation(@Direction int direction, boolean enter, long duration) {
			super(direction, enter, duration);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mPivotX = 0.5f * width;
			// The pivot is the top edge when entering UP or exiting DOWN, and the bottom edge
			// otherwise.
			mPivotY = mEnter == (mDirection == UP) ? 0f : height;
			mCameraZ = -0.015f * height;
		}

		@Override
		protected void applyTransformation(float mfFactor, Transformation mat) {
			// Entering maps progress 0..1 to -1..0, so the view ends unrotated; exiting maps it to
			// 0..1. At 0.25, entering gives -0.75, which is -135 degrees for UP.
			float factor = mEnter ? mfFactor - 1 : mfFactor;

			factor = mDirection == DOWN ? -factor : factor;

			mRotationX = factor * 180f;
			mTranslationY = -factor * mHeight;
			super.applyTransformation(mfFactor, mat);
			if (mEnter) {
				// Visibility switches at the halfway point, where the view is edge-on at 90
				// degrees, so its mirrored side past that angle is not shown.
				mAlpha = mfFactor <= 0.5f ? 0 : 1;
			} else {
				mAlpha = mfFactor <= 0.5f ? 1 : 0;
			}
			applyTransformation(mat);
		}
	}

	private static class HorizontalFlipAnimation extends CustomFlipAnimation {

		public HorizontalFlipAnimation(@Direction int direction, boolean enter, long duration) {
			super(direction, enter, duration);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mPivotX = mEnter == (mDirection == LEFT) ? 0f : width;
			mPivotY = 0.5f * height;
			mCameraZ = -0.015f * width;
		}

		@Override
		protected void applyTransformation(float mfFactor, Transformation mat) {
			float factor = mEnter ? mfFactor - 1 : mfFactor;

			factor = mDirection == RIGHT ? -factor : factor;

			// Exiting LEFT at progress 0.5 gives factor 0.5, a rotation of -90 degrees and a shift
			// of minus half the width.
			mRotationY = -factor * 180f;
			mTranslationX = -factor * mWidth;
			super.applyTransformation(mfFactor, mat);
			if (mEnter) {
				mAlpha = mfFactor <= 0.5f ? 0 : 1;
			} else {
				mAlpha = mfFactor <= 0.5f ? 1 : 0;
			}
			applyTransformation(mat);
		}
	}
}
