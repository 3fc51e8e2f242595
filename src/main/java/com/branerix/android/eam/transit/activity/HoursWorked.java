/*
 * Shows a popup-sized window with the signed-in employee's booked hours for the current
 * organization date, plus their total. onCreate sets the labels, wires the close and row-click
 * handlers, sizes the window, and then calls getHoursWorkedGrid. That method shows progress and
 * starts a grid query with this activity as its delegate. QueryOnComplete hides progress and, on
 * success for the WCEMPHRS_IPAD entity, passes the grid to BuildHoursWorkedList.
 * BuildHoursWorkedList fills the date header, narrows the grid to the event, activity and hours
 * columns, and hands it to ShowWorkHoursList, which sums the hours and fills the SummaryListView
 * or shows the no-records panel.
 */
package com.branerix.android.eam.transit.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.LoginController;
import com.branerix.android.eam.transit.custom.SummaryListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HoursWorked extends EAMBaseActivity implements QueryEventHandler {

	private SummaryListView lvHoursWorkedSummary;
	private GridData hoursWorkedGridData;

	/**
	 * Column names used both to narrow the result grid and to read each row's hours.
	 */
	private static final String BOO_EVENT = "BOO_EVENT";
	private static final String BOO_ACT = "BOO_ACT";
	private static final String BOO_HOURS = "BOO_HOURS";

	private String[] fieldLables;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		 // A window feature has to be requested before content is set, so this call comes ahead of
		 // setContentView.
		 super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// Only phones switch to AppStyle; tablets keep the default theme.
		if (!GenericUtility.isTablet(this)) {
			super.setTheme(R.style.AppStyle);
		}

		setContentView(R.layout.hoursworked);

		TextView vTitle = (TextView) findViewById(R.id.tvPageTitle);
		vTitle.setText(GenericUtility.getString("Hours Worked"));

		TextView vNoRecords = (TextView) findViewById(R.id.tvNoRecords);
		vNoRecords.setText(GenericUtility.getString("No Records"));

		TextView vTotalHoursText = (TextView) findViewById(R.id.tvTotalHoursText);
		vTotalHoursText.setText(GenericUtility.getString("Total Hours"));

		setupControls();
		setEvents();

		setScreenWidthHeight();

		getHoursWorkedGrid();

		// hide keypad (soft input keyboard)
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the window size so the tablet ratios follow the new orientation.
		setScreenWidthHeight();
	}

	/**
	 * Sizes the window as a share of the display. A tablet in portrait at 1200x1920 gets 840x1267
	 * (casts drop fractions), and in landscape at 1920x1200 gets 1267x960. A phone gets the full
	 * display width with its height left as it was.
	 */
	private void setScreenWidthHeight()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (GenericUtility.isTablet(this))
		{
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				params.width = (int) (size.x * 0.7);
				params.height = (int) (size.y * 0.66);
			}
			else
			{
				params.width = (int) (size.x * 0.66);
				params.height = (int) (size.y * 0.8);
			}
		}
		else if(!GenericUtility.isTablet(this))
		{
			params.width = size.x * 1;
		}
		getWindow().setAttributes(params);
	}

	@Override
	  public void onUserInteraction() {
	    super.onUserInteraction();
	    getApp().touch();
	  }

	private void setEvents() {

		lvHoursWorkedSummary = (SummaryListView) findViewById(R.id.summarylistview);

		lvHoursWorkedSummary.lvActivityList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						// Forwards the tapped row position to the summary view's own selection
						// handling.
						lvHoursWorkedSummary.setSelection(position);
					}
				});

	}

	private void setupControls() {

		ImageView ibClose = (ImageView) findViewById(R.id.ibClose);

		ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private String[] buildLabels() {

		String first_column = GenericUtility.getString("Work Order");
		String second_column = GenericUtility.getString("Activity");
		String third_column = GenericUtility.getString("Hours");

		String[] labels = { first_column, second_column, third_column };

		return labels;
	}

	private void ShowWorkHoursList(String[] fieldLabels, GridData grdData) {

		buildLabels();
		// The label order must match the narrowed grid's column order, because BuildListItems keys
		// each row value by the label at the same index.
		String[] key = buildLabels();

		LinearLayout llNoRecords = (LinearLayout) findViewById(R.id.llNoRecords);

		lvHoursWorkedSummary = (SummaryListView) findViewById(R.id.summarylistview);

		lvHoursWorkedSummary.setfieldLabels(key);

		TextView tvTotalHours = (TextView) findViewById(R.id.tvTotalHours);

		ArrayList<HashMap> ListItm = null;

		if (ListItm == null) {
			ListItm = new ArrayList<HashMap>();
		}

		if (grdData != null && grdData.fieldValues.size() > 0) {

			llNoRecords.setVisibility(View.GONE);

			float TotalHours = 0;

			if (grdData.fieldValues.size() > 0) {

				for (int index = 0; index < grdData.fieldValues.size(); index++) {
					// Adds each row's BOO_HOURS as a float. For example, 1.5 and 2.25 display as
					// 3.75.
					TotalHours = TotalHours+ grdData.getFieldAsNumber(BOO_HOURS, index).floatValue();
				}

				tvTotalHours.setText(Float.toString(TotalHours));
			}

			String title = "";
			BuildListItems(grdData, key, ListItm);

			lvHoursWorkedSummary.setListItems(ListItm);
			lvHoursWorkedSummary.setColumnVisibilityCount(key.length);
			lvHoursWorkedSummary.loadListViewData();
			lvHoursWorkedSummary.setTitle(title);
		}

		else {
			// With a null or empty grid the list is hidden, the no-records panel is shown and the
			// total reads 0.00.
			tvTotalHours.setText("0.00");
			lvHoursWorkedSummary.setVisibility(View.GONE);
			llNoRecords.setVisibility(View.VISIBLE);
		}
	}

	private void BuildListItems(GridData grdData, String[] key,
			ArrayList<HashMap> ListItm) {
		for (int i = 0; i < grdData.fieldValues.size(); i++) {
			HashMap temp = new HashMap();

			String[] values = grdData.fieldValues.get(i);

			for (int index = 0; index < values.length; index++) {
				// Takes the label at each value's position as its key, so a row with more values
				// than the three labels would overrun the key array.
				temp.put(key[index], values[index]);
			}
			ListItm.add(temp);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void getHoursWorkedGrid() 
	{
		Utility.currentActivity.showHideProgress(true);
		mDataController = new LoginController();
		mDataController.observer = this;

		User user = GenericUtility.getSessionUser();
		String employee = user.getEmployee();

		Query query = new Query();
		QueryParameters parameters = new QueryParameters();

		// Formats the same organization date twice: MM/dd/yyyy for the parameter.* entries and
		// yyyy-MM-dd for the param.* entries. Start and end are equal, so the query covers a
		// single day.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		String formattedDateString = sdf.format(GenericUtility.currentOrgDate().getTime());

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String disconFormatString = sdf1.format(GenericUtility.currentOrgDate().getTime());

		parameters.addOptionalParameter("parameter.employee", employee, "TEXT");
		parameters.addOptionalParameter("parameter.startdate", formattedDateString, "DATE");
		parameters.addOptionalParameter("parameter.enddate", formattedDateString, "DATE");

		parameters.addOptionalParameter("param.startdate", disconFormatString, "DATE");
		parameters.addOptionalParameter("param.enddate", disconFormatString , "DATE");

		query.delegate = this;

		// This entity name is what QueryOnComplete checks before building the list.
		query.getGrid("WCEMPHRS_IPAD", "WCEMPHRS_IPAD",GridQueryType.GridQueryTypeList,100, 1, parameters, "3287");

	}

	@Override
	public void QueryOnComplete(QueryResponse response)
	{
		// Progress is hidden before the result type is checked, so it also disappears on failure.
		Utility.currentActivity.showHideProgress(false);

		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess)
		{
			if (response.entityName.equals("WCEMPHRS_IPAD")) 
			{
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("GridData", response.gridData);
				BuildHoursWorkedList(response.gridData);
			}
		}
		else 
		{
			// A failed response with no fault shows nothing.
			if (response.fault != null)
				Utility.currentActivity.showAlertBox(response.fault);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void BuildHoursWorkedList(GridData grdData) 
	{
		if (hoursWorkedGridData == null) {
			hoursWorkedGridData = new GridData();
		}

		TextView tvDate = (TextView) findViewById(R.id.tvDate);
		TextView tvDay = (TextView) findViewById(R.id.tvDay);

		SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy");
		String date;
		
		// The header date comes from the first row's BOO_DATE, or from the organization date when
		// there are no rows.
		if (grdData.fieldValues.size() > 0) 
		{
			Date BOO_DATE = grdData.getFieldAsDate("BOO_DATE", 0);
			date = sdf.format(BOO_DATE.getTime());
		} 
		else 
		{
			date = sdf.format(GenericUtility.currentOrgDate().getTime());
		}

		// Splits M/dd/yyyy into its parts. A month part of 3 is parsed and passed to formatMonth,
		// and a zero-padded day such as 07 is shown as it is.
		String[] tempValue = date.split("/");

		int month = Integer.parseInt(tempValue[0]);
		String day = tempValue[1];
		String year = tempValue[2];

		tvDay.setText(day);
		tvDate.setText(GenericUtility.formatMonth(month) + "  ,  " + year);

		String lblWorkOrder = GenericUtility.getString("Work Order");
		String lblActivity = GenericUtility.getString("Activity");
		String lblHours = GenericUtility.getString("Hours");
		
		fieldLables = new String[] { lblWorkOrder, lblActivity, lblHours };
		String[] fieldName = new String[] { BOO_EVENT, BOO_ACT,  BOO_HOURS };
		
		hoursWorkedGridData.fieldName = new String[fieldName.length];

		// Keeps only the three named columns, in that order, and the result replaces the grid
		// created above.
		hoursWorkedGridData = grdData.reBuildGridForChildListView(fieldName);
		ShowWorkHoursList(fieldLables, hoursWorkedGridData);
	}
}
