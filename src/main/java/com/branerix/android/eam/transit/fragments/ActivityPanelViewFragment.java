/*
 * Shows one work-order activity in a rendered detail panel and runs a start/stop work timer that
 * leads to a labor booking. Controllers get this fragment as their observer. refreshPanel and
 * GetActivity load the activity record into the ScreenRenderer. checkStartStopResetAct then sets
 * the START/STOP/RESET buttons from that record and from the running-booking fields (booEvent,
 * booAct, booStartDate) kept on ActivityDataController. Stopping opens the BookLaborEditFragment
 * dialog, and confirming a session on another activity books labor through
 * BookLaborDataController. While mDidStart is true, a Handler reposts a Runnable every minute to
 * refresh the time worked.
 */
package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5BOOKEDLABOR;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderer;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.ActivityViewActivity;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.controller.ActivityDataController;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.BookLaborDataController;
import com.branerix.android.eam.transit.controller.EnhancedCheckListDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * mDataController is inherited and is cast to ActivityDataController everywhere, so it must hold
 * that type; onCreateView creates one only when none is set yet.
 */
public class ActivityPanelViewFragment extends BasePanelViewFragment {
	private ScreenRenderer mScreenRenderer;
	private RelativeLayout mParent_layout;
	private Button mStartStop, mReset, mChecklist, mTime;
	/**
	 * Owns the timer callbacks; the same instance both posts and removes mRunnable, so it must not
	 * be replaced while a runnable is queued.
	 */
	private Handler mHandler;
	private Runnable mRunnable;
	/**
	 * Delay between timer ticks in milliseconds, set to 60000 by refreshTimer.
	 */
	private long millisInFuture;
	/**
	 * True while the panel is in the STOP state with the timer running; the public startActivity()
	 * uses it to choose between starting and stopping.
	 */
	private Boolean mDidStart = false;
	private SessionData mSession;

