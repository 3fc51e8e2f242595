/*
 * Decides whether a work-order activity may be inserted or updated, first applying the base
 * PermissionsController checks and then activity rules. The business checks delegate to a
 * WorkOrderPermissionController built from the parent event, then test the activity's
 * deferred-maintenance flag. Messages are written into the builder that initialize returns for the
 * caller's StringBuilder.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;

public class ActivityPermissionController extends PermissionsController {
    /**
     * The activity record; when null, the deferred-maintenance check is skipped.
     */
    private R5ACTIVITIES mRecordValue = null;
    private WorkOrderPermissionController mWOPermissionController = null;

    public ActivityPermissionController(R5EVENTS pR5EVENTS , R5ACTIVITIES pR5ACTIVITIES)
    {
        mRecordValue = pR5ACTIVITIES;
        mWOPermissionController = new WorkOrderPermissionController(pR5EVENTS);
    }

    @Override
    public Boolean canInsert(String pFunctionType, StringBuilder pErrorMessage) {
        Boolean vReturnValue = super.canInsert(pFunctionType, pErrorMessage);
        if(vReturnValue)
        {
            if(GenericUtility.isStringEqual(FunctionType.WOACTIVITY, pFunctionType))
            {
                vReturnValue = activityInsertBusinessPermission(pErrorMessage);
            }
            else
            {
                if(GenericUtility.isStringEqual(FunctionType.CHECKLIST, pFunctionType))
                {
                    vReturnValue = Boolean.FALSE;
                }
                else
                {
                    vReturnValue = activityUpdateBusinessPermission(pErrorMessage);
                }
            }
        }
        return vReturnValue;
    }

    private Boolean activityInsertBusinessPermission(StringBuilder pErrorMessage)
    {
        StringBuilder vErrorMessage = initialize(pErrorMessage);
        Boolean vReturnValue;

        // The work-request check runs only when the work-order update check passes, so it is not
        // reached after the first check fails.
        vReturnValue = mWOPermissionController.workOrderUpdateBusinessPermission(vErrorMessage);

        if(vReturnValue)
        {
            vReturnValue = mWOPermissionController.workOrderIsWorkRequestBusinessPermission(vErrorMessage);
        }

        return vReturnValue;
    }
    private Boolean activityUpdateBusinessPermission(StringBuilder pErrorMessage)
    {
        StringBuilder vErrorMessage = initialize(pErrorMessage);
        Boolean vReturnValue;

        vReturnValue = mWOPermissionController.workOrderUpdateBusinessPermission(vErrorMessage);
        if(vReturnValue)
        {
            vReturnValue = mWOPermissionController.workOrderIsWorkRequestBusinessPermission(vErrorMessage);
        }
        // A deferred activity is refused as tested by isFlagValueChecked, and the reason is
        // appended to the message builder.
        if(vReturnValue && mRecordValue != null)
        {
            if(GenericUtility.isFlagValueChecked(mRecordValue.ACT_DEFERMAINTENANCE, Boolean.FALSE))
            {
                vReturnValue = Boolean.FALSE;
                vErrorMessage.append("Cannot update a deferred activity.");
            }
        }
        return vReturnValue;
    }

    @Override
    public Boolean canUpdate(String pFunctionType, StringBuilder pErrorMessage) {
        Boolean vReturnValue;
        vReturnValue = super.canUpdate(pFunctionType, pErrorMessage);

        // For ADDITIONALCOSTS the base insert result replaces the base update result, which is
        // discarded. The activity update rules then apply for every function type.
        if(GenericUtility.isStringEqual(FunctionType.ADDITIONALCOSTS, pFunctionType))
        {
            vReturnValue = super.canInsert(pFunctionType, pErrorMessage);
        }

        if(vReturnValue)
        {
            vReturnValue = activityUpdateBusinessPermission(pErrorMessage);
        }

        return vReturnValue;
    }
}
