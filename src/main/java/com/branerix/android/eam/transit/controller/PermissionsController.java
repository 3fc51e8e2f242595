/*
 * Answers whether the logged-in user's group may insert, update or delete a given function, using
 * r5permissions rows read from the local database. The rows are loaded on first lookup into a
 * static map shared by all instances and reused until Reset clears it. Each canX method returns
 * the flag and, when it is false, appends a translated refusal message to the caller's builder.
 */
package com.branerix.android.eam.transit.controller;

import android.support.annotation.NonNull;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

import java.util.HashMap;

public class PermissionsController
{


	/**
	 * Null means not yet loaded; otherwise keyed by PRM_FUNCTION.
	 */
	private static HashMap<String, FunctionPermissions> mPermissions = null;
	public static final String YOU_DO_NOT_HAVE_PERMISSION_TO_PERFORM_THIS_FUNCTION = "You do not have permission to perform this function.";

	public static void Reset()
	{
		mPermissions = null;
	}

	public Boolean canInsert(String pFunctionType, StringBuilder pErrorMessage)
	{
		StringBuilder vErrorMessage = initialize(pErrorMessage);
		Boolean vCanInsert = getPermissions(pFunctionType).insert;
		if (!vCanInsert)
		{
			vErrorMessage.append(GenericUtility.getString(YOU_DO_NOT_HAVE_PERMISSION_TO_PERFORM_THIS_FUNCTION));
		}
		return vCanInsert;
	}

	/**
	 * A null builder is replaced by a new one, so a refusal message is then dropped rather than
	 * causing a failure.
	 */
	@NonNull
	protected StringBuilder initialize(StringBuilder pErrorMessage)
	{
		return pErrorMessage == null ? new StringBuilder() : pErrorMessage;
	}

	/**
	 * A function with no row gets a fresh FunctionPermissions holding only its name, its flags
	 * left at their defaults.
	 */
	public static FunctionPermissions getPermissions(String pFunctionType)
	{
		if (mPermissions  == null)
		{
			mPermissions = getPermissions();
		}
		FunctionPermissions vFunctionPermissions;
		if (mPermissions.containsKey(pFunctionType))
		{
			vFunctionPermissions = mPermissions.get(pFunctionType);
		} else
		{
			vFunctionPermissions = new FunctionPermissions();
			vFunctionPermissions.function = pFunctionType;
		}
		return vFunctionPermissions;
	}

	/**
	 * Each flag is true only when its column holds the exact marker: '?' for select, '+' insert,
	 * '*' update, 'X' delete; any other value, including null, gives false. A duplicate function
	 * row overwrites the earlier one.
	 */
	private static HashMap<String, FunctionPermissions> getPermissions()
	{
		DBManager	vDBManager = new DBManager();
		String SQL_FUNCTION_PERMISSIONS = "select * from r5permissions where PRM_GROUP = '%s'";

		// escape quotes so the group value cannot break out of the SQL literal
		String vGroup = Utility.getSession().getLogInUser().getGrp();
		// A null group is formatted as the text null, so the query then looks for that literal
		// group name.
		GridData vGridData = vDBManager.getData(
				String.format(SQL_FUNCTION_PERMISSIONS, vGroup == null ? null : vGroup.replace("'", "''")));
		mPermissions = new HashMap<>();
		for (int i = 0; i < vGridData.fieldValues.size(); i++)
		{
			FunctionPermissions functionPermissions = new FunctionPermissions();
			functionPermissions.function = vGridData.getFieldAsString("PRM_FUNCTION", i);
			functionPermissions.select = "?".equals(vGridData.getFieldAsString("PRM_SELECT", i));
			functionPermissions.insert = "+".equals(vGridData.getFieldAsString("PRM_INSERT", i));
			functionPermissions.update = "*".equals(vGridData.getFieldAsString("PRM_UPDATE", i));
			functionPermissions.delete = "X".equals(vGridData.getFieldAsString("PRM_DELETE", i));
			mPermissions.put(functionPermissions.function, functionPermissions);
		}
		return mPermissions;
	}

	/**
	 * Same pattern as canInsert, reading the update flag.
	 */
	public Boolean canUpdate(String pFunctionType, StringBuilder pErrorMessage)
	{
		StringBuilder vErrorMessage = initialize(pErrorMessage);
		Boolean vCanUpdate = getPermissions(pFunctionType).update;
		if (!vCanUpdate)
		{
			vErrorMessage.append(GenericUtility.getString(YOU_DO_NOT_HAVE_PERMISSION_TO_PERFORM_THIS_FUNCTION));
		}
		return vCanUpdate;
	}

	/**
	 * Same pattern as canInsert, reading the delete flag.
	 */
	public Boolean canDelete(String pFunctionType, StringBuilder pErrorMessage)
	{
		StringBuilder vErrorMessage = initialize(pErrorMessage);
		Boolean vCanDelete = getPermissions(pFunctionType).delete;
		if (!vCanDelete)
		{
			vErrorMessage.append(GenericUtility.getString(YOU_DO_NOT_HAVE_PERMISSION_TO_PERFORM_THIS_FUNCTION));
		}
		return vCanDelete;
	}
}
