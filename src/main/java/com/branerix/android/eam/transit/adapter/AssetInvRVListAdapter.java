/*
 * Binds asset inventory result rows into a custom list view and lets the user mark each asset as
 * found, not found or at a different location. getView reads each row's values from the GridData
 * held by the parent list view. It derives the initial checkbox state in validateSelections, then
 * attaches listeners to the three checkboxes. Click listeners record the row as the list's
 * selection and load it into the AssetInvFragment's data controller, then either adjust the
 * observed location fields and sync, or open a dialog. Checked-change listeners uncheck the other
 * boxes, tint the row and use the ViewHolder flags to re-check a box whose status is committed.
 * The session's object type decides whether bin fields (type "C") or location fields are shown and
 * copied.
 */
package com.branerix.android.eam.transit.adapter;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.AssetInventoryActivity;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.controller.AssetInventoryDataController;
import com.branerix.android.eam.transit.custom.listview_custom;
import com.branerix.android.eam.transit.fragments.AssetInvDiffLocDiagFragment;
import com.branerix.android.eam.transit.fragments.AssetInvFragment;

import java.util.List;

/**
 * getView binds text only for positions below the GridData's row count, while the adapter's own
 * list decides how many rows are requested.
 */
public class AssetInvRVListAdapter extends ArrayAdapter<String[]> 
{
	// Hosting activity, used for the layout inflater and the fragment manager
	private final EAMBaseActivity mActivity;
				
