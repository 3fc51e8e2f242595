/*
 * Hosts the Flex Business Rules screen inside the drawer layout and places a FlexFragment in the
 * record pane when created. Both the home button and fragment switching check the session's
 * isRecordChanged flag first: when it is set, they show a Yes/No dialog instead, and Yes clears
 * the flag and opens the left drawer. The list helpers each look up the flex list fragment by id
 * and reach its custom list view through the pull-to-refresh wrapper, so they need that fragment
 * and its view to already exist. refreshFlexlist uses the code-to-row lookup to restore the
 * selection after reloading.
 */
package com.branerix.android.eam.transit.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.listview_custom;
import com.branerix.android.eam.transit.fragments.EAMBaseFragment;
import com.branerix.android.eam.transit.fragments.FlexFragment;
import com.branerix.android.eam.transit.fragments.FlexListFragment;

public class FlexMainActivity extends EAMBaseActivity {

	private FlexFragment equipfrgmnt; 
	/**
	 * Records the fragment asked for through showFragment while unsaved changes were pending.
	 */
	private EAMBaseFragment selectedfrgmt;
	private EAMBaseFragment lastFrgmnt;
	/**
	 * Reassigned by every list helper, so it holds whichever list view was looked up last.
	 */
	private PullToRefreshListView flexpulltoRefreshList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.drawer_flex_main);
		
		super.setupDrawer();

        setTitle(GenericUtility.getString("Flex Business Rules"));
        
        UIUtility.setActionBarProp(this, true);
        
        // Both tracking fields point at the first fragment before it is shown.
        equipfrgmnt = new FlexFragment();
        lastFrgmnt = equipfrgmnt;
        selectedfrgmt = lastFrgmnt;
        showFragment(equipfrgmnt);
	}
	
	 @Override
	  public void onUserInteraction() {
	    super.onUserInteraction();
	    getApp().touch();
	  }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean blnSelected = false;
		
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			// With unsaved changes the event is consumed and returns true, so the default home
			// handling does not run until the user answers the dialog.
			if (Utility.getSession().isRecordChanged) 
			{
				showAlertDialogForRecordChange();
				blnSelected = true;
				break;
			}
			// no unsaved changes: fall through to the default handling
		
			default:
				blnSelected = super.onOptionsItemSelected(item);
				break;
		}
		
		return blnSelected;
	}
	
	public Integer getFlexListIndx() 
	{
		FlexListFragment flexListfrg = (FlexListFragment) getFragmentManager().findFragmentById(R.id.flexlistFragment);
		flexpulltoRefreshList = (PullToRefreshListView) flexListfrg.getView().findViewById(R.id.lvFlexList); 
		listview_custom lvwo = flexpulltoRefreshList.getRefreshableView();
		// Returns the index stored on the custom list view, not the framework's own selected
		// position.
		return lvwo.getList_sel_indx();
	}
	
	public void refreshFlexlist(String flexCode) 
	{
		FlexListFragment flexlistfrg = (FlexListFragment) getFragmentManager().findFragmentById(R.id.flexlistFragment);
		flexpulltoRefreshList = (PullToRefreshListView) flexlistfrg.getView().findViewById(R.id.lvFlexList); 
		listview_custom lvflex = flexpulltoRefreshList.getRefreshableView();
		// -1 means no row is selected; a null code leaves it at -1 and skips the lookup, which
		// would otherwise call equals on null.
		Integer Indx_Sel = -1;
		if(flexCode != null)
		 Indx_Sel = getFlexListIndxwNum(flexCode);
		lvflex.setList_sel_indx(Indx_Sel);
		lvflex.refreshList();
		// Scrolls only for a found row. For example, a code in row 2 stores 2, reloads the list,
		// then scrolls to row 2.
		if (Indx_Sel != -1)
			lvflex.setSelection(Indx_Sel);
	}
	
	public Integer getFlexListIndxwNum(String flexCode) {
		FlexListFragment wolistfrg = (FlexListFragment) getFragmentManager().findFragmentById(R.id.flexlistFragment);
		flexpulltoRefreshList = (PullToRefreshListView) wolistfrg.getView().findViewById(R.id.lvFlexList); 
		listview_custom lvflex = flexpulltoRefreshList.getRefreshableView();
		
		Integer flexIndx = 0; 
		
		Boolean flexFound = false;
		
		// Scans rows in order, comparing each row's flx_code column; flexIndx counts the rows
		// passed before a match. A match in row 0 gives 0; no match among 3 rows leaves 3, which
		// is then replaced by -1.
		for(int i=0;i<lvflex.gridData.fieldValues.size();i++){
			if (flexCode.equals(lvflex.gridData.getFieldAsString("flx_code", i))) {
				flexFound = true;
				break;
			}
			flexIndx += 1;
		}
		if(!flexFound)
			flexIndx = -1;
				
		return flexIndx;
		
	}
	
	@Override
	  protected void onDestroy() 
	  {
        super.onDestroy();
      }
	
	public void showAlertDialogForRecordChange()
	    {
		  String message = GenericUtility.getString("Record has been changed. Select Yes to continue and the changes will be lost. Select No to stay on the screen.");
		  String title = GenericUtility.getString("EAM Mobile");
		  String yes = GenericUtility.getString("Yes");
		  String no = GenericUtility.getString("No");
		  
		  AlertDialog.Builder adb = new AlertDialog.Builder(this);
		  AlertDialog ad = adb.create();
		  ad.setMessage(message);
		  ad.setTitle(title);
		  ad.setIcon(android.R.drawable.ic_dialog_alert);
		  
		  ad.setButton(DialogInterface.BUTTON_POSITIVE, yes,new DialogInterface.OnClickListener() 
		  {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				onDialogYESClick();
			}
		  });
		  
		  // The negative button does nothing extra: the dialog closes, the flag stays set and the
		  // current screen remains.
		  ad.setButton(DialogInterface.BUTTON_NEGATIVE, no, new DialogInterface.OnClickListener() 
		  {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				onDialogNOClick();
			}
		  });
		
		ad.show();	
	}
	
	public void onDialogYESClick() 
	{
		// Clearing the flag first lets the next home press or showFragment call go through without
		// the dialog.
		Utility.getSession().setisRecordChanged(false);
		mDrawerLayout.openDrawer(Gravity.LEFT);		
	}

	public void onDialogNOClick() 
	{
		
	}

	public void showFragment(Fragment fragment) 
	{
		if (Utility.getSession().isRecordChanged) 
		{
			selectedfrgmt = (EAMBaseFragment) fragment;
			showAlertDialogForRecordChange();
		} 
		else 
		{
			FragmentManager fragManager = getFragmentManager();
			FragmentTransaction fragTransc = fragManager.beginTransaction();

			// Replaces the record pane only when it is empty or holds a fragment of a different
			// class, so asking for the type already shown changes nothing and plays no flip
			// animation.
			Fragment frgment_cur = getFragmentManager().findFragmentById(R.id.llRecordView);
			
			if ((frgment_cur == null) || 
					(frgment_cur != null && !frgment_cur.getClass().toString().equals(fragment.getClass().toString()))) 
			{
				fragTransc.setCustomAnimations(R.animator.card_flip_right_in,
						R.animator.card_flip_right_out, R.animator.card_flip_left_in,
						R.animator.card_flip_left_out).replace(R.id.llRecordView, fragment);
				
				fragTransc.commit();
			}
		}
	}	
}
