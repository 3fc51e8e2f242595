/*
 * Runs a dialog that records where an inventoried asset was actually found, or adds an asset that
 * is not yet on the inventory list, and writes the result into the record held by the asset
 * inventory data controller. onCreateView finds that controller through the AssetInvFragment in
 * the host activity and loads the session's inventory parameters. It then sets labels, shows or
 * hides sections, wires listeners and sets default check states, in that order. Picks made in the
 * LovPopup come back through notifyValueChange, which fills the text fields, the record and the
 * selectedObserved* fields. The OK handler validates input, copies those picks and an
 * AIR_AFTERUPDATE action onto the record, calls syncAssetInventoryResult and dismisses. The static
 * AssetInventoryActivity.blnNewAsset flag chooses between add-asset and found-elsewhere modes
 * throughout, and AIP_BLIND_INVENTORY "+" hides the action controls.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYPARAMS;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYRESULTS;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.AssetInventoryActivity;
import com.branerix.android.eam.transit.controller.AssetInventoryDataController;
import com.branerix.android.eam.transit.custom.LovPopup;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;

/**
 * Implements RecordViewInputHandler so that the LovPopup created in showLOV can hand the chosen
 * row back through notifyValueChange.
 */
public class AssetInvDiffLocDiagFragment extends DialogFragment implements
		RecordViewInputHandler {

	/*
	 * --------------------------------------------------------------------------
	 * Member Variables
	 * --------------------------------------------------------------------------
	 */
	private LovPopup mPopup = null;
	/**
	 * Shared with AssetInvFragment. Its mRecordValue is the record every handler here reads and
	 * writes, and in new-asset mode hideVisibleControls replaces it with a fresh one.
	 */
	private AssetInventoryDataController mAssetInventoryDataController;
	/**
	 * Session inventory parameters, loaded in onCreateView. AIP_BLIND_INVENTORY, AIP_MOVE_WO,
	 * AIP_STANDWORK and AIP_UPDATE_PHYSICAL_LOCATION steer visibility, enabling and the LOV
	 * queries.
	 */
	private R5ASSETINVENTORYPARAMS mR5assetinvparams;
	/**
	 * Read once when the fragment instance is constructed, from the session's logged-in user. It
	 * serves as the org parameter in the blind-inventory asset LOV.
	 */
	private String loginOrg = GenericUtility.getSessionData().getLogInUser().getLoginOrg();
	/**
	 * Location, bin and organization picked so far. They are set by hideVisibleControls from the
	 * parameters or the record, and by notifyValueChange, and the OK handler then copies them onto
	 * the record. A value never set stays null and is copied as null.
	 */
	private String selectedObservedLoc, selectedObservedBinLoc,
			                selectedObservedLocOrg;
	/*
	 * --------------------------------------------------------------------------
	 * Local Methods
	 * --------------------------------------------------------------------------
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds the dialog through the base class and applies a title-less light Holo dialog
		// style.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.asset_found_diff_loc, container,
				false);

		getDialog().setTitle(GenericUtility.getString("Enterprise Asset Management"));
		
		// The controller comes from the inventory list fragment in the same activity, so this
		// dialog edits the same record that fragment uses. The cast and field access expect a
		// fragment with id woAssetInvFragment to be present.
		AssetInvFragment frgmnt = (AssetInvFragment) getActivity().getFragmentManager().findFragmentById(R.id.woAssetInvFragment);
		mAssetInventoryDataController = (AssetInventoryDataController) frgmnt.mDataController;
		
		// Must be loaded before the helper calls below, because each of them reads
		// mR5assetinvparams.
		mR5assetinvparams = Utility.getSession().getR5assetinventoryparams();
	
		
		// Order matters here. hideVisibleControls may replace mRecordValue before
		// setDefaultValueForControls reads AIR_AFTERUPDATE from it. setControlEvents runs before
		// the defaults are applied, so the default check already goes through the exclusion
		// listeners.
		setTexts(view);
		hideVisibleControls(view);
		setControlEvents(view);
		setDefaultValueForControls(view);
		
		// Every touch on the dialog's root view calls the app's touch(). Returning false leaves
		// the event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utility.currentActivity.getApp().touch();
				return false;
			}
		});

		return view;
	}
	 @Override
	    public void onStart()
	    {
	        super.onStart();               
	        // Sizes the window from the display. Width is half the screen, and height is 60%
	        // normally or 39% in blind inventory, where the action controls are hidden. For a
	        // 1280x800 display this gives 640x480, or 640x312 in blind mode.
	        if (getDialog() != null) {
	                // retrieve display dimensions
	                Point size = new Point();
	                getDialog().getWindow().getWindowManager().getDefaultDisplay()
	                .getSize(size);
	                int width = size.x;
	                int height = size.y;

	                // let's set the dialog dimensions to a percentage of the screensize.
	                width = (int) (width * 0.5);
	                // AIP_BLIND_INVENTORY must be non-null here, since equals is called on it.
	                if(!mR5assetinvparams.AIP_BLIND_INVENTORY.equals("+"))
	                	height = (int) (height * 0.60);
	                else if(mR5assetinvparams.AIP_BLIND_INVENTORY.equals("+"))
	                	height = (int) (height * 0.39);   
	                // set the dimensions
	                getDialog().getWindow().setLayout(width, height);
	        }
	    }
	/**
	 * Hide/show the various controls based on input argument.
	 */
	private void hideVisibleControls(View view) {
        
		// New-asset mode shows llAssetHolder2, hides llAssetHolder1 and titles the page for adding
		// an asset.
		if(AssetInventoryActivity.blnNewAsset){
		
			// Page title
			TextView tvPageTitle = (TextView) view.findViewById(R.id.tvPageTitle);
			String newAsset = GenericUtility.getString("Add Asset To List");
			tvPageTitle.setText(newAsset);
			
			// Show / hide dynamic sections
			LinearLayout llAssetHolder1 = (LinearLayout) view
					.findViewById(R.id.llAssetHolder1);
			llAssetHolder1.setVisibility(View.GONE);
	
			LinearLayout llAssetHolder2 = (LinearLayout) view
					.findViewById(R.id.llAssetHolder2);
			llAssetHolder2.setVisibility(View.VISIBLE);
			
			// Starts a blank record for the asset being added, carrying only the session id from
			// the parameters. The non-blind asset LOV query later reads AIR_SESSIONID from this
			// record, so it has to be set here.
			mAssetInventoryDataController.mRecordValue = new R5ASSETINVENTORYRESULTS();
			mAssetInventoryDataController.mRecordValue.AIR_SESSIONID = mR5assetinvparams.AIP_SESSIONID;
	        // Blind inventory hides the action label and check-box row. It also pre-selects the
	        // parameters' parent object and its org as the observed location.
	        if(mR5assetinvparams.AIP_BLIND_INVENTORY.equals("+"))
	        {
	        	 TextView tvAction = (TextView) view.findViewById(R.id.tvAction);
				 tvAction.setVisibility(View.GONE); 
				 LinearLayout llActionchk = (LinearLayout) view.findViewById(R.id.llActionchk);
				 llActionchk.setVisibility(View.GONE);
				 selectedObservedLoc = mR5assetinvparams.AIP_OBJ_PARENT;
				 selectedObservedLocOrg = mR5assetinvparams.AIP_OBJ_PARENT_ORG;
		   }
		   else if (!mR5assetinvparams.AIP_BLIND_INVENTORY.equals("+")){
			   
			   // Non-blind mode shows the action label and the llAction section and labels both
			   // action check boxes.
			   TextView tvAction = (TextView) view.findViewById(R.id.tvAction);
				tvAction.setVisibility(View.VISIBLE);
				
				LinearLayout llAction = (LinearLayout) view.findViewById(R.id.llAction);
				 llAction.setVisibility(View.VISIBLE);
				 CheckBox chkCreateWO = (CheckBox) view.findViewById(R.id.chkcreatemovewo);
				 chkCreateWO.setText(GenericUtility.getString("Create Move WO"));
				 CheckBox chkUpdSysObsrvPhyLoc = (CheckBox) view
							.findViewById(R.id.chkUpdSysObsrvPhyLoc);
					chkUpdSysObsrvPhyLoc.setText(GenericUtility
							.getString("Update System with Observed Physical/Bin Location"));
				 // Create Move WO is offered only when AIP_MOVE_WO is not "-" and AIP_STANDWORK is
				 // not blank. AIP_MOVE_WO must be non-null.
				 if((mR5assetinvparams.AIP_MOVE_WO).equals("-") || GenericUtility.isStringBlank(mR5assetinvparams.AIP_STANDWORK)){
			    		
			    		chkCreateWO.setEnabled(false);
			    	}
			    	else{
			    		chkCreateWO.setEnabled(true);
			    	}
				 // Updating the system location is offered unless AIP_UPDATE_PHYSICAL_LOCATION is
				 // "-".
				 if(mR5assetinvparams.AIP_UPDATE_PHYSICAL_LOCATION.equals("-"))
				 {
					 chkUpdSysObsrvPhyLoc.setEnabled(false);
					 
				 }
				 else{
					 chkUpdSysObsrvPhyLoc.setEnabled(true);
				 }
				 // Prefills the observed location only when it differs from the system location.
				 // TextUtils.equals treats two nulls as equal, so the fresh record created above
				 // (both fields null) leaves the field empty and the selections unset.
				 if(!TextUtils.equals(mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION, mAssetInventoryDataController.mRecordValue.AIR_SYSTEM_LOCATION)){
						 EditText txtObservedLocation = (EditText) view.findViewById(R.id.etObservedLoc); 
						 txtObservedLocation.setText(mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION);
						selectedObservedLoc = mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION;
						 selectedObservedLocOrg = mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG;
					 }
			   }
		
		}
		else if(!AssetInventoryActivity.blnNewAsset){
			
			// Existing-asset mode: the asset is fixed, so its code and description are shown as
			// text and llAssetHolder2 is hidden.
			TextView tvPageTitle = (TextView) view.findViewById(R.id.tvPageTitle);
			String assetDiffloc =GenericUtility.getString("Asset Found at Different Location");
			tvPageTitle.setText(assetDiffloc);
			
			// Show / hide dynamic sections
			LinearLayout llAssetHolder1 = (LinearLayout) view
					.findViewById(R.id.llAssetHolder1);
			llAssetHolder1.setVisibility(View.VISIBLE);
	
			LinearLayout llAssetHolder2 = (LinearLayout) view
					.findViewById(R.id.llAssetHolder2);
			llAssetHolder2.setVisibility(View.GONE);
			
			 TextView tvAssetName = (TextView)view.findViewById(R.id.tvAssetName);
			 tvAssetName.setText(mAssetInventoryDataController.mRecordValue.AIR_OBJ);
			 
			 TextView tvAssetDescription = (TextView)view.findViewById(R.id.tvAssetDescription);
			 tvAssetDescription.setText(mAssetInventoryDataController.mRecordValue.AIR_OBJ_DESC);
			 
			 // Blind inventory hides the whole llAction section and uses the parameters' parent
			 // object as the observed location, as in new-asset mode.
			 if(mR5assetinvparams.AIP_BLIND_INVENTORY.equals("+"))
			    {
					 LinearLayout llAction = (LinearLayout) view.findViewById(R.id.llAction);
					 llAction.setVisibility(View.GONE);
					 selectedObservedLoc = mR5assetinvparams.AIP_OBJ_PARENT;
					 selectedObservedLocOrg = mR5assetinvparams.AIP_OBJ_PARENT_ORG;
			   }
			   else if (!mR5assetinvparams.AIP_BLIND_INVENTORY.equals("+")){
					
				   
			    	// Shows the check-box row. The enabling rules below are the same as in
			    	// new-asset mode.
			    	LinearLayout llActionchk = (LinearLayout) view.findViewById(R.id.llActionchk);
					llActionchk.setVisibility(View.VISIBLE);
					
					 CheckBox chkCreateWO = (CheckBox) view.findViewById(R.id.chkcreatemovewo);
					 CheckBox chkUpdSysObsrvPhyLoc = (CheckBox) view.findViewById(R.id.chkUpdSysObsrvPhyLoc);
					
					 if((mR5assetinvparams.AIP_MOVE_WO).equals("-") || GenericUtility.isStringBlank(mR5assetinvparams.AIP_STANDWORK)){
				    		
				    		chkCreateWO.setEnabled(false);
				    	}
				    	else{
				    		chkCreateWO.setEnabled(true);
				    	}
					 if(mR5assetinvparams.AIP_UPDATE_PHYSICAL_LOCATION.equals("-"))
					 {
						 chkUpdSysObsrvPhyLoc.setEnabled(false);
						 
					 }
					 else{
						 chkUpdSysObsrvPhyLoc.setEnabled(true);
					 }
				    // Prefills the field from the record only when observed and system locations
				    // differ. When they match, the field stays empty and selectedObservedLoc stays
				    // null until a pick arrives through notifyValueChange.
				    if(!TextUtils.equals(mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION, mAssetInventoryDataController.mRecordValue.AIR_SYSTEM_LOCATION)){
						 EditText txtObservedLocation = (EditText) view.findViewById(R.id.etObservedLoc); 
						 txtObservedLocation.setText(mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION);
						selectedObservedLoc = mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION;
						 selectedObservedLocOrg = mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG;
					 }
			    }
			 
	}    
		
		
	}
	
	
	/**
	 * Pre-checks one of the three mutually exclusive action boxes. A new asset always gets the
	 * save-only box. Otherwise the box follows the record's AIR_AFTERUPDATE.
	 */
	private void setDefaultValueForControls(View view) {

		CheckBox chksaveobsrvphyloc = (CheckBox) view.findViewById(R.id.chksaveobsrvphyloc);
		CheckBox chkUpdSysObsrvPhyLoc = (CheckBox) view.findViewById(R.id.chkUpdSysObsrvPhyLoc);
		CheckBox chkcreatemovewo = (CheckBox) view.findViewById(R.id.chkcreatemovewo);
		
		if(AssetInventoryActivity.blnNewAsset){
			chksaveobsrvphyloc.setChecked(true);
	    }else{
	    	 // The literal is the receiver of equals, so a null AIR_AFTERUPDATE is accepted. Null,
	    	 // or any value other than UPDATELOC or MOVEWO, falls back to save-only.
	    	 if ("UPDATELOC".equals(mAssetInventoryDataController.mRecordValue.AIR_AFTERUPDATE))
			 chkUpdSysObsrvPhyLoc.setChecked(true);
	    	 else if("MOVEWO".equals(mAssetInventoryDataController.mRecordValue.AIR_AFTERUPDATE))
			 chkcreatemovewo.setChecked(true);
	    	 else
			chksaveobsrvphyloc.setChecked(true);
	    	
	       	
	    } 
	}

	/**
	 * Set text on labels and buttons.
	 */
	private void setTexts(View pView) {

		// Each label and button text is applied by control id within the inflated view.
		GenericUtility.setLableText(pView, R.id.tvAssetIDlabel, "Asset ID");
		GenericUtility.setLableText(pView, R.id.tvObservedLocation, "Observed Location");
		GenericUtility.setLableText(pView, R.id.tvAssetIDlabel, "Asset ID");
		GenericUtility.setLableText(pView, R.id.tvAction, "Action");
		GenericUtility.setButtonText(pView, R.id.btnCancel, "Cancel");
		GenericUtility.setButtonText(pView, R.id.btnDone, "Ok");
		
	}
	
	/**
	 * Set events on controls.
	 */
	private void setControlEvents(View view) {
		// Check-box texts are set here for both modes. The handles are final because the listeners
		// below capture them.
		final CheckBox chksaveobsrvphyloc = (CheckBox) view.findViewById(R.id.chksaveobsrvphyloc);
		chksaveobsrvphyloc.setText(GenericUtility
				.getString("Save Observed Physical/Bin Location Only"));
		final CheckBox chkUpdSysObsrvPhyLoc = (CheckBox) view
				.findViewById(R.id.chkUpdSysObsrvPhyLoc);
		chkUpdSysObsrvPhyLoc.setText(GenericUtility
				.getString("Update System with Observed Physical/Bin Location"));
		final CheckBox chkcreatemovewo = (CheckBox) view.findViewById(R.id.chkcreatemovewo);
		chkcreatemovewo.setText(GenericUtility
				.getString("Create Move WO"));

		// The three action boxes behave like a radio group. Checking one clears the other two,
		// while unchecking one leaves them all clear, so OK can see none checked.
		chksaveobsrvphyloc
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Clearing the others re-enters their listeners with isChecked false.
						// Those calls only reach touch(), so no loop forms.
						if (isChecked) {
							chkUpdSysObsrvPhyLoc.setChecked(false);
							chkcreatemovewo.setChecked(false);
						}
						Utility.currentActivity.getApp().touch();
					}
				});

		chkUpdSysObsrvPhyLoc
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							chksaveobsrvphyloc.setChecked(false);
							chkcreatemovewo.setChecked(false);
						}
						Utility.currentActivity.getApp().touch();
					}
				});
		chkcreatemovewo
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					chksaveobsrvphyloc.setChecked(false);
					chkUpdSysObsrvPhyLoc.setChecked(false);
					
				}
				Utility.currentActivity.getApp().touch();
			}
		});

		Button btnOK = (Button) view.findViewById(R.id.btnDone);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is written or synced unless validateInput passes. On failure the dialog
				// stays open and shows the alert.
				if(validateInput()){
				// New-asset mode tests the check states in this order: none, update-system, move
				// WO, save-only. The radio behaviour means at most one box is checked.
				if(AssetInventoryActivity.blnNewAsset){
					if(chksaveobsrvphyloc.isChecked() == false && chkUpdSysObsrvPhyLoc.isChecked() == false && chkcreatemovewo.isChecked() == false)
					{
						// With no box checked, only blind inventory writes anything. The selected
						// parent object becomes both the observed and the system location, with
						// action NONE. In non-blind mode the record stays as notifyValueChange
						// left it.
						if(mR5assetinvparams.AIP_BLIND_INVENTORY.equals("+"))
				    	{
							mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION = selectedObservedLoc;
							mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG = selectedObservedLocOrg;
							mAssetInventoryDataController.mRecordValue.AIR_SYSTEM_LOCATION = selectedObservedLoc;
							mAssetInventoryDataController.mRecordValue.AIR_SYSTEM_LOCATION_ORG = selectedObservedLocOrg;
							mAssetInventoryDataController.mRecordValue.AIR_AFTERUPDATE = "NONE";
				    	}
					}
					else if(chkUpdSysObsrvPhyLoc.isChecked()){
						
						// Update-system copies the pick into the observed fields and then into the
						// system fields, so both match, and marks the action UPDATELOC.
						mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION = selectedObservedLoc;
						mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG = selectedObservedLocOrg;
						mAssetInventoryDataController.mRecordValue.AIR_SYSTEM_LOCATION = mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION;
						mAssetInventoryDataController.mRecordValue.AIR_SYSTEM_LOCATION_ORG = mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG;
						mAssetInventoryDataController.mRecordValue.AIR_AFTERUPDATE = "UPDATELOC";
					}
					else if(chkcreatemovewo.isChecked()){
						
						// Move WO records only the observed location and org. The system location
						// keeps its previous value.
						mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION = selectedObservedLoc;
						mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG = selectedObservedLocOrg;
						mAssetInventoryDataController.mRecordValue.AIR_AFTERUPDATE = "MOVEWO";
					}
					else if(chksaveobsrvphyloc.isChecked()){
						
						mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION = selectedObservedLoc;
						mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG = selectedObservedLocOrg;
						mAssetInventoryDataController.mRecordValue.AIR_AFTERUPDATE = "NONE";
					}
					
				}else{
					
					
					// Existing-asset mode always overwrites observed location, org and bin with
					// the selections, even when no box is checked, and a null selection replaces
					// the record's value. The system fields change only for update-system.
					mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG = selectedObservedLocOrg;
					mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION = selectedObservedLoc;
					mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_BINLOCATION = selectedObservedBinLoc;
					
				if(chkUpdSysObsrvPhyLoc.isChecked()){
					
					mAssetInventoryDataController.mRecordValue.AIR_SYSTEM_LOCATION = mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION;
					mAssetInventoryDataController.mRecordValue.AIR_SYSTEM_LOCATION_ORG = mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG;
					// For existing assets, updating the system location also moves the observed
					// bin into the system bin, OBJ_BIN.
					mAssetInventoryDataController.mRecordValue.OBJ_BIN = mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_BINLOCATION;
					mAssetInventoryDataController.mRecordValue.AIR_AFTERUPDATE = "UPDATELOC";
				}
				else if(chkcreatemovewo.isChecked()){
					
					// MOVEWO and NONE change only the action, and the system location stays as it
					// was.
					mAssetInventoryDataController.mRecordValue.AIR_AFTERUPDATE = "MOVEWO";
				}
				else if(chksaveobsrvphyloc.isChecked()){
					mAssetInventoryDataController.mRecordValue.AIR_AFTERUPDATE = "NONE";
				}
				}
					// Reached in both modes once the record is updated. The controller's sync gets
					// the edited record before the dialog closes.
					mAssetInventoryDataController.syncAssetInventoryResult();
			        Utility.currentActivity.getApp().touch();
				
					
				dismiss();
				}
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setText(GenericUtility.getString("Cancel"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel writes nothing from this dialog. For an existing asset it asks the list
				// fragment to roll back its session result list. For a new asset it clears the
				// static blnNewAsset flag, which the OK path does not change.
				AssetInvFragment frgmnt = (AssetInvFragment) getActivity().getFragmentManager().findFragmentById(R.id.woAssetInvFragment);
				if(!AssetInventoryActivity.blnNewAsset)
					frgmnt.RollBackSessionResultList(null);
				else if(AssetInventoryActivity.blnNewAsset){
					AssetInventoryActivity.blnNewAsset = false;
				}
				Utility.currentActivity.getApp().touch();
				dismiss();
				
			}
		});
		EditText etAsset = (EditText) view.findViewById(R.id.etAsset);
		// Clicking the asset field opens the asset LOV, built for the current blind or non-blind
		// mode.
		etAsset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.currentActivity.getApp().touch();
					showLOV(getLOVDataSource("AIR_OBJ"));
		
				}
			});
		EditText etObservedLoc = (EditText) view.findViewById(R.id.etObservedLoc);
		etObservedLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.currentActivity.getApp().touch();
				// Object type "C" switches the observed field to bin selection within the parent
				// store. Any other type, including null, gets the physical location list.
				if ("C".equals(mR5assetinvparams.AIP_OBJ_TYPE))
					showLOV(getLOVDataSource("AIR_OBSERVED_BINLOCATION"));
				else
					showLOV(getLOVDataSource("AIR_OBSERVED_LOCATION"));
			}
		});
		
	}
	
	/**
	 * Validate all the required fields are populated.
	 */
	private Boolean validateInput() {
		
		String strAsset ,ObservedLoc;
		// New-asset mode needs both asset and observed location text. The asset is checked first,
		// so with both empty only the asset alert shows.
		if(AssetInventoryActivity.blnNewAsset){
			EditText etAsset = (EditText) getView().findViewById(R.id.etAsset);
			strAsset = null;
			// getText is null-checked, so a null Editable counts as blank.
			if (etAsset.getText() != null)
				strAsset = etAsset.getText().toString();
		
			EditText etObservedLoc = (EditText) getView().findViewById(R.id.etObservedLoc);
			ObservedLoc = null;
			if (etObservedLoc.getText() != null)
				ObservedLoc = etObservedLoc.getText().toString();
			if (GenericUtility.isStringBlank(strAsset)) {
				Utility.currentActivity.showAlertBox(GenericUtility
						.getString("Please enter Asset ID."));
				return false;
			} else if (GenericUtility.isStringBlank(ObservedLoc)) {
				Utility.currentActivity.showAlertBox(GenericUtility
						.getString("Please enter Observed Location."));
				return false;
			}
		}else{
       
			// For an existing asset only the observed location text is required, and this alert
			// goes through Utility.showAlertBox. Both checks read the field text, not
			// selectedObservedLoc.
			EditText etObservedLoc = (EditText) getView().findViewById(R.id.etObservedLoc);
			ObservedLoc = null;
			if (etObservedLoc.getText() != null)
				ObservedLoc = etObservedLoc.getText().toString();
       
			if (GenericUtility.isStringBlank(ObservedLoc)) {
				Utility.showAlertBox(GenericUtility
						.getString("Please enter Observed Location."));
				return false;
			}
		}
		return true;
	}

	
	public void showLOV(LOVData lovData) {

		// REC_POS_LOV is set to 1 here. getLOVDataSource, evaluated as this method's argument, has
		// already copied its earlier value into lovRecPos.
		Variables.REC_POS_LOV = 1;
		// This fragment is passed in as the RecordViewInputHandler that receives the chosen row.
		mPopup = new LovPopup(getActivity().getBaseContext(), this,
				lovData.lovName, lovData);
		mPopup.Show(getView());

	}

	/**
	 * The following method creates lovData Object required for initializing the
	 * LOV activity
	 */
	public LOVData getLOVDataSource(String cntrName) {

		// Builds the query description for one of three control names. Any other name returns an
		// LOVData with none of these fields set, which is still stored in the session.
		LOVData lovData = new LOVData();
		Integer cur_pos = Variables.REC_POS_LOV;

		if (cntrName.equals("AIR_OBJ")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Asset");
			
			// Blind inventory searches the general asset grid with the login org and an
			// equipmentrtype filter of A. Otherwise the grid is limited to the current session
			// through its session id.
			if(mR5assetinvparams.AIP_BLIND_INVENTORY.equals("+"))
		    {
				lovData.lovGridName = "LVOBJL_MOB";
				lovData.lovDataSpyID = "3176";
				lovData.lovUserFunction = ""; 
		    }
		    else {
		    	lovData.lovGridName = "LVAIRADDASSET";
		    	lovData.lovDataSpyID = "3230";
		    	lovData.lovUserFunction = "LOVPOP";	
		    }
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			lovData.lovGridType = "LOV";
			
			if(mR5assetinvparams.AIP_BLIND_INVENTORY.equals("+"))
		    {
				lovData.queryParameters.addOptionalParameter( "control.org", loginOrg, "text");
				lovData.queryParameters.addFilter( "equipmentrtype","A");
		    }
			else {
				// AIR_SESSIONID must be set on the record before this runs. For a new asset,
				// hideVisibleControls copies it from the parameters.
				Integer sessionID = mAssetInventoryDataController.mRecordValue.AIR_SESSIONID.intValue();
				lovData.queryParameters.addOptionalParameter("parameter.sessionid", sessionID.toString(), "text");
			}
			
			String lblasset = GenericUtility.getString("Asset");
			String lblDescription = GenericUtility.getString("Description");
			String lblOrg = GenericUtility.getString("Organization");
			// Labels, column ids and visibility are parallel semicolon lists, so the three labels
			// map in order onto the three result columns, all visible. Key and column names differ
			// by mode to match each grid.
			lovData.lovFields = lblasset + ";" + lblDescription + ";" + lblOrg;
			if (mR5assetinvparams.AIP_BLIND_INVENTORY.equals("+")){
				lovData.lovKeyField = "equipmentcode;equipmentdesc";
				lovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization";
			}else {
				
				lovData.lovKeyField = "asset;assetdesc";
				lovData.lovFieldsID = "asset;assetdesc;assetorg";	
			}
			lovData.lovFieldsVisible = "+;+;+";
			// The record's current asset code is passed as the default value.
			lovData.lovDefaultValuesList = new String[] { mAssetInventoryDataController.mRecordValue.AIR_OBJ };

		} else if (cntrName.equals("AIR_OBSERVED_LOCATION")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Observed Physical Location");
			lovData.lovGridName = "LVOBJLP_IPAD";
			lovData.lovDataSpyID = "3282";
			lovData.lovUserFunction = "OSOBJA";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			lovData.lovGridType = "LIST";
			// The object type is mapped with getRCode under "OBTP". A blank result falls back to
			// the raw AIP_OBJ_TYPE.
			String objType = GenericUtility.getRCode("OBTP", mR5assetinvparams.AIP_OBJ_TYPE), lobjType;
			if(GenericUtility.isStringBlank(objType)) {
				lobjType = mR5assetinvparams.AIP_OBJ_TYPE;
			}
			else{
				lobjType = objType;
			}

			lovData.queryParameters.addOptionalParameter("equipmentlookup", "true", "text");
			lovData.queryParameters.addOptionalParameter("param.objectrtype", lobjType, "text");
			// The lookup is scoped to the record's asset code and org, which for a new asset come
			// from the earlier asset pick.
			lovData.queryParameters.addOptionalParameter("param.objectcode", mAssetInventoryDataController.mRecordValue.AIR_OBJ, "text");
			lovData.queryParameters.addOptionalParameter("param.objectorg", mAssetInventoryDataController.mRecordValue.AIR_OBJ_ORG, "text");
			String lblLocation = GenericUtility.getString("Location");
			String lblDescription = GenericUtility.getString("Description");
			String lblOrg = GenericUtility.getString("Organization");
			lovData.lovFields = lblLocation + ";" + lblDescription + ";"
					+ lblOrg;
			lovData.lovKeyField = "equipmentcode;equipmentdesc";
			lovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDefaultValuesList = new String[] { mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION };
		} else if (cntrName.equals("AIR_OBSERVED_BINLOCATION")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Observed Bin Location");
			lovData.lovGridName = "LVSTOREBINS";
			lovData.lovDataSpyID = "2875";
			lovData.lovUserFunction = "SSSTSR";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			lovData.lovGridType = "LOV";
			// Bin choices are limited to the parameters' parent store. Only bin and description
			// are returned, so a bin row carries no organization.
			lovData.queryParameters.addOptionalParameter("param.store", mR5assetinvparams.AIP_PARENT_STORE,"text");
			String lblBin = GenericUtility.getString("Bin");
			String lblDescription = GenericUtility.getString("Description");
			
			lovData.lovFields = lblBin + ";" + lblDescription;
			lovData.lovKeyField = "bin";
			lovData.lovFieldsID = "bin;description";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDefaultValuesList = new String[] { mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_BINLOCATION };
		}

		// Stored in the session as well as returned to the caller.
		Utility.getSession().setLovData(lovData);

		return lovData;
	}

	
	/**
	 * Applies the value picked in an LOV to the matching control and record.
	 */
	@Override
	public void notifyValueChange(String cntrName, String[] displayVal) {

		// The code reads index 0 as the code, 1 as the description and 2 as the organization. This
		// matches the column order set in getLOVDataSource for the asset and location grids.
		if(AssetInventoryActivity.blnNewAsset){
			if (cntrName.equals("AIR_OBJ")) {
				EditText etAsset = (EditText) getView().findViewById(R.id.etAsset);
				etAsset.setText(displayVal[0]);
				
				// The picked asset's org, code and description go straight into the record. The
				// location LOV then uses AIR_OBJ and AIR_OBJ_ORG as query parameters.
				mAssetInventoryDataController.mRecordValue.AIR_OBJ_ORG = displayVal[2];
				mAssetInventoryDataController.mRecordValue.AIR_OBJ = displayVal[0];
				mAssetInventoryDataController.mRecordValue.AIR_OBJ_DESC = displayVal[1];
			
				
			} else if (cntrName.equals("AIR_OBSERVED_LOCATION")) {
				// A location pick is written to the record at once as well as to the selections.
				// It therefore holds even when OK takes the none-checked path, which writes
				// nothing in non-blind mode.
				EditText etObservedLoc = (EditText) getView().findViewById(R.id.etObservedLoc);
				etObservedLoc.setText(displayVal[0]);
				selectedObservedLocOrg = displayVal[2];
				selectedObservedLoc = displayVal[0];
				mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION = selectedObservedLoc;
				mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG = selectedObservedLocOrg;
					
			} 
		}else{
		// Existing assets cannot change the asset code, so only location and bin picks are handled
		// here. Other names are ignored.
		if (cntrName.equals("AIR_OBSERVED_LOCATION")) {
			EditText etObservedLoc = (EditText) getView().findViewById(R.id.etObservedLoc);
			etObservedLoc.setText(displayVal[0]);
			selectedObservedLocOrg = displayVal[2];
			selectedObservedLoc = displayVal[0];
			mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION = selectedObservedLoc;
			mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_LOCATION_ORG = selectedObservedLocOrg;
				
		} else if (cntrName.equals("AIR_OBSERVED_BINLOCATION")) {
			// A bin pick reuses the observed location field on screen but updates only the bin.
			// selectedObservedLoc and the record's observed location stay untouched.
			EditText etObservedLoc = (EditText) getView().findViewById(R.id.etObservedLoc);
			etObservedLoc.setText(displayVal[0]);
			
			selectedObservedBinLoc = displayVal[0];
			mAssetInventoryDataController.mRecordValue.AIR_OBSERVED_BINLOCATION = selectedObservedBinLoc;
		}
	}
	}
}
