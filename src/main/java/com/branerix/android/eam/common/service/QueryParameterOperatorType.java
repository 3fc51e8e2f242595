/*
 * Closed set of comparison operators a grid filter parameter can carry, from equality and text
 * matching to bounds and emptiness tests.
 */
package com.branerix.android.eam.common.service;

/**
 * Operator of a grid filter; XMLDecoder maps each to its operator on the wire.
 */
public enum QueryParameterOperatorType {
	QueryParameterOperatorEqual,
	QueryParameterOperatorContains,
	QueryParameterOperatorStartsWith,
	QueryParameterOperatorEndsWith,
	QueryParameterOperatorIn,
	QueryParameterOperatorNotEqual,
	QueryParameterLessThanEqualTo,
	QueryParameterGreaterThanEqualTo,
	QueryParameterIsEmpty,
	QueryParameterNotEmpty
}
