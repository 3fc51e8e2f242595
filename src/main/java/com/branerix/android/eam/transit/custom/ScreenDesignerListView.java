/*
 * Lets the user reorder rows by dragging. A down event on a row's visible move handle is
 * intercepted, and that row's position is kept in mDragPos. Each later move finds the row under
 * the finger and calls moveRow. moveRow bubbles the dragged entry step by step to the new position
 * in mCheeseList, recordLayout and the adapter's selectedIndex, then notifies the adapter.
 * setCheeseList and recordLayout must be set before a drag starts, because moveRow uses both.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.adapter.ScreenDesignerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Screen designer list whose rows are reordered by dragging their move handle (R.id.imgMove).
 * The dragged row moves through the rows under the finger. Each step swaps two neighbouring rows,
 * both the texts in the list given to setCheeseList (the adapter's list) and the recordLayout
 * entries keyed by position, so recordLayout always describes the shown order. Row 0, the first
 * section, stays first.
 */
public class ScreenDesignerListView extends ListView {

	/**
	 * Keyed by list position; moveRow swaps its entries together with the texts.
	 */
	public HashMap<Integer, ArrayList<String>> recordLayout;
	private ArrayList<String> mCheeseList;
	/**
	 * INVALID_POSITION when no drag is running; otherwise the current position of the dragged row.
	 */
	private int mDragPos = INVALID_POSITION;

	public ScreenDesignerListView(Context context) {
		super(context);
	}

	public void setCheeseList(ArrayList<String> cheeseList) {
		mCheeseList = cheeseList;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			// pointToPosition gives an adapter position; subtracting the first visible position
			// turns it into a child index.
			View row = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
			View handle = row == null ? null : row.findViewById(R.id.imgMove);
			Rect r = new Rect();
			// Raw coordinates are in screen space, like getGlobalVisibleRect, so the hit test does
			// not depend on where the list sits.
			if (handle != null && handle.isShown() && handle.getGlobalVisibleRect(r)
					&& r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				mDragPos = pos;
				// Taking the down event sends the whole gesture to onTouchEvent instead of letting
				// the list scroll.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			// pos > 0 keeps row 0 from being displaced and also skips INVALID_POSITION (-1) when
			// the finger is over no row.
			if (pos > 0 && pos != mDragPos) {
				moveRow(mDragPos, pos);
				mDragPos = pos;
			}
			// Near the top or bottom edge the list scrolls, so a row can travel past the screen.
			int edge = getHeight() / 8;
			if (ev.getY() < edge || ev.getY() > getHeight() - edge) {
				// edge is one eighth of the height. For example, an 800 px list has 100 px bands,
				// and each move inside a band scrolls 100 px over 100 ms.
				smoothScrollBy(ev.getY() < edge ? -edge : edge, 100);
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mDragPos = INVALID_POSITION;
		}
		return true;
	}

	private void moveRow(int from, int to) {
		ScreenDesignerAdapter adapter = (ScreenDesignerAdapter) getAdapter();
		// Example: moving from 2 to 5 swaps (2,3), (3,4) and (4,5). The dragged entry ends at 5,
		// and the rows that were at 3 to 5 each move up by one.
		int step = to > from ? 1 : -1;
		for (int i = from; i != to; i += step) {
			Collections.swap(mCheeseList, i, i + step);
			ArrayList<String> entry = recordLayout.get(i);
			recordLayout.put(i, recordLayout.get(i + step));
			recordLayout.put(i + step, entry);
			// The selected row keeps its selection when a dragged row passes it.
			if (adapter.selectedIndex == i + step) {
				adapter.selectedIndex = i;
			} else if (adapter.selectedIndex == i) {
				adapter.selectedIndex = i + step;
			}
		}
		// Notified once after all swaps, so the list redraws once per move event.
		adapter.notifyDataSetChanged();
	}
}
