/*
 * Sort direction for grid rows, ascending or descending.
 */
package com.branerix.android.eam.common.service;

public enum SortType {
	SortTypeAsc,
	SortTypeDesc
}
