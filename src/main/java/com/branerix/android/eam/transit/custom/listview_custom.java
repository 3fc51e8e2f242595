/*
 * ListView with a load-more footer button from R.layout.download_button and a GridData that
 * gathers rows across pages. The first setGridData copies the rows, field names and paging state;
 * later calls append rows and refresh the paging state. refreshList tells the adapter the data
 * changed, unwrapping the HeaderViewListAdapter that ListView puts around an adapter once a footer
 * is present.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.transit.R;

import java.util.List;

public class listview_custom extends ListView {
	
	private View layout;
	private LayoutInflater inflator;
	/**
	 * Starts at -1 and changes only through setList_sel_indx.
	 */
	private Integer list_sel_indx = -1;
	private Button btn;
	public GridData gridData;

	public listview_custom(Context context) {
		super(context);
		createLoadMoreButton();
	}

	public listview_custom(Context context, AttributeSet attrs) {
		super(context, attrs);
		createLoadMoreButton();
	}

	public listview_custom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createLoadMoreButton();
	}
	
	public List<String[]> getList()
	{
		// Null until setGridData is first called; getPosOfFieldinList and getListfldName need it
		// set.
		return gridData == null ? null : gridData.fieldValues;
	}
	
	public int getPosOfFieldinList(String fieldName){
		int position = gridData.getIndex(fieldName);
		return position;
	}
	
	public void setGridData(GridData grdData){
		
		// Rows are added by reference, so the String[] arrays are shared with grdData. Paging
		// state is copied only when field names exist; otherwise it keeps whatever new GridData()
		// sets.
		if(gridData==null){
			gridData = new GridData();
			for(int i=0; i<grdData.fieldValues.size(); i++){
				gridData.fieldValues.add(grdData.fieldValues.get(i));
			}
			if(grdData.fieldName != null)
			{
				gridData.fieldName = new String[grdData.fieldName.length];
				for(int i=0; i < grdData.fieldName.length;i++)
				{
					gridData.fieldName[i] = grdData.fieldName[i];
				}
				gridData.currentPosition = grdData.currentPosition;
				gridData.moreData = grdData.moreData;
				gridData.session = grdData.session;
			}
		}
		else{		
			// Appends, so 20 rows followed by 20 more gives 40; field names stay as set by the
			// first call.
			for(int i=0; i<grdData.fieldValues.size(); i++){
				gridData.fieldValues.add(grdData.fieldValues.get(i));
			}
			gridData.currentPosition = grdData.currentPosition;
			gridData.moreData = grdData.moreData;
			gridData.session = grdData.session;
		}
	}
	
	public Integer getList_sel_indx() {
		return list_sel_indx;
	}
	
	public void setList_sel_indx(Integer list_sel_indx) {
		this.list_sel_indx = list_sel_indx;
	}
	
	public String[] getListfldName() {
		return gridData.fieldName;
	}
	
	public Button getBtn() {
		return btn;
	}
	
	public void setBtnVisibility(Boolean visibility){
		if(visibility)
			btn.setVisibility(View.VISIBLE);
		else
			btn.setVisibility(View.GONE);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {	
		super.setAdapter(adapter);	
	}
	
	private void createLoadMoreButton() {
	    inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layout = inflator.inflate(R.layout.download_button, null);
	    // Adding the footer in the constructor puts it in place before any setAdapter call.
	    addLoadMoreButton();
	    btn = (Button)layout.findViewById(R.id.btndownload);
	  }
	  
	  private void addLoadMoreButton() {
	    // Ensures a single footer even if this is called again.
	    if (getFooterViewsCount() <= 0) {
	      addFooterView(layout);
	    }
	  }
	  
	  public void refreshList(){
		  ListAdapter adapter = this.getAdapter();
	      if(adapter != null){
	            // Adapters that are neither ArrayAdapter nor a wrapper around one are left
	            // unnotified.
	            if(adapter instanceof HeaderViewListAdapter){
	        	   ((ArrayAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter()).notifyDataSetChanged();
	            }
	            else if(adapter instanceof ArrayAdapter){
	        	   ((ArrayAdapter)adapter).notifyDataSetChanged();
	            }
	      }
	  }

}
