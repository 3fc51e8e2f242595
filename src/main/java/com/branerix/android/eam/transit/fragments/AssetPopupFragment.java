/*
 * Form for creating one new asset. In onViewCreated it makes an AssetPopupDataController, renders
 * the configured record view into llAssetPopupRecordView and requests default values.
 * GetDefaultAsset then enables the fields and the Save and Reset buttons. Save validates the
 * fields and may first open an e-signature dialog; its eSigOkPressed callback stores the
 * credentials on mRecordValue and runs save again. AddAsset finishes the activity, and Close asks
 * for confirmation only when the session marks the record as changed.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.AssetPopupDataController;
import com.branerix.android.eam.transit.controller.NotificationData;

import java.util.HashMap;

public class AssetPopupFragment extends EAMBaseFragment implements 				
	ESignatureDialogFragment.OkPressedHandler
{
	

	// e-sig start
	private Boolean mIsESignature = false;
	/**
	 * mIsESignature is true while a save waits on the signature dialog. mIsESignatureDone becomes
	 * true once user, password and type are all non-blank, which lets the next save skip the
	 * check.
	 */
	private Boolean mIsESignatureDone = false;

	// e-sig end

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		View view = pInflater.inflate(R.layout.create_asset_popup, pContainer, false);
		
		// Set text labels
		setupTexts(view);
		
		// Set up component event logics
		setControlEvents(view);
		
		// Delete never applies to an unsaved asset, so it is disabled from the start.
		ImageButton ibDelete = (ImageButton)view.findViewById(R.id.ibDelete);
		ibDelete.setEnabled(false);
	
		return view;
	}

	@Override
	public void onViewCreated(View pView, Bundle pSavedInstanceState) {
		super.onViewCreated(pView, pSavedInstanceState);
		mDataController = new AssetPopupDataController();
		mDataController.observer = this;
		// Any exception is only logged, so a failed config load leaves the form unrendered and no
		// defaults requested.
		try {
			mDataController.loadScreenConfig(null);
			renderRecordView(mDataController.getScreenConfig(), R.id.llAssetPopupRecordView);
			getAssetDefault();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
	
	public void getAssetDefault() {
		((AssetPopupDataController)mDataController).getAssetInventoryResultAssetDefault();
	}
	
	@Override
	public void ShowMsg(NotificationData pData) {
		String msg = (String) pData.userInfo.get("MSG");
		Utility.currentActivity.showAlertBox(msg);
	}
	


	private void setupTexts(View pView) {
		GenericUtility.setLableText(pView, R.id.tvPageTitle, "Create New Asset");
	}

	private void setControlEvents(View pView) {
		ImageButton ibSave = (ImageButton) pView.findViewById(R.id.ibSave);
		ibSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveButtonPressed();
			}
		});

		ImageButton ibNew = (ImageButton) pView.findViewById(R.id.ibNew);
		ibNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AssetPopupDataController)mDataController).getAssetInventoryResultAssetDefault();				
			}
		});
		
		ImageButton ibReset = (ImageButton) pView.findViewById(R.id.ibReset);
		ibReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset clears the changed flag before reloading defaults, so Close afterwards
				// exits without prompting. New reloads defaults without clearing it.
				Utility.getSession().setisRecordChanged(false);
				((AssetPopupDataController)mDataController).getAssetInventoryResultAssetDefault();
			}
		});

		
		ImageButton ibClose = (ImageButton)pView.findViewById(R.id.ibClose);
		ibClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utility.getSession().isRecordChanged) {
					showRecordChangeAlertDialog();
				} else {
					getActivity().finish();
				}
			}
		});
	}

	
	public void GetDefaultAsset(NotificationData Data) {
		enforceSecurityInAddMode();
		
	}
	
	public void enforceSecurityInAddMode()
	{
		Boolean vValue;
		// Add mode always enables the fields, Save and Reset.
		vValue=true;
		((AssetPopupDataController)this.mDataController).enableFields(vValue);
		
		ImageButton vibSave=(ImageButton) getView().findViewById(R.id.ibSave);
		vibSave.setEnabled(vValue);
		
		ImageButton vibReset=(ImageButton) getView().findViewById(R.id.ibReset);
		vibReset.setEnabled(vValue);
	}
	
	
	public void AddAsset(NotificationData vData)
	{
		getActivity().finish();
		
	}
	
	
	private void saveButtonPressed(){
		if(this.mDataController.validateFields())
		{

				// "-" is the baseline status, so any other status, such as "I", triggers the "OBJ"
				// signature check against the current object.
				String vOrigStatusCode = "-";
				String vCurrentStatusCode = ((AssetPopupDataController)this.mDataController).mRecordValue.AIR_OBJ_STATUS;
				String vCurrentObject = ((AssetPopupDataController)this.mDataController).mRecordValue.AIR_OBJ;
				
				if(!vCurrentStatusCode.equals(vOrigStatusCode) && !mIsESignatureDone) {
					if(((AssetPopupDataController)mDataController).checkESignatureRequired("OBJ", vOrigStatusCode, vCurrentStatusCode, vCurrentObject)) {
						mIsESignature = true;
						FragmentManager vFragManager = getFragmentManager();
						// The fragment passes itself as the OkPressedHandler, and certificate
						// entry is switched off on the shown dialog.
						ESignatureDialogFragment vEsigFragment = new ESignatureDialogFragment(this);	
						vEsigFragment.show(vFragManager, "");
						vEsigFragment.isEnableCert = false;
					} else {
						mIsESignature=false;
					}
				}else {
					mIsESignature=false;
				}
				
				
				// When a signature is pending, addAsset is held back until eSigOkPressed calls
				// saveButtonPressed again.
				if(!mIsESignature) {
					((AssetPopupDataController)mDataController).addAsset();
				}
			
			
		}
	}

	
	/**
	 * Yes discards edits: the changed flag is cleared and the activity closes without saving.
	 */
	@Override
	public void onDialogYESClick() {
		Utility.getSession().setisRecordChanged(false);
		getActivity().finish();		
	}

	/**
	 * No leaves the form open with its edits.
	 */
	@Override
	public void onDialogNOClick() {
		
	}
	
	@Override
	public void eSigOkPressed(HashMap<String, Object> eSigData) {
		((AssetPopupDataController)mDataController).mRecordValue.AIR_ESUSER = eSigData.get("etUser").toString(); 
		((AssetPopupDataController)mDataController).mRecordValue.AIR_ESPASSWORD = eSigData.get("etPassword").toString();
		((AssetPopupDataController)mDataController).mRecordValue.AIR_ESTYPE = eSigData.get("etSigType").toString();
				
		// If any of the three values is blank, mIsESignatureDone stays false, so the re-entered
		// save opens the dialog again whenever the check still requires it.
		if(!GenericUtility.isStringBlank(((AssetPopupDataController)mDataController).mRecordValue.AIR_ESUSER) && !GenericUtility.isStringBlank(((AssetPopupDataController)mDataController).mRecordValue.AIR_ESPASSWORD) && !GenericUtility.isStringBlank(((AssetPopupDataController)mDataController).mRecordValue.AIR_ESTYPE)) {
			mIsESignatureDone =true; 
		} else {
			mIsESignatureDone =false; 
		}
		saveButtonPressed();
	}
	
}
