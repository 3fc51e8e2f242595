/*
 * Shows one labor booking for creating, editing or deleting, and hands each action to a
 * BookLaborDataController. onCreateView reads the activity from the intent and wires the close,
 * save and delete buttons. onViewCreated then builds the controller for that activity's event and
 * renders its screen config. In add mode it builds a default booking; in edit mode it loads an
 * existing one. The controller reports back through the public methods taking NotificationData,
 * which hide the progress indicator, apply permissions, book hours that run past midnight as a
 * second booking, or close the screen and refresh the booking list.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5BOOKEDLABOR;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.BookLaborDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * New Book Labor UI
 */
public class BookLaborEditFragment extends EAMBaseFragment {
	//BookLabor list panel to refresh
	private final String BOOKLABOR_PANEL_FRAGMENT = BookLaborListFragment.class.getSimpleName();
	/**
	 * Name of the activity panel to refresh on close; stays null except in the stop-activity
	 * branch of getDefaultBookLabor, which also sets mIsFromActivity, the flag the close handler
	 * checks before using it.
	 */
	private String ACTIVITY_PANEL_FRAGMENT = null;

	/**
	 * Raw start and end strings from the stopActData extra; the full strings go to
	 * converttoSeconds, while only their leading yyyy-MM-dd part becomes the booking dates.
	 */
	private String mStartDate, mEndDate;
	/**
	 * Overwritten in onViewCreated from the IsAdd extra; on save it chooses addBookLabor over
	 * updateBookLabor.
	 */
	private Boolean mIsAddMode = true;
	/**
	 * True only for bookings built from stop-activity data; makes the close button also refresh
	 * the activity panel and the booking list.
	 */
	private Boolean mIsFromActivity = false;
	/**
	 * Activity from the R5ACTIVITIES extra; supplies the event code for the controller and the
	 * activity code for new bookings.
	 */
	private R5ACTIVITIES mActivity;

