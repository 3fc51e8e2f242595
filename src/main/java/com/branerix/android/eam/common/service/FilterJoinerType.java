/*
 * LocalService.getGrid writes FilterJoinerOr as OR and any other joiner as AND.
 */
package com.branerix.android.eam.common.service;

public enum FilterJoinerType {
	FilterJoinerAnd,
	FilterJoinerOr
}
