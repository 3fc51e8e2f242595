/*
 * Two grid query kinds, a list and a LOV.
 */
package com.branerix.android.eam.common.service;

public enum GridQueryType {
	GridQueryTypeList,
	GridQueryTypeLov
}