	private BookLaborDataController mBookLaborDataController = null;
	private R5BOOKEDLABOR mCurrentBookLabor = null;
	private R5ACTIVITIES mActivity = null;
	private EnhancedCheckListDataController mEnhancedCheckListDataController;

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer,
			Bundle mSavedInstanceState) {
		View vReturnValue = mInflater.inflate(
				R.layout.fragment_default_screenrenderer, mContainer, false);
		((TextView) vReturnValue.findViewById(R.id.fragment_header_txt))
				.setText(GenericUtility.getString("Activity"));
		mParent_layout = (RelativeLayout) vReturnValue
				.findViewById(R.id.parent_layout);
		mScreenRenderer = new ScreenRenderer(getActivity(),
				"ActivityDetailItem", this);
		// mSession must be set before refreshPanel, which writes activitySelected into it.
		mSession = Utility.getSession();
		if (mDataController == null) {
			mDataController = new ActivityDataController();
		}
		mDataController.observer = this;
		mHandler = new Handler();
		// refreshPanel reads mActivity from the intent, and the BookLaborDataController built
		// below needs mActivity.ACT_EVENT, so this call must come first.
		refreshPanel();
		setControllEvents();

		mCurrentBookLabor = new R5BOOKEDLABOR();
		mBookLaborDataController = new BookLaborDataController(
				mActivity.ACT_EVENT);
		mBookLaborDataController.observer = this;

		mEnhancedCheckListDataController = new EnhancedCheckListDataController();
		mEnhancedCheckListDataController.observer = this;

		return vReturnValue;
	}

	/**
	 * Each button is looked up by field name from the renderer, so this must run after
	 * renderScreenOnView. GetActivity calls it again after rendering once more.
	 */
	private void setControllEvents() {
		mReset = (Button) mScreenRenderer.getField("ACT_RESETBTN");
		mReset.setVisibility(View.INVISIBLE);
		mStartStop = (Button) mScreenRenderer.getField("ACT_STARTBTN");

		mChecklist = (Button) mScreenRenderer.getField("ACT_CHECKLISTBTN");
		mChecklist.setVisibility(View.GONE);

		mTime = (Button) mScreenRenderer.getField("ACT_TIMER");
		// Shows the labelled "00:00" text until a start time is found.
		mTime.setText(getSpanableString("00:00"));

	}

	/**
	 * Runs the permission check against the records stored in the host intent, then toggles on
	 * mDidStart. When not started, it looks for a running session: booEvent and booAct are cleared
	 * to null before getStartTime, so a non-null booAct afterwards comes from that call. If it
	 * names a different activity or work order, the AUTOBOOK install parameter decides between a
	 * blocking alert ("ERROR") and the booking confirmation. Otherwise a start time is inserted
	 * and the panel switches to STOP.
	 */
	public void startActivity() {
		final StringBuilder vErrorMessage = new StringBuilder();
		R5EVENTS vEvents = (R5EVENTS) getActivity().getIntent()
				.getSerializableExtra("R5EVENTS");
		R5ACTIVITIES vActivity = (R5ACTIVITIES) getActivity().getIntent()
				.getSerializableExtra("R5ACTIVITIES");
		PermissionsController vPermissionController = new ActivityPermissionController(
				vEvents, vActivity);
		Boolean vCanUpdate = vPermissionController.canUpdate(
				FunctionType.WOACTIVITY, vErrorMessage);
		if (!vCanUpdate) {
			DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(),
					GenericUtility.getString("OK"),
					GenericUtility.getString("EAM Mobile"));
		} else {
			if (mDidStart == false) {

				if (!GenericUtility
						.isStringBlank(((ActivityDataController) mDataController).mRecordValue.ACT_HIRE)
						&& ((ActivityDataController) mDataController).mRecordValue.ACT_HIRE
								.compareTo("+") == 0
						&& ((ActivityDataController) mDataController).mRecordValue.ACT_HIRE
								.compareTo("+") == 0) {
					// The hired-labor alert does not return; the start-time handling below still
					// runs after it.
					String msg = GenericUtility
							.getString("Employee time cannot be booked for the activity because it is flagged for hired labor.");
					Utility.currentActivity.showAlertBox(msg);
				}

				String instParam = GenericUtility
						.getInstallParameterValue("AUTOBOOK");
				((ActivityDataController) mDataController).booEvent = null;
				((ActivityDataController) mDataController).booAct = null;
				((ActivityDataController) mDataController).getStartTime();

				if (((ActivityDataController) mDataController).booAct != null
						&& (!GenericUtility.isStringEqual(
								((ActivityDataController) mDataController).booAct,
								((ActivityDataController) mDataController).mRecordValue.ACT_ACT) || !GenericUtility
								.isStringEqual(
										((ActivityDataController) mDataController).booEvent,
										((ActivityDataController) mDataController).mRecordValue.ACT_EVENT))) {

					if (GenericUtility.isStringEqual(instParam, "ERROR")) {
						String[] vParams = new String[] {
								((ActivityDataController) mDataController).booEvent,
								((ActivityDataController) mDataController).booAct };
						String msg = GenericUtility
								.parseMessage(
										GenericUtility
												.getString("Work is currently under progress on WorkOrder :PARAM1  Activity: :PARAM2 .You must stop work on this work order before starting on a new one."),
										vParams);
						Utility.currentActivity.showAlertBox(msg);
					} else {
						showConfirmationMSG();
					}
				} else {
					((ActivityDataController) mDataController)
							.insertStartTime();
					// "start" makes checkStartStopResetAct end in the STOP state with the timer
					// running, whatever its first branches set.
					checkStartStopResetAct("start");
				}
			} else {
				StopActivityPressed();
			}
		}
	}

	/**
	 * Puts the panel back into the START state first, then calls insertStartTime. Only if
	 * booStartDate is set afterwards does it switch the pager to page 1 and open the labor edit
	 * dialog. That dialog gets the start and the current org time as "yyyy-MM-dd HH:mm:ss"
	 * strings, plus the booked activity.
	 */
	private void StopActivityPressed() {
		// The String overload is this class's private button toggle. The Intent overload used
		// further down is Fragment's activity launcher.
		startActivity("start");
		mReset.setVisibility(View.GONE);
		mStartStop.setVisibility(View.VISIBLE);
		mDidStart = false;
		((ActivityDataController) mDataController).insertStartTime();
		if (((ActivityDataController) mDataController).booStartDate != null) {
			final SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			((ActivityViewActivity) getActivity()).mViewPager.setCurrentItem(1);
			String startDate = sdf
					.format(((ActivityDataController) mDataController).booStartDate);
			String endDate = sdf.format(GenericUtility.currentOrgDate());
			final HashMap<String, Object> stopActData = new HashMap<String, Object>();
			stopActData.put("startdate", startDate);
			stopActData.put("enddate", endDate);
			stopActData.put("stopActivitySelected", "true");
			stopActData.put("actselected",
					((ActivityDataController) mDataController).booAct);
			Intent vIntent = new Intent(getActivity(),
					EAMBaseDialogActivity.class);
			vIntent.putExtra("R5ACTIVITIES", mActivity);
			vIntent.putExtra("stopActData", stopActData);
			vIntent.putExtra("IsAdd", "true");
			vIntent.putExtra("FRAGMENT_TAG", "BookLaborEditFragment");
			startActivity(vIntent);
		}
	}

	/*
	 * Asks user if want the system to automatically book the work order
	 */
	private void showConfirmationMSG() {

		// vTime is built from days, hours and minutes without zero padding, e.g. 0 days, 2 hours,
		// 5 minutes gives "0:2:5".
		int[] vTimeArray = calculteHours();

		String vTime = String.format("%d:%d:%d", vTimeArray[0], vTimeArray[1],
				vTimeArray[2]);
		final String[] vParams = new String[] {
				((ActivityDataController) mDataController).booEvent,
				((ActivityDataController) mDataController).booAct, vTime };

		AlertDialog.Builder vBuilder = new AlertDialog.Builder(
				Utility.currentActivity);
		String vTitle = GenericUtility.getString("EAM Mobile");
		vBuilder.setTitle(vTitle);

		String vMsg = GenericUtility
				.parseMessage(
						GenericUtility
								.getString("Work is currently under progress on WorkOrder: :PARAM1  Activity: :PARAM2 .Do you want the system to automatically book :PARAM3 hours"),
						vParams);

		vBuilder.setMessage(vMsg);
		// Not cancelable, so the user must pick Yes, No or Cancel; Cancel only dismisses and
		// changes no stored time.
		vBuilder.setCancelable(false);

		vBuilder.setPositiveButton(GenericUtility.getString("Yes"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Recomputed on click because time has passed since the dialog was built.
						// This call also refreshes mCurrentBookLabor, which the booking path uses.
						int[] timeArray = calculteHours();
						int numberOfDays = timeArray[0];

						// Only a span of two or more calendar days skips booking. A session that
						// crosses one midnight (day count 1) still goes to getLaborBookingDefault.
						if (numberOfDays > 1) {
							String[] vParams = new String[] {
									((ActivityDataController) mDataController).booEvent,
									((ActivityDataController) mDataController).booAct };
							String msg = GenericUtility
									.parseMessage(
											GenericUtility
													.getString("Due to the large time difference between start and stop on work order :PARAM1 Activity :PARAM2, no labor record was booked. Manually post the labor record."),
											vParams);
							Utility.currentActivity.showAlertBox(msg);
							((ActivityDataController) mDataController).deleteStartTime(((ActivityDataController) mDataController).booEvent, ((ActivityDataController) mDataController).booAct);
							((ActivityDataController) mDataController)
									.insertStartTime();
							// "yes" ends checkStartStopResetAct in the STOP state, so the new
							// session on this activity starts timing at once.
							checkStartStopResetAct("yes");

						} else {
							mBookLaborDataController.getLaborBookingDefault();
						}
					}
				});
		vBuilder.setNegativeButton(GenericUtility.getString("No"),
				new DialogInterface.OnClickListener() {
					// Declining drops the other session's start time without booking it and starts
					// this activity instead.
					@Override
					public void onClick(DialogInterface dialog, int which) {

						((ActivityDataController) mDataController).deleteStartTime(((ActivityDataController) mDataController).booEvent, ((ActivityDataController) mDataController).booAct);
						((ActivityDataController) mDataController)
								.insertStartTime();
						checkStartStopResetAct("yes");

					}
				});
		vBuilder.setNeutralButton(GenericUtility.getString("Cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog vAlert = vBuilder.create();
		vAlert.show();
	}

	/**
	 * Rebuilds the running-session labor record and stores it as mCurrentBookLabor and as the
	 * booking controller's mRecordValue, so every call, including each timer tick through
	 * showtime, replaces that record. It returns {days, hours, minutes}. Days are whole calendar
	 * days between the two dates, and hours already include those days.
	 */
	private int[] calculteHours() {
		((ActivityDataController) mDataController).getStartTime();
		R5BOOKEDLABOR vBookLabor = new R5BOOKEDLABOR();

		vBookLabor.BOO_DATE = ((ActivityDataController) mDataController).booStartDate;
		vBookLabor.BOO_END_DATE = GenericUtility.currentOrgDate();
		vBookLabor.BOO_ACT = ((ActivityDataController) mDataController).booAct;

		final SimpleDateFormat vSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Both timestamps are formatted with seconds before being cut to dates below, and these
		// full strings are what converttoSeconds receives.
		String vStartDate = vSimpleDateFormat.format(vBookLabor.BOO_DATE);
		String vEndDate = vSimpleDateFormat.format(vBookLabor.BOO_END_DATE);

		try {
			final SimpleDateFormat vDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			// DateFormat.parse(String) stops after the pattern it needs, so the time part is
			// dropped and BOO_DATE and BOO_END_DATE become midnight of their days.
			vBookLabor.BOO_DATE = vDateFormat.parse(vStartDate);
			vBookLabor.BOO_END_DATE = vDateFormat.parse(vEndDate);
		} catch (ParseException e) {
			Logger.printStackTrace(e);
		}

		Boolean vMoreThanOneDay = false;
		if (vBookLabor.BOO_DATE != null && vBookLabor.BOO_END_DATE != null) {
			// Any difference between the two midnights counts here, whether one day apart or
			// several.
			if (vBookLabor.BOO_DATE.compareTo(vBookLabor.BOO_END_DATE) != 0) {
				vMoreThanOneDay = true;
			}
		}

		Double vEndSeconds = mBookLaborDataController
				.converttoSeconds(vEndDate);
		Double vStartseconds = mBookLaborDataController
				.converttoSeconds(vStartDate);
		vBookLabor.BOO_STARTTIME = mBookLaborDataController
				.converttoHoursMinutes(vStartseconds.longValue());
		vBookLabor.BOO_ENDTIME = mBookLaborDataController
				.converttoHoursMinutes(vEndSeconds.longValue());

		Double vHoursSecs = vEndSeconds - vStartseconds;
		if (vMoreThanOneDay) {
			// BOO_DIS_HOURS gets one day added when the dates differ, while vTimeDiff below adds
			// one day for each whole day between them.
			vHoursSecs += 86400;
		}
		vBookLabor.BOO_DIS_HOURS = mBookLaborDataController
				.converttoHoursMinutesOnly(vHoursSecs.longValue());
		vBookLabor.BOO_HOURS = mBookLaborDataController
				.getRealHours(vBookLabor.BOO_DIS_HOURS);
		if (vMoreThanOneDay) {
			vBookLabor.BOO_ENDTIME = String.format("(%s) %s",
					mBookLaborDataController.converttoHoursMinutes(vEndSeconds
							.longValue()), GenericUtility.getString("Next Day"));
		}
		vBookLabor.BOO_EVENT = ((ActivityDataController) mDataController).booEvent;
		vBookLabor.BOO_PERSON = mSession.getLogInUser().getEmployee();
		mCurrentBookLabor = vBookLabor;
		mBookLaborDataController.mRecordValue = mCurrentBookLabor;

		// Both dates are midnights here, so this divides the gap by 86,400,000 ms to get whole
		// days, e.g. consecutive dates give 1.
		int vDisDays = (int) ((vBookLabor.BOO_END_DATE.getTime() - vBookLabor.BOO_DATE
				.getTime()) / (1000 * 60 * 60 * 24));
		int vTimeDiff = vEndSeconds.intValue() - vStartseconds.intValue();
		if (vDisDays > 0) {
			vTimeDiff += 86400 * vDisDays;
		}

		// Example: vTimeDiff 9000 gives 2 hours and (9000 % 3600) / 60 = 30 minutes; leftover
		// seconds are dropped.
		int disHours = vTimeDiff / 3600;
		int disMinutes = (vTimeDiff % 3600) / 60;

		int[] vTimeArray = new int[3];

		vTimeArray[0] = vDisDays;
		vTimeArray[1] = disHours;
		vTimeArray[2] = disMinutes;

		return vTimeArray;
	}

	/**
	 * Sets the START/STOP/RESET buttons from the activity record, the running-booking fields and
	 * the button that led here ("start", "yes", "reset" or "" from GetActivity).
	 * Deferred-maintenance or hired activities hide both buttons. A booking on another activity
	 * shows START. A started booking on this activity shows STOP with RESET. With no booking, most
	 * cases show START.
	 */
	private void checkStartStopResetAct(String buttonPressed) {
		if (GenericUtility.equal(((ActivityDataController) mDataController).mRecordValue.ACT_DEFERMAINTENANCE, "+")
				|| GenericUtility.equal(((ActivityDataController) mDataController).mRecordValue.ACT_DEFERMAINTENANCE,
						"true")
				|| GenericUtility
						.equal(((ActivityDataController) mDataController).mRecordValue.ACT_HIRE, "+")
				|| GenericUtility.equal(((ActivityDataController) mDataController).mRecordValue.ACT_HIRE, "true")) {
			mReset.setVisibility(View.GONE);
			mStartStop.setVisibility(View.GONE);
		} else {

			String vStrCurAct = ((ActivityDataController) mDataController).mRecordValue.ACT_ACT;
			String vStrCurWorkOrder = ((ActivityDataController) mDataController).mRecordValue.ACT_EVENT;
			String vBooAct = ((ActivityDataController) mDataController).booAct;
			String vBooEvent = ((ActivityDataController) mDataController).booEvent;
			String vActCompleted ;

			// ACT_COMPLETED holds "true" when done; it is mapped to "+"/"-" for the comparisons
			// below.
			if (((ActivityDataController) mDataController).mRecordValue.ACT_COMPLETED
					.equals("true")) {
				vActCompleted = "+";
			} else {
				vActCompleted = "-";
			}

			// resetActivity sets these fields to "" rather than null, so after a reset this branch
			// runs, and "" never matches the current activity, which gives START.
			if (vBooAct != null && vBooEvent != null) {
				if (!vBooAct.equals(vStrCurAct)
						|| !vBooEvent.equals(vStrCurWorkOrder)) {
					mReset.setVisibility(View.GONE);
					mStartStop.setVisibility(View.VISIBLE);
					startActivity("start");
				}

				if (((ActivityDataController) mDataController).isWOActStarted) {

					if (vBooAct.equals(vStrCurAct)
							&& vBooEvent.equals(vStrCurWorkOrder)) {
						mReset.setText(GenericUtility.getString("RESET"));
						mReset.setVisibility(View.VISIBLE);
						mStartStop.setVisibility(View.VISIBLE);
						startActivity("stop");
					}
				}

			} else {
				// A completed activity with "yes" or "start" matches none of these cases and is
				// left to the final block.
				if (!vActCompleted.equals("+")) {
					mReset.setVisibility(View.GONE);
					mStartStop.setVisibility(View.VISIBLE);
					startActivity("start");
				} else if (buttonPressed.equals("reset")) {
					mReset.setVisibility(View.GONE);
					mStartStop.setVisibility(View.VISIBLE);
					startActivity("start");
				} else if (vActCompleted.equals("+")
						&& !buttonPressed.equals("yes")
						&& !buttonPressed.equals("start")) {
					mReset.setVisibility(View.GONE);
					mStartStop.setVisibility(View.VISIBLE);
					startActivity("start");
				}
			}
		}
		// Runs after either branch above. For "start" or "yes" the buttons end up visible with the
		// timer running, even when the first branch hid them.
		if (GenericUtility.isStringEqual(buttonPressed, "start")
				|| GenericUtility.isStringEqual(buttonPressed, "yes")) {
			mReset.setVisibility(View.VISIBLE);
			mStartStop.setVisibility(View.VISIBLE);
			startActivity("stop");
		}
	}

	/**
	 * Deletes the stored start time without booking, then clears the booking fields so the panel
	 * returns to START.
	 */
	public void resetActivity() {
		((ActivityDataController) mDataController).deleteStartTime(false);
		((ActivityDataController) mDataController).booEvent = "";
		((ActivityDataController) mDataController).booAct = "";
		checkStartStopResetAct("reset");
	}

	/**
	 * "start" stops and drops the timer runnable and shows "00:00" with the START icon. Any other
	 * value shows the STOP icon, sets mDidStart, displays the elapsed time at once and schedules
	 * the minute refresh.
	 */
	private void startActivity(String start) {
		Drawable vImg;
		if (GenericUtility.isStringEqual("start", start)) {
			vImg = ContextCompat.getDrawable(getActivity(), R.drawable.start);
			mDidStart = false;

			if (mRunnable != null) {
				mHandler.removeCallbacks(mRunnable);
				mRunnable = null;
			}

			mTime.setText(getSpanableString("00:00"));
			mStartStop.setCompoundDrawablesWithIntrinsicBounds(null, vImg,
					null, null);
			mStartStop.setText(GenericUtility.getString("START"));
		} else {
			vImg = ContextCompat.getDrawable(getActivity(), R.drawable.stop);
			mStartStop.setCompoundDrawablesWithIntrinsicBounds(null, vImg,
					null, null);

			mStartStop.setText(GenericUtility.getString("STOP"));
			mDidStart = true;
			showtime();
			refreshTimer();
		}
	}

	/**
	 * Pads hours and minutes to two digits, e.g. 3 and 7 give "03:07", and 27 hours stays "27".
	 */
	private void showtime() {
		StringBuilder vStringBuilder = new StringBuilder();
		int[] vTimeArray = calculteHours();
		// calculteHours already counts the days in the hour field, so the display can show more
		// than 24 hours.
		int vHours = vTimeArray[1];
		int vMin = vTimeArray[2];

		if (vHours < 10) {
			vStringBuilder.append("0").append(vHours);
		} else {
			vStringBuilder.append(vHours);
		}

		vStringBuilder.append(":");

		if (vMin < 10) {
			vStringBuilder.append("0").append(vMin);
		} else {
			vStringBuilder.append(vMin);
		}

		mTime.setText(getSpanableString(vStringBuilder.toString()));
	}

	/**
	 * Flags the booking controller as started from an activity and validates its fields. Then it
	 * adds the labor record that calculteHours put in mRecordValue. Nothing is added when
	 * validation fails.
	 */
	public void GetLaborBookingDefault(NotificationData Data) {
		mBookLaborDataController.isStartActivity = true;
		if (mBookLaborDataController.validateFields()) {
			mBookLaborDataController.bNextDayHrs = false;
			mBookLaborDataController.calculateNextDayHours();
			if (mBookLaborDataController.nextDayHrs > 0) {
				R5BOOKEDLABOR vPreviousDayRecord = new R5BOOKEDLABOR();
				vPreviousDayRecord.BOO_MRC = mCurrentBookLabor.BOO_MRC;
				vPreviousDayRecord.BOO_EVENT = mCurrentBookLabor.BOO_EVENT;
				vPreviousDayRecord.BOO_OCTYPE = mCurrentBookLabor.BOO_OCTYPE;

				vPreviousDayRecord.BOO_DATE = mCurrentBookLabor.BOO_DATE;
				vPreviousDayRecord.BOO_HOURS = mCurrentBookLabor.BOO_HOURS;
				vPreviousDayRecord.BOO_DIS_HOURS = mCurrentBookLabor.BOO_DIS_HOURS;

				vPreviousDayRecord.BOO_STARTTIME = mCurrentBookLabor.BOO_STARTTIME;
				vPreviousDayRecord.BOO_ENDTIME = mCurrentBookLabor.BOO_ENDTIME;
				vPreviousDayRecord.BOO_ACT = mCurrentBookLabor.BOO_ACT;
				vPreviousDayRecord.BOO_PERSON = mCurrentBookLabor.BOO_PERSON;

			}
			mBookLaborDataController.isFromActivity = true;
			mBookLaborDataController.addBookLabor();
		}

	}

	/**
	 * Once labor is booked, the booked session's start time is removed and a new one is recorded
	 * for this activity, leaving the panel in the STOP state.
	 */
	public void AddBookedLabor(NotificationData Data) {
		((ActivityDataController) mDataController).deleteStartTime(((ActivityDataController) mDataController).booEvent, ((ActivityDataController) mDataController).booAct);
		((ActivityDataController) mDataController).insertStartTime();
		checkStartStopResetAct("yes");
	}

	/**
	 * Renders the loaded record and writes it back into the host intent, so later permission
	 * checks and refreshPanel read the refreshed activity and the session's events. The checklist
	 * button depends on HAS_CHECKLIST_ITEMS; Boolean.valueOf gives false for null or any text
	 * other than "true" in any case.
	 */
	public void GetActivity(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		mScreenRenderer.renderScreenOnView(mParent_layout);
		mActivity = ((ActivityDataController) mDataController).mRecordValue;
		getActivity().getIntent().putExtra("R5ACTIVITIES", mActivity);
		getActivity()
				.getIntent()
				.putExtra("R5EVENTS",
						GenericUtility.getSessionData().getR5Events());
		mScreenRenderer.setModel(mActivity);
		((ActivityDataController) mDataController).getStartTime();
		Boolean mHasChecklists = Boolean
				.valueOf((String) (SessionData.getInstance().getR5Activities()).additionalFields
						.get("HAS_CHECKLIST_ITEMS"));
		setControllEvents();
		if (mHasChecklists) {
			mChecklist.setVisibility(View.VISIBLE);
		} else {
			mChecklist.setVisibility(View.GONE);
		}
		// An empty button value lets the record and the booking state alone decide the buttons.
		checkStartStopResetAct("");
	}

	/**
	 * Hides the progress indicator, then requests the activity record and its start time again.
	 */
	public void ShowActivities(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		((ActivityDataController) mDataController).getActivity();
		((ActivityDataController) mDataController).getStartTime();
	}

	@Override
	public void refreshPanel() {
		mScreenRenderer.renderScreenOnView(mParent_layout);
		mActivity = (R5ACTIVITIES) getActivity().getIntent()
				.getSerializableExtra("R5ACTIVITIES");
		mSession.activitySelected = mActivity.ACT_ACT;
		mScreenRenderer.setModel(mActivity);
		mDataController.observer = this;
		((ActivityDataController) mDataController).getActivity();
	}

	/**
	 * Removes any earlier runnable first so only one chain of ticks runs. Each tick reposts itself
	 * while mDidStart is true; otherwise it shows a plain "00:00" without the label and ends the
	 * chain.
	 */
	private void refreshTimer() {
		millisInFuture = 60 * 1000;
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		mRunnable = new Runnable() {
			@SuppressLint("SetTextI18n")
			@Override
			public void run() {

				if (mDidStart) {
					showtime();
					mHandler.postDelayed(this, millisInFuture);
				} else {
					mTime.setText("00:00");
					return;
				}
			}

		};
		mHandler.postDelayed(mRunnable, millisInFuture);
	}

	@Override
	public void onDestroy() {
		// Removing the queued runnable keeps later ticks from touching views after the fragment is
		// gone.
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
		super.onDestroy();
	}

	/**
	 * Uses the same permission check as starting. On success, the host activity starts the edit
	 * dialog with ACTIVITY_REQUEST_EDIT, so the result goes to that activity rather than this
	 * fragment.
	 */
	public void editActivity() {
		StringBuilder vErrorMessage = new StringBuilder();
		R5EVENTS vEvents = (R5EVENTS) getActivity().getIntent()
				.getSerializableExtra("R5EVENTS");
		R5ACTIVITIES vActivity = (R5ACTIVITIES) getActivity().getIntent()
				.getSerializableExtra("R5ACTIVITIES");
		PermissionsController vPermissionController = new ActivityPermissionController(
				vEvents, vActivity);
		Boolean vCanUpdate = vPermissionController.canUpdate(
				FunctionType.WOACTIVITY, vErrorMessage);
		if (!vCanUpdate) {
			DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(),
					GenericUtility.getString("OK"),
					GenericUtility.getString("EAM Mobile"));
		} else {
			Intent vIntent = new Intent(getActivity(),
					EAMBaseDialogActivity.class);
			vIntent.putExtra("R5EVENTS", vEvents);
			vIntent.putExtra("R5ACTIVITIES", vActivity);
			vIntent.putExtra("IS_ADD_MODE", Boolean.FALSE);
			vIntent.putExtra("FRAGMENT_TAG", "ActivityEditFragment");
			getActivity().startActivityForResult(vIntent, Constants.ACTIVITY_REQUEST_EDIT);
		}
	}

	public void checklistClicked() {
		mEnhancedCheckListDataController.isSynced = true;
		// The checklist items are requested with a null argument while isSynced is set.
		mEnhancedCheckListDataController.getCheckListItems(null);
	}

	public void GetCheckListSuccess(NotificationData pData) {
		Utility.currentActivity.showHideProgress(false);
		String vItems = (String) pData.userInfo.get("Items");
		// A missing count or the text "0" means no checklist items, so an alert is shown instead
		// of the checklist screen.
		if (vItems != null && vItems.compareTo("0") != 0) {
			Intent vIntent = new Intent(getActivity(),
					EAMBaseDialogActivity.class);
			vIntent.putExtra("R5ACTIVITIES", mActivity);
			vIntent.putExtra("IS_ADD_MODE", Boolean.FALSE);
			vIntent.putExtra("FRAGMENT_TAG", "EnhancedCheckListEditFragment");
			startActivity(vIntent);
		} else {
			Utility.currentActivity
					.showAlertBox("Checklist not available with this Activity, Please sync with server!");
		}

	}

	/**
	 * Builds "label\ntime": the label is shrunk to 70% and everything from its end is bold. For
	 * example, "Time Worked" (11 chars) with "00:00" gives a 17-char string, bold from 11 to 17.
	 */
	private SpannableString getSpanableString(String timeValue) {
		String vFieldLabel = GenericUtility.getString("Time Worked");
		String vFieldStringValue = vFieldLabel + "\n" + timeValue;
		SpannableString vSpannableStr = new SpannableString(vFieldStringValue);
		vSpannableStr.setSpan(new RelativeSizeSpan(0.7f), 0,
				vFieldLabel.length(), 0);
		vSpannableStr.setSpan(new StyleSpan(Typeface.BOLD),
				vFieldLabel.length(), vFieldStringValue.length(), 0);
		return vSpannableStr;
	}
}
