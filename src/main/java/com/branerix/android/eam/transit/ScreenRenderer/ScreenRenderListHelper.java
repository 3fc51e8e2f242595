/*
 * Fixes a list's height from its measured rows, so that an outer scrolling container, not the list
 * itself, does the scrolling.
 */
package com.branerix.android.eam.transit.ScreenRenderer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ScreenRenderListHelper {

	/**
	 * Sets the list's height to the sum of its rows, dividers and padding, so all rows show when
	 * the list sits inside a scrolling panel. Rows are measured at the list's width, or at most
	 * the screen width before the list is laid out. Does nothing without an adapter.
	 */
	public static void setListViewHeightBasedOnItems(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth();
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
		int count = adapter.getCount();
		// Dividers sit only between rows. For example, 4 rows with 2 px dividers and 8 px padding
		// top and bottom start at 16 + 2 × 3 = 22 before row heights are added. Math.max keeps an
		// empty list at just its padding.
		int height = listView.getPaddingTop() + listView.getPaddingBottom() + listView.getDividerHeight() * Math.max(0, count - 1);
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter build a row just for measuring; no recycled row
			// is disturbed.
			View row = adapter.getView(i, null, listView);
			// An UNSPECIFIED height spec lets each row report its natural height.
			row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}
}
