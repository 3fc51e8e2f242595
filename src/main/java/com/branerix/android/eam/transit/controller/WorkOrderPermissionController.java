package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;

/**
 * Adds work order status and security checks on top of the base function permissions.
 */
public class WorkOrderPermissionController extends PermissionsController {

	/**
	 * Local Variables
	 */
	private R5EVENTS mRecordValue = null;

	/**
	 * WorkOrderPermissionController Constructor
	 * 
	 * @param pR5EVENTS - Reference to work order record Value model in use
	 */
	public WorkOrderPermissionController(R5EVENTS pR5EVENTS) {
		mRecordValue = pR5EVENTS;
	}

	@Override
	public Boolean canInsert(String pFunctionType, StringBuilder pErrorMessage) {
		Boolean vReturnValue = super.canInsert(pFunctionType, pErrorMessage);
		// if basic permission fails, then ignore business permission
		if (vReturnValue) {
			if (GenericUtility.isStringEqual(FunctionType.WORKORDER, pFunctionType)
					|| GenericUtility.isStringEqual(FunctionType.WORKREQUEST, pFunctionType)) {
				// work orders and work requests only need the basic insert permission
				vReturnValue = Boolean.TRUE;
			} else {
				if (vReturnValue && GenericUtility.isStringEqual(FunctionType.WOEQUIPMENT, pFunctionType)) {

					vReturnValue = workOrderIsWorkRequestBusinessPermission(pErrorMessage);
				}

				if (vReturnValue) {
					vReturnValue = workOrderUpdateBusinessPermission(pErrorMessage);
				}
			}
		}
		return vReturnValue;
	}

	/**
	 * Determines if the selected work order is in status Q, in which case records can not be added or modified.
	 * 
	 * @param pErrorMessage - Place holder for error messages
	 * @return Boolean - True when method passes
	 */
	public Boolean workOrderIsWorkRequestBusinessPermission(StringBuilder pErrorMessage) {
		final StringBuilder builder = initialize(pErrorMessage);

		Boolean vReturnValue = Boolean.TRUE;

		// A null record passes this check.
		if (mRecordValue != null && GenericUtility.isStringEqual("Q", mRecordValue.EVT_RSTATUS)) {
			vReturnValue = Boolean.FALSE;
			builder.append("The current status of this work order does not allow additions or modifications to this page.");
		}
		return vReturnValue;
	}

	/**
	 * Determines if the selected record may be updated: not when it is read only due to department security, not when its job type is not authorized,
	 * and not when its status is C.
	 * 
	 * @param pErrorMessage - Place holder for error messages
	 * @return Boolean - True when method passes
	 */
	public Boolean workOrderUpdateBusinessPermission(StringBuilder pErrorMessage) {
		final StringBuilder builder = initialize(pErrorMessage);

		Boolean vReturnValue = Boolean.TRUE;

		// Only the first failing rule adds a message, in this order: department security, then job
		// type, then status C.
		if (mRecordValue != null && mRecordValue.mIsDepartmentSecurityReadOnly) {
			vReturnValue = Boolean.FALSE;
			builder.append("Permission to update this record is denied due to insufficient department security rights.");
		} else if (mRecordValue != null && mRecordValue.mIsJobTypeAuthReadOnly) {
			vReturnValue = Boolean.FALSE;
			builder.append("Work Order authorization denied for work order.");
		} else if (mRecordValue != null && GenericUtility.isStringEqual("C", mRecordValue.EVT_RSTATUS)) {
			vReturnValue = Boolean.FALSE;
			builder.append("The current status of this work order does not allow additions or modifications to this page.");
		}
		return vReturnValue;
	}

	@Override
	public Boolean canUpdate(String pFunctionType, StringBuilder pErrorMessage) {
		Boolean vReturnValue = super.canUpdate(pFunctionType, pErrorMessage);

		if (vReturnValue) {
			vReturnValue = workOrderUpdateBusinessPermission(pErrorMessage);
		}
		return vReturnValue;
	}
}
