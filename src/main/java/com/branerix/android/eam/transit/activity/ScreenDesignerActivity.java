/*
 * Lets the user choose a source group, a target group and a screen, shows that screen's sections
 * and fields for the source group as one flat list, and saves the arranged layout for the target
 * group. The left list is backed by screenNamesList, whose first five rows are fixed: headers at
 * 0, 2 and 4, the From group at 1 and the To group at 3. Screen labels follow from row 5, in
 * screenIdsList order. Picking a screen or a new From group calls setAdapterForScreen, which loads
 * sections through ScreenConfig and flattens them into mCheeseList and mRecordViewLayout. Group
 * picks come back from LovPopup through notifyValueChange, and query results arrive in
 * QueryOnComplete. On phones, the groups list and the record view take turns filling the screen.
 */
package com.branerix.android.eam.transit.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.UIcls.UIParams;
import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.SortType;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.adapter.ScreenDesignerAdapter;
import com.branerix.android.eam.transit.controller.ScreenDesignerDataController;
import com.branerix.android.eam.transit.custom.LovPopup;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;
import com.branerix.android.eam.transit.custom.ScreenDesignerListView;
import com.branerix.android.eam.transit.custom.SettingsPopup2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ScreenDesignerActivity extends EAMBaseActivity implements RecordViewInputHandler, QueryEventHandler {

    private ImageButton ibSave;
    private ImageButton ibReset;
    private ImageButton ibNew;
    private ImageButton ibDelete;
    ListView screensListView;
    ScreenDesignerListView recordView;
    /**
     * Row labels for the left list; rows 1 and 3 hold the From and To group values, and the To
     * value may be a comma-separated list of groups.
     */
    ArrayList<String> screenNamesList;
    /**
     * Row labels for the record view, one per section or field, built in setAdapterForScreen.
     */
    ArrayList<String> mCheeseList;
    /**
     * Screen ids in left-list order; left-list row n maps to index n - 5.
     */
    ArrayList<String> screenIdsList;
    ScreenDesignerDataController mScreenDesignerDataController;
    /**
     * Highlighted row in the record view; each screen load or reset puts it back to 1.
     */
    private int _selectedIndex = 0;
    /**
     * Highlighted left-list row; it starts at 5, the first screen row after the five fixed rows.
     */
    private int mScreenListSelectedIndex = 5;
    ScreenDesignerAdapter mListAdapter;
    private LovPopup mPopup = null;
    /**
     * Keyed by record-view row position; each value holds the row type ("S" for a section, "R" for
     * a field), the index within its parent, the section name or field id, and the section's
     * read-only flag.
     */
    HashMap<Integer, ArrayList<String>> mRecordViewLayout;
    private List<UISection> uiSections = null;
    private List<UISection> uiSystemSections = null;
    /**
     * Sections with this name are left out of the record view in DisconnectedMode.
     */
    public String LASecName = "Linear Reference Details";
    private ScreenDesignerActivity thisActivity = null;
    ScreenConfig screenConfig;
    private HashMap<String, String> screenNames;
    private String selectedScreenId;
    private Menu mOptionsMenu;
    private String mTitleText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setTheme(R.style.AppStyle);
        this.setContentView(R.layout.screendesigner_mobile);

        mTitleText = GenericUtility.getString("Screen Designer");
        TextView vTitle = (TextView) findViewById(R.id.tvPageTitle);
        vTitle.setText(mTitleText);

        // Must be set before setupcontrols, which loads this screen's sections straight away.
        selectedScreenId = "TCJACT_IPAD";

        setupcontrols();
        // Replaces the ScreenConfig built during setupcontrols and makes this activity its
        // delegate.
        screenConfig = new ScreenConfig(this);
        screenConfig.delegate = this;

        Utility.sharedContext = this;

        thisActivity = this;

        super.setupDrawer();

        ActionBar vActionBar = this.getActionBar();
        vActionBar.setTitle(mTitleText);
        UIUtility.setActionBarProp(this, false);

        RelativeLayout vRelativeLayoutTitle = (RelativeLayout)this.findViewById(R.id.rlPageTitle);
        vRelativeLayoutTitle.setVisibility(View.GONE);

        // Phones start with only the groups list visible; choosing a screen swaps the record view
        // in.
        if (Flags.ISPHONEAPP) {
            LinearLayout vLinearLayoutRecordview = (LinearLayout)this.findViewById(R.id.llrecordview);
            vLinearLayoutRecordview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setScreenSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setScreenSize();
    }

    /**
     * Sizes the window to the full display on start and on each configuration change, so a
     * rotation picks up the new width and height.
     */
    private void setScreenSize()
    {
        Point vSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(vSize);
        int vWidth = vSize.x;
        int vHeight = vSize.y;
        getWindow().setLayout(vWidth, vHeight);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        this.getApp().touch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bReturn = false;
        int id = item.getItemId();

        // Places the settings popup below the action bar against the right edge: with a 1080-pixel
        // display and a 400-pixel popup, x is 1080 - 400 - 5 = 675 and y is 10 pixels above the
        // action bar's height.
        if (id == R.id.settings)
        {
            SettingsPopup2 popup = new SettingsPopup2(this);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int y = getActionBar().getHeight() - 10;
            int width = size.x;
            int x = width - popup.getWidth() - 5;

            RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.rlLinearLayout);
            popup.Show(rLayout, x, y);

            bReturn = true;
        }
        else
        {
            bReturn = super.onOptionsItemSelected(item);
        }

        return bReturn;
    }

 	@Override
 	protected void setupDrawerItem() {
 		super.setupDrawerItem();
  	}

    /**
     * Builds the controller, the screen-id-to-label map, the left list and the record view, then
     * wires the buttons. The map must be filled before setupScreenListView, which looks labels up
     * in it. The left list must exist before the first setAdapterForScreen call, which reads the
     * From group at row 1.
     */
    private void setupcontrols() {

        mScreenDesignerDataController = new ScreenDesignerDataController();
        screenNames = new HashMap<String, String>();
        screenNames.put("TCJACT_IPAD", GenericUtility.getString("Activities"));
        screenNames.put("TCJOBR_IPAD", GenericUtility.getString("Work Order"));
        screenNames.put("TCJOBQ_IPAD", GenericUtility.getString("Work Request"));
        screenNames.put("TCJBOO_IPAD", GenericUtility.getString("Book Labor"));
        screenNames.put("TCJISU_IPAD", GenericUtility.getString("Issue/Return"));
        screenNames.put("TCJPAR_IPAD", GenericUtility.getString("Parts"));
        screenNames.put("TCJADC_IPAD", GenericUtility.getString("Additional Costs"));
        screenNames.put("TCOBJA_IPAD", GenericUtility.getString("Equipment"));
        screenNames.put("TCJEQR_IPAD", GenericUtility.getString("Work Order Equipment"));
        screenNames.put("TCJCLO_IPAD", GenericUtility.getString("Close Work Order"));

        setupScreenListView();

        ListView lvScreens = (ListView) findViewById(R.id.screensListView);
        lvScreens
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {

                        CustomAdapter ad = (CustomAdapter) parent.getAdapter();

                        // Rows 0, 2 and 4 are headers and do nothing. Rows 1 and 3 open the From
                        // or To group picker but keep the highlight on the current screen row.
                        if (position == 0 || position == 2 || position == 4) {
                            // header row
                            return;
                        } else if (position == 1 || position == 3) {

                            if (position == 1) {
                                showLov("From", v);
                            } else if (position == 3) {
                                showLov("To", v);
                            }

                            ad.mSelectedIndex = mScreenListSelectedIndex;

                        } else {
                            
                            // Any other row is a screen: row 5 selects screenIdsList index 0, row
                            // 6 selects index 1, and so on. The record view is then reloaded for
                            // the current From group.
                            ad.mSelectedIndex = position;
                            mScreenListSelectedIndex = position;

                            selectedScreenId = screenIdsList.get(position - 5);

                            _selectedIndex = 1;
                            setAdapterForScreen(selectedScreenId, screenNamesList.get(1));

                            // On phones the groups list is swapped out for the record view, the
                            // custom title bar with a back button replaces the action bar, and the
                            // title shows the screen's label.
                            if (Flags.ISPHONEAPP)
                            {

                                LinearLayout llgroupslist = (LinearLayout) findViewById(R.id.llgroupslist);
                                llgroupslist.setVisibility(View.GONE);

                                LinearLayout llrecordview = (LinearLayout) findViewById(R.id.llrecordview);
                                llrecordview.setVisibility(View.VISIBLE);

                                RelativeLayout vRelativeLayoutTitle = (RelativeLayout) findViewById(R.id.rlPageTitle);
                                vRelativeLayoutTitle.setVisibility(View.VISIBLE);
                                ImageButton vImageButtonBack = (ImageButton) vRelativeLayoutTitle.findViewById(R.id.ibBack);
                                vImageButtonBack.setVisibility(View.VISIBLE);
                                ImageButton vImageButtonClose = (ImageButton) vRelativeLayoutTitle.findViewById(R.id.ibClose);
                                vImageButtonClose.setVisibility(View.GONE);

                                ActionBar vActionBar = getActionBar();

                                if (vActionBar != null && vActionBar.isShowing()) {
                                    vActionBar.hide();
                                }

                                TextView vTitle = (TextView) findViewById(R.id.tvPageTitle);

                                if (screenNames.containsKey(selectedScreenId)) {
                                    vTitle.setText(screenNames.get(selectedScreenId));
                                } else {
                                    vTitle.setText(mTitleText);
                                }
                            }

                            // The Activities screen hides the new and delete buttons. Other
                            // screens show both buttons but leave them disabled. The list-view
                            // link stays hidden in both cases.
                            if (!GenericUtility.isStringBlank(selectedScreenId)) {
                                if ("TCJACT_IPAD".equalsIgnoreCase(selectedScreenId)) {
                                    ibNew.setVisibility(View.GONE);
                                    ibDelete.setVisibility(View.GONE);
                                    TextView vTextView = (TextView)findViewById(R.id.tvActivityListView);
                                    vTextView.setVisibility(View.GONE);
                                } else {
                                    ibNew.setVisibility(View.VISIBLE);
                                    ibNew.setEnabled(false);
                                    ibDelete.setVisibility(View.VISIBLE);
                                    ibDelete.setEnabled(false);
                                    TextView vTextView = (TextView)findViewById(R.id.tvActivityListView);
                                    vTextView.setVisibility(View.GONE);
                                }
                            }
                        }

                        // Redraws the left list so the highlight matches whatever mSelectedIndex
                        // was set to above.
                        ad.notifyDataSetChanged();
                    }
                });

 		// Both layouts use the same list and differ only in divider height: 1 on tablets, 5 on
 		// phones.
 		if (!Flags.ISPHONEAPP) {
 			recordView = new ScreenDesignerListView(ScreenDesignerActivity.this);
 			recordView.setDividerHeight(1);
		} else {
			recordView = new ScreenDesignerListView(ScreenDesignerActivity.this);
			recordView.setDividerHeight(5);
		}
		LinearLayout recordBackView = (LinearLayout) findViewById(R.id.llScreenDesignerRecordView);
		recordBackView.addView(recordView);
		_selectedIndex = 1;
		setAdapterForScreen(selectedScreenId,
				screenNamesList.get(1));

		recordView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						// setAdapter scrolls a ListView back to the top, so the scroll state is
						// saved before the adapter is reset and restored after; resetting the
						// adapter redraws the rows with the new highlight.
						Parcelable state = recordView.onSaveInstanceState();
						_selectedIndex = position;
						mListAdapter.selectedIndex = _selectedIndex;
						
						recordView.setAdapter(mListAdapter);
						recordView.onRestoreInstanceState(state);
					}
				});

        // Handling Click event of Close Button.
        ImageButton btnClose = (ImageButton) findViewById(R.id.ibClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Undoes the phone-only swap made when a screen was chosen: shows the groups list again,
        // brings back the action bar, hides the title bar and closes the soft keyboard.
        ImageButton btnBack = (ImageButton) findViewById(R.id.ibBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout llgroupslist = (LinearLayout) findViewById(R.id.llgroupslist);
                LinearLayout llrecordview = (LinearLayout) findViewById(R.id.llrecordview);

                llrecordview.setVisibility(View.GONE);
                llgroupslist.setVisibility(View.VISIBLE);

                ActionBar myActionBar = getActionBar();

                if (myActionBar != null && !myActionBar.isShowing())
                {
                    myActionBar.show();
                }

                RelativeLayout imgbtn = (RelativeLayout) findViewById(R.id.rlPageTitle);
                imgbtn.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) Utility.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
            }
        });

         ibNew = (ImageButton) findViewById(R.id.ibNew);
         ibDelete = (ImageButton) findViewById(R.id.ibDelete);
        
        // selectedScreenId still holds the value set in onCreate here, so this branch checks the
        // screen shown at startup.
        if (!GenericUtility.isStringBlank(selectedScreenId) && "TCJACT_IPAD".equalsIgnoreCase(selectedScreenId)) {
            ibNew.setVisibility(View.GONE);
            ibDelete.setVisibility(View.GONE);
            TextView vTextView = (TextView)findViewById(R.id.tvActivityListView);
            vTextView.setVisibility(View.VISIBLE);
            vTextView.setText(GenericUtility.getString("List View"));
            vTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The list-view link needs a To group; it passes the row-3 value, which may
                    // list several groups, to ChildListViewConfigActivity.
                    String vScreenNamesList = screenNamesList.get(3);
                    if (GenericUtility.isStringBlank(vScreenNamesList)) {
                        String message = GenericUtility.getString("Please select atleast one to group.");
                        Utility.showAlertBox(message);
                    } else {
                        Intent i = new Intent(ScreenDesignerActivity.this, ChildListViewConfigActivity.class);
                        i.putExtra("TO_GROUPS", vScreenNamesList);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }
            });
        } else {
            ibNew.setVisibility(View.VISIBLE);
             ibNew.setEnabled(false);
             ibDelete.setVisibility(View.VISIBLE);
             ibDelete.setEnabled(false);
        }


        // The link starts hidden whichever branch ran above; the listener set on it stays
        // attached.
        TextView vTextView = (TextView)findViewById(R.id.tvActivityListView);
        vTextView.setVisibility(View.GONE);

         // Handling the click event of  Save Button.
         ibSave = (ImageButton) findViewById(R.id.ibSave);
         ibSave.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v)
             {
                 // Saving needs loaded sections and a non-empty To group. It passes the current
                 // sections, the record view's layout map and the To value (possibly
                 // comma-separated) to saveScreenConfig.
                 if (screenConfig != null && uiSections != null)
                 {

                     if (screenNamesList.get(3).equals("")) {
                         String message = GenericUtility.getString("Please select atleast one to group.");
                         Utility.showAlertBox(message);
                     } else {

                         if (thisActivity != null) {
                             screenConfig.delegate = thisActivity;
                         }
                         boolean success = screenConfig.saveScreenConfig(uiSections, recordView.recordLayout, selectedScreenId,
                                 screenNamesList.get(3));

                         // Only DisconnectedMode shows the success message here. In other modes
                         // this method shows none, and QueryOnComplete shows it when a response
                         // comes back without a fault.
                         if (success && Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
                             Utility.currentActivity.showNotification(GenericUtility.getString("Record was successfully saved."));
                         }
                     }
                 }
             }
         });

         //Handling the click event of  Reset Button.
         ibReset = (ImageButton) findViewById(R.id.ibReset);
         // Reloads the screen's sections for the From group, dropping any unsaved arrangement, and
         // highlights row 1 again.
         ibReset.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v)
             {
                 _selectedIndex = 1;
                 setAdapterForScreen(selectedScreenId,
                         screenNamesList.get(1));
             }
         });
    }

    /**
     * Loads two section lists for the screen: one for groupName and one for the group "*", the
     * second stored as uiSystemSections. Both work-order screen ids share the work-order entity
     * type; the Activities and Equipment screens get their own types, and any other screen passes
     * a null type. If loading throws, the record view is emptied, the error text is shown and the
     * method returns before anything else is built.
     */
    private void setAdapterForScreen(String screenName, String groupName) {
        try {
            screenConfig = new ScreenConfig(this);
            UserDefinedFields.UDFEntityType eType = null;
            if (screenName.equals("TCJOBR_IPAD") || screenName.equals("TCJOBQ_IPAD"))
            {
                eType = UserDefinedFields.UDFEntityType.UDFEntityTypeWorkOrder;
            } else if (screenName.equals("TCJACT_IPAD"))
            {
                eType = UserDefinedFields.UDFEntityType.UDFEntityTypeActivity;
            } else if (screenName.equals("TCOBJA_IPAD"))
            {
                eType = UserDefinedFields.UDFEntityType.UDFEntityTypeEquipment;
            }

            uiSections = screenConfig.getUISections(screenName, groupName,eType);
            uiSystemSections = screenConfig.getUISections(screenName, "*",eType);
        } catch (Exception ex) {
            uiSections = null;
            uiSystemSections = null;
            recordView.setAdapter(null);
            recordView.recordLayout = null;
            Utility.sharedContext = this;
            Utility.showAlertBox(ex.toString());
            return;
        }
        if (uiSections != null) {

            mCheeseList = new ArrayList<String>();
            mRecordViewLayout = new HashMap<Integer, ArrayList<String>>();
            // k counts displayed rows and becomes the map key, while the stored indexes keep each
            // section's or field's position in the source list. So when a section is skipped, its
            // later neighbours still point at their real positions in uiSections.
            Integer k = 0;
            List<UISection> uiSec = uiSections;
            for (int h = 0; h < uiSec.size(); h++) {
                Integer index = h;

               // Skips the whole section in DisconnectedMode, including its fields, so none of its
               // rows reach the list or the map.
               if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode && GenericUtility.isStringEqual(LASecName, uiSec.get(h).getSecName()))
               {
                   continue;
               }

                // Example: sections A (fields x, y) and B (field z) give rows 0 ["S","0","A",ro],
                // 1 ["R","0",x id,ro], 2 ["R","1",y id,ro], 3 ["S","1","B",ro] and 4 ["R","0",z
                // id,ro]. Section labels get a trailing space.
                mCheeseList.add(uiSec.get(h)
                        .getSecName() + " ");
                ArrayList<String> item1 = new ArrayList<String>();
                item1.add("S");
                item1.add(index.toString());
                item1.add(uiSec.get(index).getSecName());
                item1.add(uiSec.get(index).getSecReadOnly());
                mRecordViewLayout.put(k++, item1);
                List<UIParams> uiparams = uiSec.get(h)
                        .getFieldName();
                for (int i = 0; i < uiparams.size(); i++) {
                    Integer subIndex = i;

                    String fieldLabel = uiparams.get(i).getLbl();

                    // A label already in the list gets one trailing space appended, so a second
                    // "Status" is stored as "Status ".
                    if (mCheeseList.indexOf(fieldLabel)>=0) {
                        fieldLabel = fieldLabel +" ";
                    }

                    mCheeseList.add(fieldLabel);
                    ArrayList<String> item2 = new ArrayList<String>();
                    item2.add("R");
                    item2.add(subIndex.toString());
                    item2.add(uiparams.get(subIndex).getId());
                    item2.add(uiSec.get(index).getSecReadOnly());
                    mRecordViewLayout.put(k++, item2);
                }
            }
            // The adapter receives the labels together with both section lists and the row map, so
            // it can relate each row back to its section or field.
            mListAdapter = new ScreenDesignerAdapter(ScreenDesignerActivity.this,
                    mCheeseList);
            mListAdapter.uiSections = uiSections;
            mListAdapter.uiSystemSections = uiSystemSections;
            mListAdapter.recordViewLayout = mRecordViewLayout;
        }

        // The record view shares the same label list and row map with the adapter; saving reads
        // the layout back from recordView.recordLayout.
        recordView.setCheeseList(mCheeseList);
		mListAdapter.selectedIndex = _selectedIndex;
		recordView.setAdapter(mListAdapter);
        recordView.recordLayout = mRecordViewLayout;
        recordView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Fills the five fixed rows, using the logged-in user's group as the starting value for both
     * From and To, then adds one label per screen id from the data controller. On phones no row
     * starts highlighted.
     */
    private void setupScreenListView() {

        screenIdsList = mScreenDesignerDataController.getScreenList();

        screenNamesList = new ArrayList<String>();
        String userGroup = GenericUtility.getSessionData().getLogInUser().getGrp();

        screenNamesList.add(GenericUtility.getString("From Group"));
        screenNamesList.add(userGroup);
        screenNamesList.add(GenericUtility.getString("To Group"));
        screenNamesList.add(userGroup);
        screenNamesList.add(GenericUtility.getString("Screens"));

        for (int i = 0; i < screenIdsList.size(); i++) {
            screenNamesList.add(screenNames.get(screenIdsList.get(i)));
        }

        CustomAdapter adapter = new CustomAdapter(this, screenNamesList);
        screensListView = (ListView) findViewById(R.id.screensListView);
        screensListView.setAdapter(adapter);
        if (Flags.ISPHONEAPP)
        {
            adapter.mSelectedIndex = -1;
            screensListView.setSelection(-1);
        }
    }

    /**
     * Opens the group picker next to the tapped row, using the same "GetGroups" name for the popup
     * and the data source; the result returns through notifyValueChange under lovName.
     */
    private void showLov(String lovName, View v) {

        LOVData lovData = getLOVDataSource(lovName);

        mPopup = new LovPopup(this, this, "GetGroups", lovData);
        mPopup.Show(v);
    }

    /**
     * Both pickers query "GetGroups", sorted by UGR_CODE ascending, with lovRecPos taken from
     * Variables.REC_POS_LOV and lovRecRet fixed at "50". "From" passes an empty grouptype and
     * pre-selects the current From group. Any other name passes "*" and pre-selects each group in
     * the To value, so "A,B" becomes ["A","B"]. The semicolon-separated field, key, id and
     * visibility strings line up by position. The data is also stored in the session before it is
     * returned.
     */
    public LOVData getLOVDataSource(String cntrName) {
        LOVData lovData = new LOVData();
        Integer cur_pos =  Variables.REC_POS_LOV;
        lovData.lovGridName = "GetGroups";
        lovData.lovGridType = "LOV";
        lovData.lovUserFunction = "GetGroups";
        lovData.lovRecPos= Integer.toString(cur_pos);
        lovData.lovRecRet ="50";

        lovData.lovName = cntrName;
        lovData.connectionMode = ConnectionMode.DisconnectedMode;
        if (cntrName.equals("From")) {
            lovData.lovTitle = GenericUtility.getString("From Group");
            lovData.queryParameters.addOptionalParameter("param.grouptype",
                    "", "text");

            lovData.lovDefaultValuesList = new String[] { screenNamesList
                    .get(1) };
        } else {
            lovData.lovTitle = "To Groups";
            lovData.queryParameters.addOptionalParameter("param.grouptype",
                    "*", "text");

            lovData.lovDefaultValuesList = (screenNamesList.get(3)
                    .split(","));

        }
        lovData.queryParameters.addSort("UGR_CODE", SortType.SortTypeAsc);

        String lblCode =  GenericUtility.getString("Code");
        String lblDesc =  GenericUtility.getString("Description");

        lovData.lovFields = lblCode + ";" + lblDesc;
        lovData.lovKeyField = "groupcode;description";
        lovData.lovFieldsID = "groupcode;description";
        lovData.lovFieldsVisible = "+;+";
        Utility.getSession().setLovData(lovData);
        return lovData;

    }

    @Override
    public void notifyValueChange(String cntrName, String[] displayVal) {

        if (cntrName.equals("From"))
        {
            screenNamesList.set(1,displayVal[0]);
            if (!screenNamesList.get(1).equals(""))
            {
                setAdapterForScreen(selectedScreenId, screenNamesList.get(1));
            }
        }
        else
        {
            screenNamesList.set(3, displayVal[0]);
        }
        CustomAdapter adapter = new CustomAdapter(this, screenNamesList);
        adapter.mSelectedIndex = mScreenListSelectedIndex;
        screensListView.setAdapter(adapter);

    }

    @Override
    public void QueryOnComplete(QueryResponse response) {

        if (response != null && response.fault != null)
        {
            Utility.sharedContext = this;
            Utility.showAlertBox(response.fault);
        }
        else
        {
            Utility.currentActivity.showNotification(GenericUtility.getString("Record was successfully saved."));
        }
    }

}
