/*
 * Shows rows of a list under a header row of column labels, sizing the columns by weights given as
 * strings. The caller sets labels, items and, optionally, column widths and a visible column
 * count, then calls loadListViewData. That method fills in default widths, builds the headers
 * once, and creates or updates a ChildSummaryListAdapter. Selection and scrolling go through that
 * adapter, so those methods expect it to exist.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.adapter.ChildSummaryListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SummaryListView extends LinearLayout {

	// support for selecting a row
	private Integer list_sel_indx = -1 ;

	/**
	 * Set once the headers are drawn so later loads do not add them again; refresh does not reset
	 * it.
	 */
	public boolean mHeaderDone = false ;

	public ListView lvActivityList = null;
	private ArrayList<HashMap> ListItm = null;
	private String[] fieldLabels = null;
	
	private String[] mColWidth = null;
	
	/**
	 * 0 shows every label; a positive value below the label count limits the number of columns.
	 */
	private int visibleFieldCount = 0;

	protected ArrayAdapter<HashMap> mAdapter;

	private String title;

	public SummaryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();

	}

	private void initView() {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		View v = li.inflate(R.layout.grid_summary_item_list, null);
		addView(v);

		ListItm = null;
		lvActivityList = (ListView) findViewById(R.id.listview);
	}
	
	public void setColumnVisibilityCount(int fieldCount) {
		visibleFieldCount = fieldCount;
	}

	/**
	 * fieldLabels must be set first, because its length sizes the default widths. With 5 labels
	 * and a visible count of 3, the widths become "1","1","1", giving three equal columns. The
	 * visible count is passed to the adapter only after the adapter is created or updated.
	 */
	public void loadListViewData() {
		 
		lvActivityList.setVisibility(View.VISIBLE);

		
		//Load default col widths if NULL
		if(mColWidth == null) {
			int fieldCount = fieldLabels.length;
			
			if (visibleFieldCount > 0 && fieldCount > visibleFieldCount)
				fieldCount = visibleFieldCount;
			
			String[] colWidth = new String[fieldCount];
			for (int i = 0; i < colWidth.length; ++i) {
				colWidth[i] = "1";
			}
			
			setColWidth(colWidth);
		}

			if(!mHeaderDone) {
				createListHeaders();
				this.mHeaderDone = true;
			}
		// The first load builds the adapter from the current items, labels and widths. Later loads
		// only swap in the new items and refresh, which also scrolls to the last row.
		if (this.mAdapter == null) {
			this.mAdapter = new ChildSummaryListAdapter(Utility.currentActivity, this.ListItm, this.fieldLabels, mColWidth);
			this.lvActivityList.setAdapter(this.mAdapter);
		} else {
			((ChildSummaryListAdapter) this.mAdapter).setList(this.ListItm);
			this.refreshList();
		}
		
		((ChildSummaryListAdapter) this.mAdapter).setVisibleFieldCount(visibleFieldCount);
		
	}


	// setters and getters

	public String[] getfieldLabels() {
		return fieldLabels;
	}

	public void setfieldLabels(String[] fieldLabels) {
		this.fieldLabels = fieldLabels;
	}

	public ArrayList<HashMap> getListItems() {
		return this.ListItm;
	}

	public void setListItems(ArrayList<HashMap> Items) {
		this.ListItm = Items;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setColWidth(String[] colWidths) {
		this.mColWidth = colWidths;
	}

	public void setAdapter(ArrayAdapter<HashMap> adapter) {
		this.mAdapter = adapter;
		this.lvActivityList.setAdapter(this.mAdapter);
		this.refreshList();
	}

	public void refreshList() {
		this.mAdapter.notifyDataSetChanged();
		scrollListViewToBottom();
	}

	/**
	 * Drops the items and removes every child view, including the inflated list layout, while
	 * lvActivityList still refers to the removed list.
	 */
	public void refresh() {
		this.ListItm = null;
		this.removeAllViewsInLayout();
		this.requestLayout();
	}

	/**
	 * Position -1 only updates the field; any other position requires the adapter to be set.
	 */
	public void setSelection(int position) {
		this.list_sel_indx = position;
		if(position != -1) {
			((ChildSummaryListAdapter) this.mAdapter).setSelectedIndex(position);
		}
	}

	public void clearSelection() {
		this.list_sel_indx = -1;
		if (mAdapter != null) {
			((ChildSummaryListAdapter) this.mAdapter).setSelectedIndex(this.list_sel_indx);
		}
	}

	/**
	 * Reads the selection from the adapter and stores it, so a choice made in the list shows up
	 * here.
	 */
	public Integer getSelectionIndex() {
		list_sel_indx = ((ChildSummaryListAdapter) this.mAdapter).getSelectedPosition();
		return list_sel_indx;
	}

	public void setList_sel_indx(Integer list_sel_indx) {
		this.list_sel_indx = list_sel_indx;
	}

	/**
	 * Headers are drawn only when there are at least two labels. Each header gets width 0 plus its
	 * weight, so the space is shared by weight: widths "1","2","1" give 25%, 50% and 25%.
	 * mColWidth needs at least as many parseable entries as there are drawn columns. A one-pixel
	 * left margin separates each header after the first.
	 */
	private void createListHeaders() {

		// Create the list column headers
		LinearLayout llHeaders = (LinearLayout) findViewById(R.id.listheaders);

		int iIndex = 0;
		llHeaders.setVisibility(View.VISIBLE);

		LinearLayout lladl = new LinearLayout(this.getContext());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				(float) 1);
		lladl.setLayoutParams(params1);

		// create list
		if ((fieldLabels != null) && (fieldLabels.length > 1)) {
			int fieldCount = fieldLabels.length;
			if (visibleFieldCount > 0 && fieldLabels.length > visibleFieldCount)
				fieldCount = visibleFieldCount;
			for (iIndex = 0; iIndex < fieldCount; iIndex++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						Float.parseFloat(mColWidth[iIndex]));
				TextView txt1 = (TextView) View.inflate(this.getContext(),
						R.layout.txtview, null);
				
				txt1.setPadding(10, 2, 10, 2);
				params.weight = Float.parseFloat(mColWidth[iIndex]);
				params.width =  0;
				
				if (iIndex > 0) {
					params.leftMargin = 1;
				}
				txt1.setLayoutParams(params);
				txt1.setText(fieldLabels[iIndex]);
				txt1.setTextColor(Color.WHITE);
				txt1.setBackgroundColor(Utility.getResources().getColor(R.color.darkgray));
				llHeaders.addView(txt1);

			}
		}
	}

	/**
	 * Posted so it runs after the list has handled the data change; with 10 rows it selects
	 * position 9.
	 */
	private void scrollListViewToBottom() {
		lvActivityList.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				lvActivityList.setSelection(mAdapter.getCount() - 1);
			}
		});
	}



	

}
