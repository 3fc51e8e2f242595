/*
 * Lays adapter rows side by side and scrolls them by a pixel offset. A data change or setAdapter
 * sets mRebuild and requests a layout. onLayout then recreates every child from the adapter,
 * measures it, clamps mOffset and places the children left to right, shifted by -mOffset. Drags
 * reported by the GestureDetector add to mOffset and request another layout. setSelection sets a
 * one-time flag that onLayout uses to scroll the selected row into view. A tap is matched to a
 * child by its x position and passed to performItemClick.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal strip of adapter rows that scrolls sideways. Every row is created (with this view
 * as parent and no convertView) when the adapter or its data changes, so it suits short lists.
 * A tap goes to the OnItemClickListener with this view as parent. The selected index is only
 * remembered and scrolled into view; the adapter decides how a selected row looks.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * -1 means no selection, and getSelectedView then returns null; an index beyond the children
	 * also gives null.
	 */
	private int mSelectedIndex = -1;
	/**
	 * Pixels scrolled past the left edge. onLayout clamps it to the range 0 to total row width
	 * minus view width.
	 */
	private int mOffset;
	/**
	 * Set by the observer and cleared by the next onLayout, so several changes before a layout
	 * cause only one rebuild.
	 */
	private boolean mRebuild;
	/**
	 * One-shot flag: onLayout applies it once and clears it, so later drags are not pulled back to
	 * the selection.
	 */
	private boolean mScrollToSelection;
	private final GestureDetector mGesture;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// No rows are built here; that waits for onLayout, which needs the view's height to
			// measure them.
			mRebuild = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down event makes the detector go on to report the scrolls
				// and taps of that gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left gives a
				// positive value, raises the offset and reveals rows further right.
				mOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Child index equals adapter position, because onLayout adds every adapter
						// row in order.
						return performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts scrolled to the left end.
		mOffset = 0;
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return mSelectedIndex >= 0 && mSelectedIndex < getChildCount() ? getChildAt(mSelectedIndex) : null;
	}

	@Override
	public void setSelection(int position) {
		mSelectedIndex = position;
		mScrollToSelection = true;
		requestLayout();
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mRebuild) {
			mRebuild = false;
			removeAllViewsInLayout();
			// A null adapter leaves no children, so the loops below do nothing.
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = mAdapter.getView(i, null, this);
				addViewInLayout(child, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
				// An unspecified width lets each row take its natural width; its height is capped
				// at the view's height.
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			}
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			int w = getChildAt(i).getMeasuredWidth();
			// The selected row is scrolled just far enough to be fully in view.
			if (mScrollToSelection && i == mSelectedIndex) {
				// Example: row starts at total 300, width w 100, view width 250, offset 0. min
				// keeps 0, then max(0, 300 + 100 - 250) gives 150, so the view shows 150 to 400
				// and the row's right edge lands at the view's right edge.
				mOffset = Math.min(mOffset, total);
				mOffset = Math.max(mOffset, total + w - getWidth());
			}
			total += w;
		}
		mScrollToSelection = false;
		// min is applied first, then max. When all rows together are narrower than the view, total
		// - getWidth() is negative and max brings the offset back to 0.
		mOffset = Math.max(0, Math.min(mOffset, total - getWidth()));
		int x = -mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Centres each row vertically in the view's height.
			int y = (bottom - top - h) / 2;
			child.layout(x, y, x + w, y + h);
			x += w;
		}
		invalidate();
	}
}
