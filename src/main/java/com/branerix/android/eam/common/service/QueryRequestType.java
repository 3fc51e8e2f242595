/*
 * Kinds of request a query can carry, from reading models and grids to add, delete, sync, rollback
 * and document upload.
 */
package com.branerix.android.eam.common.service;

public enum QueryRequestType {
	QueryRequestTypeGetModel,
	QueryRequestTypeGetModelDefault,
	QueryRequestTypeRunRequest,
	QueryRequestTypeGetGrid,
	QueryRequestTypeAdd,
	QueryRequestTypeDelete,
	QueryRequestTypeSync,
	QueryRequestTypeRollback,
	QueryRequestTypeUploadDocument
}
