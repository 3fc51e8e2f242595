/*
 * Shows the details of the work order held in the "R5EVENTS" intent extra, drawn from the
 * "WorkOrderDetailsPanel" screen design. Each create and each refresh builds a new
 * WODataController, loads the work-order screen configuration, fills any user defined fields
 * section from the record's custom fields, and then hides the proof-of-delivery field when it is
 * not allowed.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.WODataController;
import com.branerix.android.eam.transit.custom.UDFCustomFieldsPanelHelper;

import java.util.List;

/**
 * Implementation of a panel screen containing work order details in a ListView
 */
public class WODetailPanelFragment extends BasePanelViewFragment {

	private R5EVENTS mR5EVENTS;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Must be set before wOGetScreenDesignSuccessful runs, because that method reads its
		// DMLType and custom fields.
		mR5EVENTS = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");

		String vPageTitle = "Work Order Detail";

		View vReturnValue = getDefaultRootView(inflater, container, vPageTitle, "WorkOrderDetailsPanel", mR5EVENTS, this);

		setController();
		wOGetScreenDesignSuccessful();

		return vReturnValue;
	}

	@Override
	public void refreshPanel() {
		
		// Every refresh replaces the controller and reloads the screen configuration, then swaps
		// the model and rebuilds the custom fields.
		setController();
		mR5EVENTS = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
		mScreenRenderer.setModel(mR5EVENTS);
		wOGetScreenDesignSuccessful();

	}
	
	/**
	 * Creates a new work order controller and loads its screen configuration
	 */
	private void setController() {
		mDataController = new WODataController();
		mDataController.observer = this;

		try {
			// A failure is only printed, and the panel still goes on to
			// wOGetScreenDesignSuccessful.
			mDataController.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeWorkOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void checkProofOfDeliveryPermissions() {
		
		Boolean vCanSelect =  PermissionsController.getPermissions(FunctionType.PROOFOFDELEVERY).select;
		
		// Hidden when the select permission is missing or when DMLType is "A"; with DMLType "A" it
		// is hidden even if the permission is granted, and showProofOfDelivery also does nothing
		// in that case.
		if (!vCanSelect
				|| GenericUtility.isStringEqual("A",mR5EVENTS.DMLType))
			mScreenRenderer.getField("PROOFOFDELIVERY").setVisibility(View.GONE);
	}
	
	public void showProofOfDelivery() {

		if (!GenericUtility.isStringEqual("A",mR5EVENTS.DMLType)) {
			FragmentManager vFrgMgr = getFragmentManager();
			ReportDialogFragment vReportFragment = new ReportDialogFragment();
			vReportFragment.setOpenWOProofOfDelivery(mR5EVENTS.EVT_CODE);
			vReportFragment.show(vFrgMgr,"");
		}
	}
		
	/**
	 * Loads the user defined fields section from the screen configuration and applies the proof of delivery permissions
	 */
	private void wOGetScreenDesignSuccessful() {

		List<UISection> vUiSectionsList = ((WODataController) mDataController).getScreenConfig();
		
		int vSize = vUiSectionsList.size();
		
		for (int i = 0; i < vSize; i++) {
			UISection vUiSections = vUiSectionsList.get(i);
			// Names are matched against the localized "User Defined Fields" label, and the loop
			// does not stop at the first match, so every matching section is loaded.
			if (vUiSections.getSecName().equals(GenericUtility.getString("User Defined Fields")))
				loadUDFCustomFields(vUiSections);
		}
		
		checkProofOfDeliveryPermissions ();
		
	}
	
	private void loadUDFCustomFields(UISection pUiSections) {
		UDFCustomFieldsPanelHelper vObjHelper = new UDFCustomFieldsPanelHelper();
		// The custom field controls are built from the controller's record and EVT_CUSTOMFIELDS,
		// then the renderer is refreshed so they appear.
		vObjHelper.createUDFCustomFieldsPanel(mScreenRenderer, pUiSections, ((WODataController) mDataController).getRecordData(), mR5EVENTS.EVT_CUSTOMFIELDS);
		mScreenRenderer.refresh();
	}	
}
