/*
 * Holds one function code and whether select, insert, update and delete are allowed.
 */
package com.branerix.android.eam.transit.controller;

public class FunctionPermissions {

	public String function;
	public boolean select;
	public boolean insert;
	public boolean update;
	public boolean delete;
}
