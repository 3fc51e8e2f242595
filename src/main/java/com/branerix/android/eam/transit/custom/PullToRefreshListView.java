/*
 * Puts a listview_custom inside PullToRefreshBase. The pull header is added as a non-selectable
 * header row, and the list counts as ready for a pull when its first row sits at the top padding.
 * The other methods forward to the list. getAdapter unwraps the header wrapper, and setSelection
 * shifts the index by the header count.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.branerix.android.eam.common.struct.GridData;

import java.util.List;

/**
 * Pull-to-refresh around a listview_custom. The pull header is the list's only header row, so
 * list position p shows data row p - 1. The list methods below pass through to the list.
 */
public class PullToRefreshListView extends PullToRefreshBase<listview_custom> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected listview_custom createRefreshableView(Context context) {
		listview_custom list = new listview_custom(context);
		// No divider is drawn under the header row.
		list.setHeaderDividersEnabled(false);
		// Null data and isSelectable false keep the header row from acting as a clickable item.
		list.addHeaderView(getHeader(), null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPull() {
		// Showing position 0 is not enough: the first child must also not be scrolled partly above
		// the top padding. An empty list counts as ready.
		listview_custom list = getRefreshableView();
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/** The adapter given to setAdapter, without the header/footer wrapper. */
	public ListAdapter getAdapter() {
		ListAdapter adapter = getRefreshableView().getAdapter();
		// ListView wraps the adapter in a HeaderViewListAdapter when headers exist, so callers get
		// back the adapter they set.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** Scrolls to data row index (not list position), the value kept by setList_sel_indx. */
	public void setSelection(int index) {
		// Example: data index 3 with one header row becomes list position 4.
		getRefreshableView().setSelection(index + getRefreshableView().getHeaderViewsCount());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public Button getBtn() {
		return getRefreshableView().getBtn();
	}

	public void setBtnVisibility(Boolean visibility) {
		getRefreshableView().setBtnVisibility(visibility);
	}

	public Integer getList_sel_indx() {
		return getRefreshableView().getList_sel_indx();
	}

	public void setList_sel_indx(Integer index) {
		getRefreshableView().setList_sel_indx(index);
	}

	public List<String[]> getList() {
		return getRefreshableView().getList();
	}

	public GridData getGridData() {
		return getRefreshableView().gridData;
	}

	public void setGridData(GridData gridData) {
		getRefreshableView().setGridData(gridData);
	}

	public void refreshList() {
		getRefreshableView().refreshList();
	}
}
