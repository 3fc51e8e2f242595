/*
 * Hosts the transaction log screen, which pairs a list fragment with a record-view fragment in one
 * activity and, on phones, shows only one of the two panels at a time. onCreate attaches both
 * fragments and then re-reads them from the FragmentManager, so the fields point at whatever
 * fragment is actually attached. launchRecordView passes a GridData and index to the record
 * fragment. The back button, close button and hardware Back key all check the session's
 * isRecordChanged flag before leaving, either through the record fragment's dialog or through this
 * activity's own dialog. onDestroy resets shared Flags and the session's event list.
 */
package com.branerix.android.eam.transit.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.fragments.TrnscLogListFragment;
import com.branerix.android.eam.transit.fragments.TrnscLogRVFragment;

public class TranscLogActivity  extends EAMBaseActivity {
	/**
	 * Set in onCreate; refreshListView calls through it, so it must be non-null before that call.
	 */
	private TrnscLogListFragment transListFrgmt;
	/**
	 * Set in onCreate; launchRecordView writes grdData into it and drives it, so it must be
	 * non-null before that call.
	 */
	private TrnscLogRVFragment transRecFrgmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setTheme(R.style.AppStyle);
		setContentView(R.layout.trnsclog_main_mobile); 

		TextView vPageTitle = (TextView) findViewById(R.id.tvPageTitle);
		vPageTitle.setText(GenericUtility.getString("Transaction Log"));
		setScreenSize();

		super.setupDrawer();
		ActionBar vActionBar = getActionBar();
		vActionBar.setTitle(GenericUtility.getString("Transaction Log"));
		UIUtility.setActionBarProp(this, false);
		RelativeLayout vRelativeLayoutPageTitle = (RelativeLayout)findViewById(R.id.llPageTitle);
		vRelativeLayoutPageTitle.setVisibility(View.GONE);

		//If mobile is phone then only show Groups list, hide the record view
		if(Flags.ISPHONEAPP){
			LinearLayout vLinearLayoutRecordview= (LinearLayout)findViewById(R.id.llRecordView);
			vLinearLayoutRecordview.setVisibility(View.GONE);

		}

		transRecFrgmt = new TrnscLogRVFragment();
		showRecordFragment(transRecFrgmt);
		// If a fragment of the same class was already attached, showRecordFragment skips the add,
		// so this lookup replaces the new instance with the one really in the container.
		transRecFrgmt = (TrnscLogRVFragment) getFragmentManager().findFragmentById(R.id.llRecordView);

		transListFrgmt = new TrnscLogListFragment();
		showListFragment(transListFrgmt);
		transListFrgmt = (TrnscLogListFragment) getFragmentManager().findFragmentById(R.id.llTrnscLoglist);