	public AssetInvRVListAdapter(EAMBaseActivity activity, List<String[]> grdData) 
	{
		// ArrayAdapter sizes itself from grdData, so getCount follows that list rather than the
		// GridData read in getView.
		super(activity, R.layout.assetinv_rv_row, grdData);
		mActivity = activity;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{				
		final View view;
	
		// A row is inflated only when no recycled view is offered. The holder caches every child
		// lookup and the fixed, localized label texts, so rebinding a recycled row skips both
		// findViewById and the translation calls.
		if(convertView == null)
		{
			// Inflate the View
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			view = inflater.inflate(R.layout.assetinv_rv_row, null);

			final ViewHolder holder = new ViewHolder();
			// The flags start cleared on a fresh view; validateSelections sets them from the row
			// data before any checked-change listener is attached to it.
			holder.bFound = false;
			holder.bnFound = false;
			holder.bDiffloc = false;
						
			holder.tvInv = (TextView) view.findViewById(R.id.tvInv);
			holder.tvInvDesc = (TextView) view.findViewById(R.id.tvInvDesc);
			holder.tvStatuslabel = (TextView) view.findViewById(R.id.tvStatuslabel);
			holder.tvStatusDesc = (TextView) view.findViewById(R.id.tvStatusDesc);
			holder.tvSysLoclabel = (TextView) view.findViewById(R.id.tvSysLoclabel);
			holder.tvSystemLocDesc = (TextView) view.findViewById(R.id.tvSystemLocDesc);
			holder.tvObservLoclabel = (TextView) view.findViewById(R.id.tvObservLoclabel);
			holder.tvObservLocDesc = (TextView) view.findViewById(R.id.tvObservLocDesc);
			holder.tvXCoordinatelabel = (TextView) view.findViewById(R.id.tvXCoordinatelabel);
			holder.tvXCoordinateDesc = (TextView) view.findViewById(R.id.tvXCoordinateDesc);
			holder.tvYCoordinatelabel = (TextView) view.findViewById(R.id.tvYCoordinatelabel);
			holder.tvYCoordinateDesc = (TextView) view.findViewById(R.id.tvYCoordinateDesc);
			holder.tvZCoordinatelabel = (TextView) view.findViewById(R.id.tvZCoordinatelabel);
			holder.tvZCoordinateDesc = (TextView) view.findViewById(R.id.tvZCoordinateDesc);
			holder.tvResolutionlabel = (TextView) view.findViewById(R.id.tvResolutionlabel);
			holder.tvResolutionDesc = (TextView) view.findViewById(R.id.tvResolutionDesc);
			holder.tvInvVeriDtlabel = (TextView) view.findViewById(R.id.tvInvVeriDtlabel);
			holder.tvInvVeriDtDesc = (TextView) view.findViewById(R.id.tvInvVeriDtDesc);
			holder.tvErrMsglabel = (TextView) view.findViewById(R.id.tvErrMsglabel);
			holder.tvErrMsgDesc = (TextView) view.findViewById(R.id.tvErrMsgDesc);
			holder.chkFound = (CheckBox) view.findViewById(R.id.chkFound);			
			holder.chkNotFound = (CheckBox) view.findViewById(R.id.chkNotFound);			
			holder.chkDiffLoc = (CheckBox) view.findViewById(R.id.chkDiffLoc);			
			holder.lllocholder = (LinearLayout) view.findViewById(R.id.lllocholder);			
			holder.chkFound.setText(GenericUtility.getString("Found"));
			holder.chkNotFound.setText(GenericUtility.getString("Not Found"));
			holder.chkDiffLoc.setText(GenericUtility.getString("Different Location"));						
			holder.tvStatuslabel.setText(GenericUtility.getString("Status"));
			holder.tvSysLoclabel.setText(GenericUtility.getString("System Location"));
			holder.tvObservLoclabel.setText(GenericUtility.getString("Observed Location"));
			holder.tvXCoordinatelabel.setText(GenericUtility.getString("X Coordinate"));
			holder.tvYCoordinatelabel.setText(GenericUtility.getString("Y Coordinate"));
			holder.tvZCoordinatelabel.setText(GenericUtility.getString("Z Coordinate"));
			holder.tvInvVeriDtlabel.setText(GenericUtility.getString("Inventory Verification Date"));
			holder.tvErrMsglabel.setText(GenericUtility.getString("Error Message"));
			holder.tvResolutionlabel.setText(GenericUtility.getString("Resolution"));			
						
			FragmentManager frgmntManager = mActivity.getFragmentManager();			
			boolean vCanUpdate = true;
			holder.chkFound.setEnabled(vCanUpdate);
			holder.chkNotFound.setEnabled(vCanUpdate);
			holder.chkDiffLoc.setEnabled(vCanUpdate);
			
			// The holder travels with the view as its tag and is read back below for fresh and
			// recycled views alike.
			view.setTag(holder);		
		}
		else 
		{
			view = convertView;
		}
		
		// Get a reference to the ListViewCustom
		final listview_custom lvAssetRes = (listview_custom)parent;
		// Get a reference to the Data Array
		final GridData gridData  = lvAssetRes.gridData;
		
		// The parent must be a listview_custom: its gridData supplies the row values and its
		// selection index drives the highlight below.
		final ViewHolder holder = (ViewHolder) view.getTag();

		// Only positions that exist in the GridData get values and a derived status; with 3 grid
		// rows, positions 0 to 2 are bound.
		if (position < gridData.fieldValues.size()) 
		{

				holder.tvInv.setText(gridData.getFieldAsString("AIR_OBJ", position));
				holder.tvInvDesc.setText(gridData.getFieldAsString("AIR_OBJ_DESC", position));
				holder.tvStatusDesc.setText(gridData.getFieldAsString("AIR_OBJ_STATUSDESC", position));
				// Object type "C" shows the bin fields as system and observed location; any other
				// type shows the location fields.
				if ("C".equals(Utility.getSession().getR5assetinventoryparams().AIP_OBJ_TYPE))
				{
					holder.tvSystemLocDesc.setText(gridData.getFieldAsString("AIR_OBJ_BIN", position));		
					holder.tvObservLocDesc.setText(gridData.getFieldAsString("AIR_OBSERVED_BINLOCATION", position));		
				}
				else
					{
					holder.tvSystemLocDesc.setText(gridData.getFieldAsString("AIR_SYSTEM_LOCATION", position));
					holder.tvObservLocDesc.setText(gridData.getFieldAsString("AIR_OBSERVED_LOCATION", position));
					}
					holder.tvXCoordinateDesc.setText(gridData.getFieldAsString("AIR_OBJ_XCOORDINATE", position));		
					holder.tvYCoordinateDesc.setText(gridData.getFieldAsString("AIR_OBJ_YCOORDINATE", position));		
					holder.tvZCoordinateDesc.setText(gridData.getFieldAsString("AIR_OBJ_ZCOORDINATE", position));
					holder.tvResolutionDesc.setText(gridData.getFieldAsString("AIR_RESOLUTION", position));		
					holder.tvInvVeriDtDesc.setText(gridData.getFieldAsString("AIR_INVENTORYVERIFICATIONDATE", position));
					
					// Runs after the texts are set, so the checkboxes and tint match the values
					// just shown.
					validateSelections(holder, gridData, position);			
		} 
		else 
		{
			int i = position - gridData.fieldValues.size();
		}

		// Each tap first records this position as the list's selected row. CompoundButton toggles
		// before it calls the click listener, so isChecked already holds the new state and the
		// checked-change listener below has already run.
		holder.chkFound.setOnClickListener(new View.OnClickListener() 
		{

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) 
			{
				CheckBox chk = (CheckBox)v;
				lvAssetRes.setList_sel_indx(position);
				if (chk.isChecked())
				{					
					// Tapping a committed Found box unchecks it, and its checked-change listener
					// checks it again. This branch then runs with bFound true and does nothing.
					if(!holder.bFound)
					{
						holder.bFound = true;
						holder.bnFound = false;
						holder.bDiffloc = false;
						FragmentManager frgmntManager = mActivity.getFragmentManager();
						// The fragment's controller is loaded with this row, so the field edits
						// below and the sync apply to it.
						AssetInvFragment frgmnt = (AssetInvFragment)frgmntManager.findFragmentById(R.id.woAssetInvFragment);
						((AssetInventoryDataController)frgmnt.mDataController).setModel(gridData, position);
						// Marking found copies the expected place into the observed one. Type "C"
						// uses the object's bin; other types use the system location, or the
						// session's parent object when that is blank. With a blank system location
						// and AIP_OBJ_PARENT "P1", the observed location becomes "P1".
						if ("C".equals(Utility.getSession().getR5assetinventoryparams().AIP_OBJ_TYPE))
						{
							((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_OBSERVED_BINLOCATION = ((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.OBJ_BIN;
						}
						else
						{
							if (!GenericUtility.isStringBlank(((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_SYSTEM_LOCATION))
							{
							((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_OBSERVED_LOCATION = ((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_SYSTEM_LOCATION;
							}
							else
							{
								((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_OBSERVED_LOCATION = Utility.getSession().getR5assetinventoryparams().AIP_OBJ_PARENT;
							}
							
							// The organization follows the same choice, keyed on whether the
							// system location is blank, so the location and its org come from the
							// same source.
							if (!GenericUtility.isStringBlank(((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_SYSTEM_LOCATION))
							{
							((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_OBSERVED_LOCATION_ORG = ((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_SYSTEM_LOCATION_ORG;
							}
							else
							{
								((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_OBSERVED_LOCATION_ORG = Utility.getSession().getR5assetinventoryparams().AIP_OBJ_PARENT_ORG;
							}
						}
						((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_AFTERUPDATE = "NONE";
						((AssetInventoryDataController)frgmnt.mDataController).syncAssetInventoryResult();
						// The fragment's buttons are enabled after a sync; any tap that leaves the
						// box unchecked disables them in the else branch without touching the
						// controller.
						frgmnt.enabledisablebtn(true);	
					}
				}
				else
				{
					FragmentManager frgmntManager = mActivity.getFragmentManager();
					AssetInvFragment frgmnt = (AssetInvFragment)frgmntManager.findFragmentById(R.id.woAssetInvFragment);
					frgmnt.enabledisablebtn(false);	
				}
			}			
		});
		holder.chkNotFound.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) 
			{
				CheckBox chk = (CheckBox)v;
				lvAssetRes.setList_sel_indx(position);
				if (chk.isChecked())
				{					
					// Not Found clears the observed bin for type "C", or the observed location and
					// its org for other types, then syncs. AIR_AFTERUPDATE is set to "NONE" only
					// in the non-bin branch.
					if(!holder.bnFound)
					{
						holder.bFound = false;
						holder.bnFound = true;
						holder.bDiffloc = false;
						FragmentManager frgmntManager = mActivity.getFragmentManager();
						AssetInvFragment frgmnt = (AssetInvFragment)frgmntManager.findFragmentById(R.id.woAssetInvFragment);
						((AssetInventoryDataController)frgmnt.mDataController).setModel(gridData, position);						
						if ("C".equals(Utility.getSession().getR5assetinventoryparams().AIP_OBJ_TYPE))
							((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_OBSERVED_BINLOCATION = null;
					else
					{
						((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_OBSERVED_LOCATION = null;
						((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_OBSERVED_LOCATION_ORG = null;
						((AssetInventoryDataController)frgmnt.mDataController).mRecordValue.AIR_AFTERUPDATE = "NONE";
					}
						((AssetInventoryDataController)frgmnt.mDataController).syncAssetInventoryResult();
						frgmnt.enabledisablebtn(true);	
					}
				}
				else
				{
					FragmentManager frgmntManager = mActivity.getFragmentManager();
					AssetInvFragment frgmnt = (AssetInvFragment)frgmntManager.findFragmentById(R.id.woAssetInvFragment);
					frgmnt.enabledisablebtn(false);	
				}				
			}
		});
		
		// Different Location has no committed-state guard. Every tap that leaves it checked
		// reloads the row into the controller and opens the dialog; a tap that unchecks it does
		// nothing here.
		holder.chkDiffLoc.setOnClickListener(new View.OnClickListener() 
		{

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) 
			{
				CheckBox chk = (CheckBox)v;
				lvAssetRes.setList_sel_indx(position);
				if (chk.isChecked())
				{
					holder.bFound = false;
					holder.bnFound = false;
					holder.bDiffloc = true;
					FragmentManager frgmntManager = mActivity.getFragmentManager();
					AssetInvFragment frgmnt = (AssetInvFragment)frgmntManager.findFragmentById(R.id.woAssetInvFragment);
					((AssetInventoryDataController)frgmnt.mDataController).setModel(gridData, position);
					// The static flag is already false when the dialog below is created and shown
					// for the row just loaded.
					AssetInventoryActivity.blnNewAsset = false;				
					DialogFragment assetInvDiffLoc = new AssetInvDiffLocDiagFragment();
					final FragmentManager fm = mActivity.getFragmentManager();
					assetInvDiffLoc.show(fm,"");
				}
				
			}
			
		});
		
		// Checking a box unchecks the other two and tints the location area. Unchecking a box
		// whose flag still marks it as the row's committed status checks it again, so only
		// choosing another status clears it.
		holder.chkFound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{			                
				if(isChecked)
				{
					holder.chkNotFound.setChecked(false);
					holder.chkDiffLoc.setChecked(false);
					holder.lllocholder.setBackgroundColor(Utility.getResources().getColor(R.color.chldLstFound));
				}
				else
				{
					// With bFound true, a tap that unchecks Found lands here and checks it again,
					// so the click listener then sees it checked.
					if(holder.bFound)
					{
						holder.chkFound.setChecked(true);
					}
				}
			}
		});
		
		holder.chkNotFound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{				
				
				if(isChecked)
				{
					holder.chkFound.setChecked(false);
					holder.chkDiffLoc.setChecked(false);
					holder.lllocholder.setBackgroundColor(Utility.getResources().getColor(R.color.chldLstNotFound));
				}
				else
				{
					if(holder.bnFound)
					{
						holder.chkNotFound.setChecked(true);
					}
				}
			}
		});
		
		holder.chkDiffLoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{				
				
				if(isChecked)
				{
					holder.chkFound.setChecked(false);
					holder.chkNotFound.setChecked(false);
					holder.lllocholder.setBackgroundColor(Utility.getResources().getColor(R.color.chldLstDiffLoc));
				}
				else 
				{
					// Same rule as the other two boxes, keyed on bDiffloc, which the click
					// listener sets as soon as the box is checked.
					if(holder.bDiffloc)
					{
						holder.chkDiffLoc.setChecked(true);
					}
				}
			}
		});
		
	    if (view != null) 
	    { 
	    	// The row whose position equals the list's selection index, set by any checkbox tap,
	    	// is drawn highlighted. Every other row is reset to the normal colors, because a
	    	// recycled view may still carry another position's highlight.
	    	if(position == lvAssetRes.getList_sel_indx())
	    	{
			    
			    view.setSelected(true);
			    view.setPressed(true);
			    		    
			    view.setBackgroundColor(Utility.getResources().getColor(R.color.listViewCellHilited));
			    
			    int seletectTextColor = Utility.getResources().getColor(R.color.listViewTextSelected);
			    holder.tvInv.setTextColor(seletectTextColor);
			    holder.tvInvDesc.setTextColor(seletectTextColor);
			    holder.tvStatuslabel.setTextColor(seletectTextColor);
			    holder.tvSysLoclabel.setTextColor(seletectTextColor);
			    holder.tvObservLoclabel.setTextColor(seletectTextColor);
			    holder.tvResolutionlabel.setTextColor(seletectTextColor);
			    holder.tvInvVeriDtlabel.setTextColor(seletectTextColor);
			    holder.tvErrMsglabel.setTextColor(seletectTextColor);
			    holder.tvStatusDesc.setTextColor(seletectTextColor);
			    holder.tvSystemLocDesc.setTextColor(seletectTextColor);
			    holder.tvObservLocDesc.setTextColor(seletectTextColor);
			    holder.tvXCoordinatelabel.setTextColor(seletectTextColor);
			    holder.tvYCoordinatelabel.setTextColor(seletectTextColor);
			    holder.tvZCoordinatelabel.setTextColor(seletectTextColor);
			    holder.tvXCoordinateDesc.setTextColor(seletectTextColor);
			    holder.tvYCoordinateDesc.setTextColor(seletectTextColor);
			    holder.tvZCoordinateDesc.setTextColor(seletectTextColor);
			    holder.tvResolutionDesc.setTextColor(seletectTextColor);
			    holder.tvInvVeriDtDesc.setTextColor(seletectTextColor);			
			    holder.tvErrMsgDesc.setTextColor(seletectTextColor);
			    
	    	}
	    	else
	    	{
	    		// Labels take the gray label color and values the normal text color, with the
	    		// asset code in the title color.
	    		view.setBackgroundColor(Color.WHITE);
	    		int textColor = Utility.getResources().getColor(R.color.listViewText);
	    		int vLableColor = Utility.getResources().getColor(R.color.inforGray7);	    		

			    holder.tvInv.setTextColor(Utility.getResources().getColor(R.color.listViewTextTitle));
	    		holder.tvInvDesc.setTextColor(textColor);
			    holder.tvStatuslabel.setTextColor(vLableColor);
			    holder.tvSysLoclabel.setTextColor(vLableColor);
			    holder.tvObservLoclabel.setTextColor(vLableColor);
			    holder.tvResolutionlabel.setTextColor(vLableColor);
			    holder.tvInvVeriDtlabel.setTextColor(vLableColor);
			    holder.tvErrMsglabel.setTextColor(vLableColor);
			    holder.tvXCoordinatelabel.setTextColor(vLableColor);
			    holder.tvYCoordinatelabel.setTextColor(vLableColor);
			    holder.tvZCoordinatelabel.setTextColor(vLableColor);
			    holder.tvStatusDesc.setTextColor(textColor);
			    holder.tvSystemLocDesc.setTextColor(textColor);
			    holder.tvObservLocDesc.setTextColor(textColor);
			    holder.tvXCoordinateDesc.setTextColor(textColor);
			    holder.tvYCoordinateDesc.setTextColor(textColor);
			    holder.tvZCoordinateDesc.setTextColor(textColor);
			    holder.tvResolutionDesc.setTextColor(textColor);
			    holder.tvInvVeriDtDesc.setTextColor(textColor);			
			    holder.tvErrMsgDesc.setTextColor(textColor);

	    	}
	    } 

	    return view;
	}
	
	/**
	 * Holds one row's child views and its committed status. Each assignment in this adapter leaves
	 * at most one of bFound, bnFound and bDiffloc true, and the checked-change listeners read them
	 * to refuse unchecking the committed box.
	 */
	protected static class ViewHolder 
	{
		protected TextView tvInv;
		protected TextView tvInvDesc;
		protected TextView tvStatuslabel;
		protected TextView tvSysLoclabel;
		protected TextView tvObservLoclabel;
		protected TextView tvXCoordinatelabel;
		protected TextView tvYCoordinatelabel;
		protected TextView tvZCoordinatelabel;
		protected TextView tvStatusDesc;
		protected TextView tvSystemLocDesc;
		protected TextView tvObservLocDesc;
		protected TextView tvXCoordinateDesc;
		protected TextView tvYCoordinateDesc;
		protected TextView tvZCoordinateDesc;
		protected TextView tvInvVeriDtDesc;
		protected TextView tvInvVeriDtlabel;
		protected TextView tvResolutionDesc;
		protected TextView tvResolutionlabel;
		protected TextView tvErrMsgDesc;
		protected TextView tvErrMsglabel;
		protected CheckBox chkFound;
		protected CheckBox chkNotFound;
		protected CheckBox chkDiffLoc;
		protected LinearLayout lllocholder;
		protected Boolean bFound;
		protected Boolean bnFound;
		protected Boolean bDiffloc;
	}
	/**
	 * Derives the row's status from the grid values and sets the flags, checkboxes and
	 * location-area tint to match. The tests run in order: Found, Not Found, Different Location,
	 * then none. Location and bin fields are tested whatever the session's object type.
	 */
	private void validateSelections(ViewHolder holder,GridData grdData,int position)
	{ 
		 String aInvresairObservloc; String aInvresairSystemloc;
		 String vInvresairObservBinloc; String vInvresairSystemBinloc; 
		 String aInvresolution; String aInvrecordID;
		 
		 aInvresairObservloc = grdData.getFieldAsString("AIR_OBSERVED_LOCATION", position);
		 aInvresairSystemloc = grdData.getFieldAsString("AIR_SYSTEM_LOCATION", position);		 
		 vInvresairObservBinloc = grdData.getFieldAsString("AIR_OBSERVED_BINLOCATION", position);
		 vInvresairSystemBinloc = grdData.getFieldAsString("AIR_OBJ_BIN", position);		 
		 aInvresolution = grdData.getFieldAsString("AIR_RESOLUTION", position);
		 aInvrecordID = grdData.getFieldAsString("AIR_UPDATECOUNT", position);
		 // A null update count is treated as "0" so the equals test below cannot throw.
		 if (aInvrecordID == null) aInvrecordID = "0";

			// Found holds in three cases: the observed location equals a non-blank system
			// location; or it equals the session's parent object when the system location is
			// blank; or both bins are non-blank and equal. Observed "WH1", a blank system location
			// and AIP_OBJ_PARENT "WH1" give Found.
			if(((!GenericUtility.isStringBlank(aInvresairObservloc))&&(!GenericUtility.isStringBlank(aInvresairSystemloc)) && (aInvresairObservloc).equals(aInvresairSystemloc))
					||(!GenericUtility.isStringBlank(aInvresairObservloc) && GenericUtility.isStringBlank(aInvresairSystemloc) && (aInvresairObservloc).equals(Utility.getSession().getR5assetinventoryparams().AIP_OBJ_PARENT))
					||(!GenericUtility.isStringBlank(vInvresairObservBinloc))&&(!GenericUtility.isStringBlank(vInvresairSystemBinloc))&& GenericUtility.equal(vInvresairObservBinloc, vInvresairSystemBinloc))
			{ 
				// Flags are set before the boxes because checked-change listeners left on a
				// recycled view share this holder. They would re-check a box whose old flag were
				// still true.
				holder.bFound = true;
				holder.bnFound = false;
				holder.bDiffloc = false;
				holder.chkFound.setChecked(true);
				holder.chkNotFound.setChecked(false);
				holder.chkDiffLoc.setChecked(false);
				holder.lllocholder.setBackgroundColor(Utility.getResources().getColor(R.color.chldLstFound));
			}
			else if((GenericUtility.isStringBlank(aInvresairObservloc) && GenericUtility.isStringBlank(vInvresairObservBinloc)) && ((aInvrecordID.equals("0") == false) || (!GenericUtility.isStringBlank(aInvresolution))))
				{
				// Not Found needs both observed fields blank plus either a non-zero update count
				// or a resolution. Blank observed values with count "0" and no resolution fail
				// this test and the next one, and reach the unset case.
				holder.bFound = false;
				holder.bnFound = true;
				holder.bDiffloc = false;
				holder.chkFound.setChecked(false);
				holder.chkNotFound.setChecked(true);
				holder.chkDiffLoc.setChecked(false);
				holder.lllocholder.setBackgroundColor(Utility.getResources().getColor(R.color.chldLstNotFound));				
					}
			else if(((!GenericUtility.isStringBlank(aInvresairObservloc))&&(!GenericUtility.isStringBlank(aInvresairSystemloc)) && (aInvresairObservloc).equals(aInvresairSystemloc) == false)
					||(!GenericUtility.isStringBlank(aInvresairObservloc) && GenericUtility.isStringBlank(aInvresairSystemloc) && (aInvresairObservloc).equals(Utility.getSession().getR5assetinventoryparams().AIP_OBJ_PARENT) == false)
					||(!GenericUtility.isStringBlank(vInvresairObservBinloc) && GenericUtility.equal(vInvresairObservBinloc, vInvresairSystemBinloc) == false ))
			{
				// Different Location holds in three cases: a non-blank observed location differs
				// from the system location; or it differs from the parent object when the system
				// location is blank; or a non-blank observed bin differs from the system bin,
				// which may be blank. Observed "B2" against system "B1" lands here.
				holder.bFound = false;
				holder.bnFound = false;
				holder.bDiffloc = true;
				holder.chkFound.setChecked(false);
				holder.chkNotFound.setChecked(false);
				holder.chkDiffLoc.setChecked(true);
				holder.lllocholder.setBackgroundColor(Utility.getResources().getColor(R.color.chldLstDiffLoc));
			}
			else
				{
				// No status applies, so all flags and boxes are cleared and the location area
				// turns white.
				holder.bFound = false;
				holder.bnFound = false;
				holder.bDiffloc = false;
				holder.chkFound.setChecked(false);
				holder.chkNotFound.setChecked(false);
				holder.chkDiffLoc.setChecked(false);
				holder.lllocholder.setBackgroundColor(Utility.getResources().getColor(R.color.white));				
				}
			}
}
