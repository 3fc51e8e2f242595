/*
 * Holds a subsection's alignment and percentage as strings, plus its fields as a list of rows,
 * each row a list of field objects.
 */
package com.branerix.android.eam.transit.ScreenRenderer;

import java.util.ArrayList;

public class ScreenRenderSubSectionDataPojo {
	private String align;
	private String pct;
	private ArrayList<ArrayList<ScreenRenderFieldDataPojo>> field_arr;

	public void setAlign(String align) {
		this.align = align;
	}

	public String getAlign(){
		return align;
	}

	public void setPct(String pct) {
		this.pct = pct;
	}

	public String getPct(){
		return pct;
	}	

	/**
	 * The raw ArrayList is stored unchecked, so element types are only checked when a reader uses
	 * them as field objects.
	 */
	public void setField(ArrayList field_arr) {
		this.field_arr = field_arr;
	}

	public ArrayList<ArrayList<ScreenRenderFieldDataPojo>> getField() {
		return field_arr;
	}

}
