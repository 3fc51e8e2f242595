/*
 * Reads, adds, edits and deletes comment records (R5ADDETAILS) for one entity, using mRecordValue
 * both as the key for the fetch and as the record that is sent. Each action builds a new Query
 * with this controller as delegate. QueryOnComplete hides the progress indicator, then picks a
 * notification from the request type. Add, update and delete show the progress indicator first;
 * getComments does not, though its completion still hides it.
 */
package com.branerix.android.eam.transit.controller;

import android.content.Intent;

import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.transit.Utility;

import java.util.HashMap;
import java.util.List;

public class CommentsDataController extends EAMBaseController implements QueryEventHandler {

	public enum NotificationType {
		ShowList, Failure, DeleteCommentsSuccessful, AddComment, UpdateComment;
	}

	public R5ADDETAILS mRecordValue = null;

	/**
	 * The record comes from the Intent's serializable extra under "R5ADDETAILS"; the cast assumes
	 * that type.
	 */
	public CommentsDataController(Intent pIntent) {
		mRecordValue = (R5ADDETAILS) pIntent.getSerializableExtra("R5ADDETAILS");
	}

	public CommentsDataController(R5ADDETAILS pR5ADDETAILS) {
		mRecordValue = pR5ADDETAILS;
	}

	@Override
	public RecordData getRecordData() {
		return mRecordValue;
	}

	/**
	 * Fetches the comments matching the current record's entity, type and code.
	 */
	public void getComments() {

		Query vQuery = new Query();

		QueryParameters parameters = new QueryParameters();
		parameters.addField("ADD_ENTITY", mRecordValue.ADD_ENTITY);
		parameters.addField("ADD_TYPE", mRecordValue.ADD_TYPE);
		parameters.addField("ADD_CODE", mRecordValue.ADD_CODE);

        vQuery.delegate = this;
		vQuery.getModel("R5ADDETAILS", parameters);
	}

	public void addComment(String pComment) {
        Utility.currentActivity.showHideProgress(true);
		// The new text is written onto the shared record before sending, so the record keeps it
		// even if the request fails.
		mRecordValue.ADD_TEXT = pComment;

		Query vQuery = new Query();
        vQuery.delegate = this;
		vQuery.addModel(mRecordValue);
	}

	public void updateComment(String pUpdatedComment) {
        Utility.currentActivity.showHideProgress(true);
		mRecordValue.ADD_TEXT = pUpdatedComment;

		Query vQuery = new Query();
        vQuery.delegate = this;
		vQuery.updateModel(mRecordValue);
	}

	public void deleteComment() {
        Utility.currentActivity.showHideProgress(true);
		Query vQuery = new Query();
        vQuery.delegate = this;
		vQuery.removeModel(mRecordValue);
	}

	@Override
	public void QueryOnComplete(QueryResponse pQueryResponse) {

        Utility.currentActivity.showHideProgress(false);
        // Sets the function type on every completion, whether it succeeded or failed.
        mFunctionType =FunctionType.WOCOMMENT;
        if (pQueryResponse.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (pQueryResponse.requestType == QueryRequestType.QueryRequestTypeAdd) {
                if (pQueryResponse.entityName.equals("R5ADDETAILS")) {
                    HashMap<String, Object> vUserInfo = (HashMap<String, Object>) pQueryResponse.data.get(0);
                    notify(vUserInfo, NotificationType.AddComment);
                }
            } else if (pQueryResponse.requestType == QueryRequestType.QueryRequestTypeSync) {
                if (pQueryResponse.entityName.equals("R5ADDETAILS")) {
                    HashMap<String, Object> vUserInfo = (HashMap<String, Object>) pQueryResponse.data.get(0);
                    notify(vUserInfo, NotificationType.UpdateComment);
                }
            } else if (pQueryResponse.requestType == QueryRequestType.QueryRequestTypeDelete) {
                HashMap<String, Object> vUserInfo = (HashMap<String, Object>) pQueryResponse.data.get(0);
                notify(vUserInfo, NotificationType.DeleteCommentsSuccessful);
            } else {
                // Any other request type, such as the getModel fetch, sends the whole data list
                // under the "data" key.
                if (pQueryResponse.entityName.equals("R5ADDETAILS")) {
                    List<Object> vResponseData = pQueryResponse.data;
                    HashMap<String, Object> vUserInfo = new HashMap<String, Object>();
                    vUserInfo.put("data", vResponseData);
                    notify(vUserInfo, NotificationType.ShowList);
                }
            }
        }
        else {
            // Without a fault no notification is sent, though the progress indicator has already
            // been hidden.
            if (pQueryResponse.fault != null) {
                HashMap<String, Object> vFault = new HashMap<String, Object>();
                vFault.put("fault", pQueryResponse.fault);
                notify(vFault, NotificationType.Failure);
            }
        }
	}
}