	public BookLaborEditFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);

		View vView = pInflater.inflate(R.layout.woedit, pContainer, false);

		// Read here because onViewCreated, which runs after this method, builds the controller
		// from mActivity.ACT_EVENT.
		mActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
		setControlEvents(vView);
		setText(vView);
		return vView;
	}

	private void setText(View pView) {
		GenericUtility.setLableText(pView, R.id.tvPageTitle, "Book Labor");
	}

	private void setControlEvents(View pView) {

		ImageButton vIBClose = (ImageButton) pView.findViewById(R.id.ibClose);
		vIBClose.setVisibility(View.VISIBLE);
		vIBClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the stop-activity flow touches the activity panel, so these extra refreshes
				// are skipped otherwise.
				if (mIsFromActivity) {
					panelToRefresh(ACTIVITY_PANEL_FRAGMENT);
					panelToRefresh(BOOKLABOR_PANEL_FRAGMENT);
				}
				getActivity().finish();
			}
		});

		Button vIBSave = (Button) pView.findViewById(R.id.ibSave);
		vIBSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next-day flag is cleared and the next-day hours recomputed before every
				// save; the success callbacks read nextDayHrs afterwards to decide whether to book
				// a second day. A failed validation sends nothing and leaves the progress
				// indicator off.
				if (mDataController.validateFields()) {
					((BookLaborDataController) mDataController).bNextDayHrs = false;
					((BookLaborDataController) mDataController).calculateNextDayHours();
					//save book labor
					Utility.currentActivity.showHideProgress(true);
					// The progress indicator shown above is hidden again by callbacks such as
					// Failure, ShowMsg or the success handlers' closing branch.
					if (mIsAddMode) {
						((BookLaborDataController) mDataController).addBookLabor();
					} else {
						((BookLaborDataController) mDataController).updateBookLabor();
					}
				}
			}
		});

		ImageButton vIBDelete = (ImageButton) pView.findViewById(R.id.ibDelete);
		vIBDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete runs only when the record has a BOO_ACD; that id is copied onto the
				// controller's record data before deleteBookLabor is called.
				if (!GenericUtility.isStringBlank(((BookLaborDataController) mDataController).mRecordValue.BOO_ACD)) {
					Utility.currentActivity.showHideProgress(true);

					((R5BOOKEDLABOR) mDataController.getRecordData()).BOO_ACD = ((BookLaborDataController) mDataController).mRecordValue.BOO_ACD;
					((BookLaborDataController) mDataController).deleteBookLabor();
				}
			}
		});
	}

	@Override
	public void onViewCreated(View pView, Bundle pSavedInstanceState) {
		// The controller is built for the activity's event code, and observer is set to this
		// fragment so the controller's results can come back to the NotificationData methods
		// below.
		mDataController = new BookLaborDataController(mActivity.ACT_EVENT);
		mDataController.observer = this;
		// A screen-config load failure is only logged; rendering still goes ahead with whatever
		// getScreenConfig returns.
		try {
			mDataController.loadScreenConfig(null);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);
		// Boolean.valueOf on the string extra: "true" (any case) gives add mode, while "false",
		// other text or a missing extra gives edit mode.
		mIsAddMode = Boolean.valueOf((String) getActivity().getIntent().getSerializableExtra("IsAdd"));

		if (mIsAddMode) {
			getDefaultBookLabor();
		} else {
			getLaborBooking();
		}
	}

	/**
	 * Only the activity, event and id are taken from the BookLabor extra; the controller's
	 * getLaborBooking fetches the rest, and GetBookLaborSuccessful finishes the setup.
	 */
	private void getLaborBooking() {
		R5BOOKEDLABOR vBookLabor = (R5BOOKEDLABOR) getActivity().getIntent().getSerializableExtra("BookLabor");
		((BookLaborDataController) mDataController).mRecordValue.BOO_ACT = vBookLabor.BOO_ACT;
		((BookLaborDataController) mDataController).mRecordValue.BOO_EVENT = vBookLabor.BOO_EVENT;
		((BookLaborDataController) mDataController).mRecordValue.BOO_ACD = vBookLabor.BOO_ACD;
		((BookLaborDataController) mDataController).getLaborBooking();
	}

	private void getDefaultBookLabor() {
		// The stopActData map is optional; when it is absent vStopActivitySelected stays false and
		// the plain add branch is used.
		HashMap<String, Object> vStopActData = (HashMap) getActivity().getIntent().getSerializableExtra("stopActData");
		Boolean vStopActivitySelected = false;

		if (getActivity().getIntent().getSerializableExtra("stopActData") != null) {
			mStartDate = (String) vStopActData.get("startdate");
			mEndDate = (String) vStopActData.get("enddate");
			// A missing flag, or any text other than "true", counts as false.
			vStopActivitySelected = Boolean.valueOf((String) vStopActData.get("stopActivitySelected"));
		}
		R5BOOKEDLABOR vBookLabor = new R5BOOKEDLABOR();
		// Plain add: start and end dates are both the current org date, sent through its
		// yyyy-MM-dd HH:mm:ss text form and parsed back. With no stop data and no activity code
		// neither branch runs, and the booking gets only event and person.
		if (!vStopActivitySelected && mActivity.ACT_ACT != null) {
			SimpleDateFormat vSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			vBookLabor.BOO_DATE = GenericUtility.parseDate(vSimpleDateFormat.format(GenericUtility.currentOrgDate()));
			vBookLabor.BOO_END_DATE = GenericUtility.parseDate(vSimpleDateFormat.format(GenericUtility.currentOrgDate()));
			vBookLabor.BOO_ACT = mActivity.ACT_ACT;
		} else if (vStopActivitySelected) {
			ACTIVITY_PANEL_FRAGMENT = ActivityPanelViewFragment.class.getSimpleName();
			mIsFromActivity = true;
			try {
				// This pattern parses only the leading date, so the times in the strings never
				// reach BOO_DATE or BOO_END_DATE. On a parse error the dates stay null and the
				// booking is treated as same-day.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				vBookLabor.BOO_DATE = sdf.parse(mStartDate);
				vBookLabor.BOO_END_DATE = sdf.parse(mEndDate);
			} catch (ParseException e) {
				Logger.printStackTrace(e);
			}
			vBookLabor.BOO_ACT = mActivity.ACT_ACT;

			// Booking ends on a later day than it starts
			Boolean vMoreThanOneDay = Boolean.FALSE;
			// Any difference between the two dates counts as overnight, and exactly one day (86400
			// seconds) is added below, however far apart the dates are.
			if (vBookLabor.BOO_DATE != null && vBookLabor.BOO_END_DATE != null && vBookLabor.BOO_DATE.compareTo(vBookLabor.BOO_END_DATE) != 0)
				vMoreThanOneDay = Boolean.TRUE;
			double vStartSeconds = ((BookLaborDataController) mDataController).converttoSeconds(mStartDate);
			vBookLabor.BOO_STARTTIME = ((BookLaborDataController) mDataController).converttoHoursMinutes((long) vStartSeconds);
			double vEndSeconds = ((BookLaborDataController) mDataController).converttoSeconds(mEndDate);
			vBookLabor.BOO_ENDTIME = ((BookLaborDataController) mDataController).converttoHoursMinutes((long) vEndSeconds);
			// Example: start 79200 and end 7200 seconds on different dates give -72000, and adding
			// 86400 yields 14400 seconds, four hours.
			double vHoursSecs = (vEndSeconds - vStartSeconds);
			if (vMoreThanOneDay)
				vHoursSecs = vHoursSecs + 24 * 60 * 60;

			((BookLaborDataController)  mDataController).isFromActivity = Boolean.TRUE;
			// BOO_HOURS is derived from this display text rather than directly from vHoursSecs.
			vBookLabor.BOO_DIS_HOURS = ((BookLaborDataController) mDataController).converttoHoursMinutesOnly((long) vHoursSecs);
			vBookLabor.BOO_HOURS = ((BookLaborDataController) mDataController).getRealHours(vBookLabor.BOO_DIS_HOURS);
			// Overnight end times are shown as "(<time>) <translated Next Day>".
			if (vMoreThanOneDay)
				vBookLabor.BOO_ENDTIME = String.format("(%s) %s", ((BookLaborDataController) mDataController).converttoHoursMinutes((long) vEndSeconds), GenericUtility.getString("Next Day"));

			vBookLabor.BOO_EVENT = mActivity.ACT_EVENT;
		}
		// Every default booking carries the event and the logged-in employee, whichever branch ran
		// above.
		vBookLabor.BOO_EVENT = mActivity.ACT_EVENT;
		vBookLabor.BOO_PERSON = Utility.getSession().getLogInUser().getEmployee();
		((BookLaborDataController) mDataController).mRecordValue = vBookLabor;

		// in add mode, fetch the default booking values (trade, maintenance code etc.)
		if (mIsAddMode) {
			// Progress stays visible until GetLaborBookingDefault hides it.
			Utility.currentActivity.showHideProgress(true);
			((BookLaborDataController) mDataController).mRecordValue.BOO_ACT = mActivity.ACT_ACT;
			((BookLaborDataController) mDataController).getLaborBookingDefault();
		}
	}

	/**
	 * setCancelable(false) blocks back and outside taps, so the user must choose Yes
	 * (saveSplitData) or No (checkCompletedChildWO).
	 */
	public void ShowConfirmation(NotificationData pData) {
		AlertDialog.Builder vBuilder = new AlertDialog.Builder(Utility.currentActivity);
		String vTitle = GenericUtility.getString("EAM Mobile");
		vBuilder.setTitle(vTitle);
		String vMsg = (String) pData.userInfo.get("MSG");
		vBuilder.setMessage(vMsg);
		vBuilder.setCancelable(false).setPositiveButton(GenericUtility.getString("Yes"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((BookLaborDataController) mDataController).saveSplitData();
				}
			});

		vBuilder.setNegativeButton(GenericUtility.getString("No"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((BookLaborDataController) mDataController).checkCompletedChildWO();
			}
		});
		AlertDialog vAlert = vBuilder.create();
		vAlert.show();
	}
	 /**
	  * Hides progress first so the screen is usable again, then shows the controller's "fault"
	  * text.
	  */
	 public void Failure(NotificationData pData) {
		Utility.currentActivity.showHideProgress(false);
		String faultMessage = (String) pData.userInfo.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);
	}

	@Override
	public void ShowMsg(NotificationData pData) {
		Utility.currentActivity.showHideProgress(false);
		String msg = (String) pData.userInfo.get("MSG");
		Utility.currentActivity.showAlertBox(msg);
	}

	/**
	 * If the save left hours for the next day, the same record is moved one day later and added as
	 * a new booking. nextDayHrs is then zeroed, so when that booking's success comes back the else
	 * branch closes the screen.
	 */
	public void SaveBookLaborSuccessful(NotificationData pData) {
		Utility.getSession().setisRecordChanged(false);
		if (((BookLaborDataController) mDataController).nextDayHrs > 0.0f) {
			((BookLaborDataController) mDataController).bNextDayHrs = true;
			Date vBooDate = ((BookLaborDataController) mDataController).mRecordValue.BOO_DATE;
			((BookLaborDataController) mDataController).mRecordValue.BOO_DATE = GenericUtility.addDate(vBooDate, String.valueOf(1));
			((BookLaborDataController) mDataController).addBookLabor();
			((BookLaborDataController) mDataController).nextDayHrs = 0.0f;
			((BookLaborDataController) mDataController).bNextDayHrs = false;
		} else {
			Utility.currentActivity.showHideProgress(false);
			getActivity().finish();
			panelToRefresh(BOOKLABOR_PANEL_FRAGMENT);
		}
	}

	/**
	 * Add-mode success: deleteStartTime runs first, then the same next-day split as
	 * SaveBookLaborSuccessful, with the flag set and the event reapplied before the second add.
	 */
	public void AddBookedLabor(NotificationData pData) {
		Utility.getSession().setisRecordChanged(false);
		((BookLaborDataController) mDataController).deleteStartTime();
		//Start : Split labor for next day
		if (((BookLaborDataController) mDataController).nextDayHrs > 0.0f) {
			((BookLaborDataController) mDataController).bNextDayHrs = true;
			Date vBooDate = ((BookLaborDataController) mDataController).mRecordValue.BOO_DATE;
			((BookLaborDataController) mDataController).mRecordValue.BOO_DATE = GenericUtility.addDate(vBooDate, String.valueOf(1));
			((BookLaborDataController) mDataController).flag = true;
			((BookLaborDataController) mDataController).mRecordValue.BOO_EVENT = mActivity.ACT_EVENT;
			((BookLaborDataController) mDataController).addBookLabor();
			((BookLaborDataController) mDataController).nextDayHrs = 0.0f;
			((BookLaborDataController) mDataController).bNextDayHrs = false;
		} else {
			//end : Split labor for next day
			Utility.currentActivity.showHideProgress(false);
			getActivity().finish();
			panelToRefresh(BOOKLABOR_PANEL_FRAGMENT);
		}
	}

	/**
	 * A delete has no split step; it only closes the screen and refreshes the list.
	 */
	public void DeleteBookLaborSuccessful(NotificationData pData) {
		Utility.getSession().setisRecordChanged(false);
		Utility.currentActivity.showHideProgress(false);
		getActivity().finish();
		panelToRefresh(BOOKLABOR_PANEL_FRAGMENT);
	}

	/**
	 * Defaults have arrived, so progress is hidden and editing follows the insert permission.
	 */
	public void GetLaborBookingDefault(NotificationData pData) {
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		EnforceSecurityInAddMode();
	}

	/**
	 * refreshRecordView puts the loaded record on screen before the fields are enabled or locked.
	 */
	public void GetBookLaborSuccessful(NotificationData pData) {
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		mDataController.refreshRecordView();
		enforceSecurityInUpdateMode();
	}

	/**
	 *  Enforce Security in UpdateMode
	 */
	private void enforceSecurityInUpdateMode() {
		// Only a record whose DMLType equals "A" is editable; any other value locks the fields,
		// clears isUpdate and disables Save.
		Boolean vCanUpdate = false;
		if (GenericUtility.isStringEqual(((BookLaborDataController) mDataController).mRecordValue.DMLType, "A")) {
			vCanUpdate = true;
		}
		if (!vCanUpdate) {
			((BookLaborDataController) mDataController).isUpdate = false;
			((BookLaborDataController) mDataController).enableFields(false);
		} else {
			((BookLaborDataController) mDataController).isUpdate = true;
			((BookLaborDataController) mDataController).enableFields(true);
		}
		// The view can be gone by the time this callback arrives; Save is then left alone.
		if (getView() != null) {
			Button vIBSave = (Button) getView().findViewById(R.id.ibSave);
			vIBSave.setEnabled(vCanUpdate);
		}
	}

	/*
       Enforce Security in AddMode
        */
	private void EnforceSecurityInAddMode() {
		// Insert permission is judged from the event and activity in the intent; no message
		// builder is passed, unlike in the list fragment's addBookLabor.
		R5EVENTS vEvents = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
		PermissionsController vPermissionController = new ActivityPermissionController(vEvents, mActivity);
		Boolean vCanInsert = vPermissionController.canInsert(FunctionType.BOOKLABOR, null);
		if (!vCanInsert) {
			((BookLaborDataController) mDataController).enableFields(false);
		} else {
			((BookLaborDataController) mDataController).enableFields(true);
		}
		// Save follows the same permission as the fields.
		Button vIBSave = (Button) getView().findViewById(R.id.ibSave);
		vIBSave.setEnabled(vCanInsert);
	}

}