		setControl();
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-fits the window after rotation, for example from 1080x1920 to 1920x1080.
		setScreenSize();
	}

	/**
	 * Sizes the window to the default display's full width and height, as read at the moment of
	 * the call.
	 */
	private void setScreenSize() {
		Display display = getWindow().getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int vWidth = size.x;
		int vHeight = size.y;

		getWindow().setLayout(vWidth, vHeight);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These are static flags shared with other screens, so they are cleared here to keep later
		// screens from inheriting them.
		Flags.WO_EDIT= false;
		Flags.WO_ENAB_MENU = false;
		Utility.getSession().setR5Events(null);
	}
	
	@Override
	public void onUserInteraction() {
	    super.onUserInteraction();
	    // Reports every touch or key interaction through getApp().touch().
	    getApp().touch();
	}

	private void setControl() {
		// Record view Back button click listener
		ImageButton vBtnBack = (ImageButton) findViewById(R.id.ibBack);
		vBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Check if record is changed.
				if (Utility.getSession().isRecordChanged) {
					FragmentManager vFragmentManager = getFragmentManager();
					// Find existing fragment by id
					TrnscLogRVFragment vTrnscLogFrgmnt = (TrnscLogRVFragment) vFragmentManager
							.findFragmentById(R.id.llRecordView);
					vTrnscLogFrgmnt.mDialogFlag="CLOSE";
					vTrnscLogFrgmnt.showRecordChangeAlertDialog();
				} else {
					// With no changes, this reverses what launchRecordView does on phones: the
					// list is shown, the record panel and title bar are hidden, and the action bar
					// is restored.
					LinearLayout vLinearLayoutGroupsList= (LinearLayout)findViewById(R.id.llTrnscLoglist);
					vLinearLayoutGroupsList.setVisibility(View.VISIBLE);
					LinearLayout vLinearLayoutRecordview= (LinearLayout)findViewById(R.id.llRecordView);
					vLinearLayoutRecordview.setVisibility(View.GONE);
					RelativeLayout vRelativeLayoutPageTitle= (RelativeLayout)findViewById(R.id.llPageTitle);
					vRelativeLayoutPageTitle.setVisibility(View.GONE);
					ActionBar vActionBar = getActionBar();
					if (vActionBar != null && !vActionBar.isShowing()) {
						vActionBar.show();
					}
				}
			}
		});

		// Record view close button click listener
		ImageButton ibClose = (ImageButton) findViewById(R.id.ibClose);
		ibClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Check if record is changed.
				if (Utility.getSession().isRecordChanged) {
					TrnscLogRVFragment frgmnt = (TrnscLogRVFragment) getFragmentManager().findFragmentById(R.id.llRecordView);
					frgmnt.mDialogFlag = "CLOSE";
					frgmnt.showRecordChangeAlertDialog();
				} else {
					// The close button leaves the activity right away when nothing has changed.
					finish();
				}
			}
		});

	}

	/***
	 * Show the activity-specific record view fragment of record fragment type
	 */
	public void showRecordFragment(Fragment fragment){
		FragmentManager fragManager = getFragmentManager();
		FragmentTransaction fragTransc = fragManager.beginTransaction();
		Fragment frgment_cur = getFragmentManager().findFragmentById(R.id.llRecordView);
		// The add happens only if the container is empty or holds a fragment of a different class,
		// compared by class name string; otherwise the argument is dropped and the transaction is
		// never committed.
		if (frgment_cur == null || (frgment_cur != null && !frgment_cur.getClass().toString().equals(fragment.getClass().toString()))) {
			fragTransc.add(R.id.llRecordView, fragment);
			//In order to make changes Commit is mandatory
			fragTransc.commit();
		}
		// Runs the commit synchronously, so a findFragmentById call right after this method
		// already sees the added fragment.
		fragManager.executePendingTransactions();
	}

	/***
	 * Show the activity-specific list view fragment of list fragment type
	 */
	public void showListFragment(Fragment fragment){
		FragmentManager fragManager = getFragmentManager();
		FragmentTransaction fragTransc = fragManager.beginTransaction();

		Fragment frgment_cur = getFragmentManager().findFragmentById(R.id.llTrnscLoglist);
		// Uses the same class-name check as showRecordFragment, applied to the list container.
		if (frgment_cur == null || (frgment_cur != null && !frgment_cur.getClass().toString().equals(fragment.getClass().toString()))) {
			fragTransc.add(R.id.llTrnscLoglist, fragment);
			//In order to make changes Commit is mandatory
			fragTransc.commit();
		}

		/***
		 * Execute all pending transactions, synchronously.
		 */
		fragManager.executePendingTransactions();
	}

	/**
	 * Expects a non-null grdData, since fieldValues is read without a check, and a non-null
	 * transRecFrgmt.
	 */
	public void launchRecordView(GridData grdData, int selectedIndex) {
		//If mobile is phone then hide the list and show the record view
		if(Flags.ISPHONEAPP){
			LinearLayout vLinearLayoutTrnscLoglist= (LinearLayout)findViewById(R.id.llTrnscLoglist);
			vLinearLayoutTrnscLoglist.setVisibility(View.GONE);

			// Launch rec view
			LinearLayout vLinearLayoutRecordview= (LinearLayout)findViewById(R.id.llRecordView);
			vLinearLayoutRecordview.setVisibility(View.VISIBLE);

			RelativeLayout vRelativeLayoutPageTitle= (RelativeLayout)findViewById(R.id.llPageTitle);
			vRelativeLayoutPageTitle.setVisibility(View.VISIBLE);

			//Show the Go back button on record view page.
			ImageButton vBtnBack = (ImageButton) vRelativeLayoutPageTitle.findViewById(R.id.ibBack);
			vBtnBack.setVisibility(View.VISIBLE);

			//Hide the close button on record view page.
			ImageButton vBtnClose = (ImageButton) vRelativeLayoutPageTitle.findViewById(R.id.ibClose);
			vBtnClose.setVisibility(View.GONE);

			ActionBar vActionBar = getActionBar();
			if (vActionBar != null && vActionBar.isShowing()) {
				vActionBar.hide();
			}
		}
		// An empty fieldValues list, for example size 0, calls hideShowNoRecordsLabel(true); any
		// size above 0 hides the label.
		if(grdData.fieldValues.size() > 0){
			transRecFrgmt.hideShowNoRecordsLabel(false);		
		}else{
			transRecFrgmt.hideShowNoRecordsLabel(true);
		}

		// The fragment's grdData field is set before its launchRecordView runs.
		transRecFrgmt.grdData = grdData;
		transRecFrgmt.launchRecordView(grdData, selectedIndex);
	}

	/***
	 * Reload the transaction log list
	 */
	public void refreshListView(){
		// Delegates the reload to the list fragment attached in onCreate.
		transListFrgmt.GetTrnscLogList();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, since true is returned, so the default handling never runs and
		// leaving goes only through exitByBackKey.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitByBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void exitByBackKey() {
		//If record is changed
		if(Utility.getSession().isRecordChanged){
			showAlertDialogForRecordChange();
		}
		else{
			finish();
		}
	}

	/**
	 * Builds the dialog with create() and then sets each property; Yes discards the changes, while
	 * No only calls the empty onDialogNOClick, so the user stays on the screen.
	 */
	public void showAlertDialogForRecordChange() {
		//Get alert message and title with localized texts
		String message=GenericUtility.getString("Record has been changed. Select Yes to continue and the changes will be lost. Select No to stay on the screen.");
		String title=GenericUtility.getString("EAM Mobile");
		String yes=GenericUtility.getString("Yes");
		String no=GenericUtility.getString("No");

		AlertDialog.Builder adb=new AlertDialog.Builder(TranscLogActivity.this);
		AlertDialog ad=adb.create();
		ad.setMessage(message);
		ad.setTitle(title);
		ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.setButton(DialogInterface.BUTTON_POSITIVE, yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onDialogYESClick();
			}
		});
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onDialogNOClick();
			}
		});
		ad.show();
	}

	public void onDialogYESClick() {
		// The flag is cleared first, so a later Back or close no longer prompts.
		Utility.getSession().setisRecordChanged(false);
		// On tablets the activity finishes; on phones it only returns to the list.
		if(!Flags.ISPHONEAPP){
			finish();
		}
		else{
			setTrnscLogListVisibility();
		}
	}

	public void onDialogNOClick() {
	}

	public void setTrnscLogListVisibility(){
		LinearLayout vLinearLayoutGroupsList= (LinearLayout)findViewById(R.id.llTrnscLoglist);
		LinearLayout vLinearLayoutRecordview= (LinearLayout)findViewById(R.id.llRecordView);

		// set visible groups list and hide record view
		if(vLinearLayoutRecordview.getVisibility() == View.VISIBLE){
			vLinearLayoutGroupsList.setVisibility(View.VISIBLE);
			vLinearLayoutRecordview.setVisibility(View.GONE);

			// Hides the title bar and brings back the action bar, undoing the phone layout set by
			// launchRecordView.
			RelativeLayout vRelativeLayoutPageTitle= (RelativeLayout)findViewById(R.id.llPageTitle);
			vRelativeLayoutPageTitle.setVisibility(View.GONE);

			ActionBar vActionBar = getActionBar();
			if (vActionBar != null && !vActionBar.isShowing()) {
				vActionBar.show();
			}
		}
	}

}
