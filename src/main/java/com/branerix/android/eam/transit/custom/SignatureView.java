/*
 * Records finger strokes in an off-screen bitmap and paints that bitmap in onDraw. onSizeChanged
 * creates the bitmap and its Canvas and copies any earlier drawing into them, so touch handling
 * and clearSig need a layout to have happened first. A down event stamps a dot, and each move
 * draws a line from the last point.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing pad for a signature. Finger strokes are drawn in black onto a transparent bitmap of the
 * view's size, which getImage returns; the view's background is not part of it.
 */
public class SignatureView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private float mLastX;
	private float mLastY;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// A 3 dp stroke, converted to pixels.
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A new size keeps what was drawn so far, cut to the new bounds.
		Bitmap old = mBitmap;
		// Math.max avoids a zero size, which createBitmap rejects.
		mBitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		if (old != null) {
			mCanvas.drawBitmap(old, 0, 0, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mCanvas.drawPoint(x, y, mPaint);
				break;
			case MotionEvent.ACTION_MOVE:
				mCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
				break;
			default:
				// Up and other actions draw nothing and keep the last point. The next down starts
				// a new stroke, so separate strokes are never joined.
				return true;
		}
		// Kept so the next move draws its line from here.
		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}

	public void clearSig() {
		// Clears the pixels in place, so a bitmap returned earlier by getImage is cleared too.
		mBitmap.eraseColor(Color.TRANSPARENT);
		invalidate();
	}

	/**
	 * Returns the drawing itself, not a copy; it is null while the view has never been laid out.
	 */
	public Bitmap getImage() {
		return mBitmap;
	}
}
