package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.utils.GenericUtility;

/**
 * Adds a department-security check on one equipment record to the base insert and update
 * permissions. The base check runs first, and the extra check runs only when the base check
 * passes.
 */
public class EquipmentPermissionController extends PermissionsController{
	
	private R5OBJECTS mRecordValue = null;
	
	public EquipmentPermissionController(R5OBJECTS pR5OBJECTS){
		mRecordValue = pR5OBJECTS;
	}

	@Override
	public Boolean canInsert(String pFunctionType, StringBuilder pErrorMessage) {
		Boolean vReturnValue = super.canInsert(pFunctionType, pErrorMessage);
		// For inserts the record check is skipped when the function type is EQUIPMENT; updates
		// always apply it.
		if(vReturnValue&&!GenericUtility.isStringEqual(FunctionType.EQUIPMENT, pFunctionType)){
			vReturnValue = equipmentUpdateBusinessPermission(pErrorMessage);
		}
		return vReturnValue;
	}
	
	/**
	 * A null record passes. A record marked department-security read-only fails, and the reason is
	 * appended to the builder returned by initialize.
	 */
	private Boolean equipmentUpdateBusinessPermission(StringBuilder pErrorMessage){
		StringBuilder builder = initialize(pErrorMessage);
		Boolean vReturnValue = true;
		if (null != mRecordValue && mRecordValue.mIsDepartmentSecurityReadOnly) {
			vReturnValue = false;
			builder.append("Permission to update this record is denied due to insufficient department security rights.");
		}
		return vReturnValue;
	}

	@Override
	public Boolean canUpdate(String pFunctionType, StringBuilder pErrorMessage) {
		Boolean vReturnValue = super.canUpdate(pFunctionType, pErrorMessage);
		if(vReturnValue){
			vReturnValue = equipmentUpdateBusinessPermission(pErrorMessage);
		}
		return vReturnValue;
	}

}
