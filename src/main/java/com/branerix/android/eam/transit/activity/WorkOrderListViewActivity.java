/*
 * Shows a pull-to-refresh list of work orders that WODataController fetches, and opens the detail
 * screen for a tapped row. The controller reports back through the public callbacks
 * GetWOList(NotificationData) and AddWOinList, because this activity is set as its observer.
 * Paging is shared through the global Variables.REC_POS_WO_EQUIP, which every fresh load resets to
 * 1, while bIsLoadMoreCalled decides whether a page replaces the adapter or is appended to it.
 * Search text, scanner input and the sort choice (saved in default shared preferences under
 * WORKORDERSORTBY) each clear the list and reload it. When the session reports unsaved changes, an
 * action stops at a Yes/No dialog, and the b*Clicked flags record which action asked so that
 * onDialogYESClick can resume it.
 */
package com.branerix.android.eam.transit.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderColorPaletteUtility;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderUtility;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderer;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.adapter.ListViewCustomAdapter;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.WODataController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;
import com.branerix.android.eam.transit.custom.PullToRefreshBase;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.ScannerInputHandler;
import com.branerix.android.eam.transit.custom.listview_custom;
import com.branerix.android.eam.transit.fragments.EAMBaseFragment;

import java.util.ArrayList;

/**
 * Implements ScannerInputHandler so that the scan button can register this activity as
 * ScannerActivity.mDelegate and receive the scanned text in notifyScannerInput.
 */
public class WorkOrderListViewActivity extends EAMBaseActivity implements ScannerInputHandler
{
    /**
     * Set in onCreateOptionsMenu and used by setSortIcon to find the sort item, so setSortIcon
     * depends on the menu having been created first.
     */
    private Menu pMenu;
    private PopupWindow mOrderByPopupWindow;
    private PullToRefreshListView mWoPulltoRefreshList;
    /**
     * Holds this activity and is passed as the observer argument of every ListViewCustomAdapter
     * built in setListViewAdapter.
     */
    private Object mObserver;
    /**
     * True after onCreate, so the first ShowWOList call skips restoring the selected work order
     * from the session and then clears it. Every later load restores the selection.
     */
    private Boolean bgetWODef;
    private Activity mRootActivity;
    private MenuItem mSearchItem;
    private EAMBaseFragment mSelectedfrgmt;
    private TextView mEmptyTextView;
    /**
     * Tracks whether the search action view is collapsed, so expanding it focuses the field and
     * forces the keyboard only on a collapsed-to-expanded change.
     */
    private Boolean bSearchItemCollapsed = true;
    /**
     * bSearchClicked, bMapClicked, bHomeClicked and bSortOrderClicked record which action opened
     * the unsaved-changes dialog. onDialogYESClick tests them in that fixed order, and both dialog
     * handlers reset all four.
     */
    private Boolean bSearchClicked = false;
    private Boolean bMapClicked = false;
    private Boolean bHomeClicked = false;
    private Boolean bSortOrderClicked = false;
    /**
     * Current search filter, where null means no filter. Every load request passes it to the
     * controller, so it persists across pull-to-refresh and load-more.
     */
    private String mSearchTxt = null;
    /**
     * mSelectedIndex and mLastClickTime form the duplicate-click guard in the item click listener.
     */
    private int mSelectedIndex = -1;
    private Long mLastClickTime = null;
    /**
     * Set by the load-more button. ShowWOList then appends the returned page to the existing
     * adapter instead of building a new one, and clears the flag once the selection has been
     * restored.
     */
    private Boolean bIsLoadMoreCalled = false;
    /**
     * Pending sort choice in "direction:#:column" form, for example "ASC:#:EVT_CODE", kept while
     * the unsaved-changes dialog is open. Yes applies it and No discards it.
     */
    private String mSortByOption = null;

    /**
     * Builds the view and the data controller but requests no rows: the first load comes from
     * onResume, which Android runs after onCreate. setContentView has to come first so that
     * setupDrawer and the findViewById calls find their views.
     */
    @Override
    protected void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.drawer_wo_main);
        super.setupDrawer();
        setTitle(GenericUtility.getString("Work Order"));

        UIUtility.setActionBarProp(this, true);
        setScreenSize();

        mObserver = this;
        mDataController = new WODataController();
        // The controller delivers results to its observer, so this assignment is what routes
        // fetched pages back into GetWOList(NotificationData).
        mDataController.observer = this;
        mRootActivity = this;
        mWoPulltoRefreshList = (PullToRefreshListView) findViewById(R.id.lvWOList);
        mEmptyTextView = (TextView) findViewById(R.id.EmptyTextView);
        String vListViewNoRecords = "No Work Orders Found";
        mEmptyTextView.setText(GenericUtility.getString(vListViewNoRecords));

        // Rows are separated by a 6-pixel divider in the default background colour instead of a
        // line.
        ColorDrawable vDividercolor = new ColorDrawable(ContextCompat.getColor(this, R.color.default_background));
        mWoPulltoRefreshList.getRefreshableView().setDivider(vDividercolor);
        mWoPulltoRefreshList.getRefreshableView().setDividerHeight(6);
        setControlEvents();
        bgetWODef = true;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Wires three listeners: pull-down refresh, a row tap that opens the detail screen, and the
     * load-more button under the list.
     */
    private void setControlEvents()
    {
        mWoPulltoRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<com.branerix.android.eam.transit.custom.listview_custom>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<com.branerix.android.eam.transit.custom.listview_custom> refreshView)
            {
                // The "last updated" label shows the current date and time in abbreviated form
                // when the user pulls down.
                String vLabel = DateUtils.formatDateTime(Utility.sharedContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils
                        .FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(vLabel);
                // A pull discards the loaded rows and the selection, then asks the controller for
                // the list again from record position 1 with the current search text.
                clearWOList();
                Variables.REC_POS_WO_EQUIP = 1;
                ((WODataController) mDataController).refreshWOList(mSearchTxt, "");
            }
        });

        mWoPulltoRefreshList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                //Ignoring duplicate clicks on the same item
                if (mLastClickTime != null && SystemClock.elapsedRealtime() - mLastClickTime < 1000 && mSelectedIndex == position)
                {
                    Log.d("Dupilcate Cllcks", "Ignored duplicate clicks");
                    return;
                }

                // Time and position are recorded only for accepted clicks. A repeat on the same
                // row within 1000 ms is dropped, while a tap on a different row opens at once.
                mLastClickTime = SystemClock.elapsedRealtime();
                mSelectedIndex = position;

                // WO_EDIT marks the detail screen as editing an existing record, unlike the add
                // action, which sets it to false. WO_ENAB_MENU enables the work order menu items.
                Flags.WO_EDIT = true;
                Flags.WO_ENAB_MENU = true;
                ((listview_custom) parent).setList_sel_indx(position - 1);
                String vWorkOrderCode = ((listview_custom) parent).gridData.getFieldAsString("EVT_CODE", position - 1);
                Intent vIntent = new Intent(WorkOrderListViewActivity.this, WorkOrderViewActivity.class);
                vIntent.putExtra("SCREEN_NAME", FunctionType.WORKORDER);
                vIntent.putExtra("EVT_CODE", vWorkOrderCode);
                WorkOrderListViewActivity.this.startActivity(vIntent);
                hideKeyboard();
            }
        });
        // Load more requests the next page from the current record position. The flag tells
        // ShowWOList to append the returned rows instead of replacing the adapter.
        mWoPulltoRefreshList.getBtn().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GetWOList();
                bIsLoadMoreCalled = true;
            }
        });
    }

    /**
     * Requests a page starting at the shared record position, treating 0 as the start, so a fresh
     * list begins at 1.
     */
    private void GetWOList()
    {
        if (Variables.REC_POS_WO_EQUIP == 0)
        {
            Variables.REC_POS_WO_EQUIP = 1;
        }
        ((WODataController) mDataController).getWOList(mSearchTxt);
    }

    /**
     * Controller callback for a newly saved work order. It builds a row array sized to the grid's
     * column count and fills six columns by their position; any other columns stay null. It
     * inserts the row at index 0 in both the grid data and the adapter, advances the record
     * position by one (for example 1 becomes 2) to account for the extra row, and finally opens
     * the new row by simulating a click at position 1.
     */
    public void AddWOinList(NotificationData pData)
    {
        R5EVENTS mWo = (R5EVENTS) pData.userInfo.get("recordData");
        // setting new record data into list
        String[] vWoVals = new String[mWoPulltoRefreshList.getRefreshableView().gridData.fieldName.length];
        vWoVals[getPosOfFieldInList("EVT_CODE")] = GenericUtility.getstrfromstrField(mWo.EVT_CODE);
        vWoVals[getPosOfFieldInList("EVT_DESC")] = GenericUtility.getstrfromstrField(mWo.EVT_DESC);
        vWoVals[getPosOfFieldInList("EVT_OBJECT")] = GenericUtility.getstrfromstrField(mWo.EVT_OBJECT);
        vWoVals[getPosOfFieldInList("EVT_PRIORITY")] = GenericUtility.getstrfromstrField(mWo.EVT_PRIORITY);
        vWoVals[getPosOfFieldInList("EVT_JOBTYPE")] = GenericUtility.getstrfromstrField(mWo.EVT_JOBTYPE);
        vWoVals[getPosOfFieldInList("EVT_STATUS")] = GenericUtility.getstrfromstrField(mWo.EVT_STATUS);

        mWoPulltoRefreshList.getRefreshableView().gridData.addRowToGridAtLocation(vWoVals, 0);
        ((ListViewCustomAdapter) mWoPulltoRefreshList.getAdapter()).appendDataToList(mWo, 0);
        // Rewrites EVT_DESC into the "code - description" form that getListData builds for fetched
        // rows, for example "1001 - Pump".
        mWo.EVT_DESC = (mWo.EVT_CODE + " - " + mWo.EVT_DESC);
        Variables.REC_POS_WO_EQUIP = Variables.REC_POS_WO_EQUIP + 1;
        mWoPulltoRefreshList.refreshList();
        mWoPulltoRefreshList.getRefreshableView().performItemClick(mWoPulltoRefreshList.getRefreshableView(), 1, 0);
    }

    /**
     * Column index of a field name in the list's grid data, as resolved by the list view.
     * AddWOinList uses it to place values into its row array.
     */
    private int getPosOfFieldInList(String pFieldName)
    {
        return mWoPulltoRefreshList.getRefreshableView().getPosOfFieldinList(pFieldName);
    }

    /**
     * Controller callback for a fetched page. Rows present: show them and hide the empty message.
     * Zero rows: disable the menu flag, show the empty list and the message. Null field values:
     * hide load-more, stop the refresh spinner and show an alert instead. In every case the
     * options menu is then rebuilt so that it reflects Flags.WO_ENAB_MENU.
     */
    public void GetWOList(NotificationData pData)
    {
        GridData vGridData = (GridData) pData.userInfo.get("GridData");

        if (vGridData.fieldValues != null && vGridData.fieldValues.size() > 0)
        {
            ShowWOList(vGridData);
            ShowEmptyMsg(false);
        }
        else if (vGridData.fieldValues != null && vGridData.fieldValues.size() == 0)
        {
            Flags.WO_ENAB_MENU = false;
            ShowWOList(vGridData);
            ShowEmptyMsg(true);
        }
        else
        {
            Flags.WO_ENAB_MENU = false;
            mWoPulltoRefreshList.setBtnVisibility(false);
            mWoPulltoRefreshList.onRefreshComplete();
            Utility.currentActivity.showAlertBox(GenericUtility.getString("No Work Orders Found"));
        }
        Utility.currentActivity.invalidateOptionsMenu();
        hideKeyboard();
    }

    private void ShowEmptyMsg(boolean pShowMsgBool)
    {
        if (pShowMsgBool)
        {
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list's adapter with a new one built from the whole page. ShowWOList uses it for
     * fresh loads, while appends go through the existing adapter.
     */
    private void setListViewAdapter(GridData pGridData)
    {
        ListViewCustomAdapter adapter = new ListViewCustomAdapter(this, mObserver, getListData(pGridData), "WorkOrderListItem")
        {
            @Override
            @NonNull
            public View getView(int pPosition, View convertView, @NonNull ViewGroup parent)
            {
                View vView = super.getView(pPosition, convertView, parent);

                // The base adapter keeps a renderer for each row view. Its getField looks up the
                // child views by field name, and getModel returns the R5EVENTS built in
                // getListData.
                ScreenRenderer vScreenRenderer = mScreenRendererHashMap.get(vView);
                TextView vEVT_DESC = (TextView) vScreenRenderer.getField("EVT_DESC");
                TextView vEVT_OBJECT = (TextView) vScreenRenderer.getField("EVT_OBJECT");
                TextView vEVT_STATUS_DESC = (TextView) vScreenRenderer.getField("EVT_STATUS_DESC");
                TextView vEVT_PRIORITY_DESC = (TextView) vScreenRenderer.getField("EVT_PRIORITY_DESC");
                TextView vEVT_JOBTYPE_DESC = (TextView) vScreenRenderer.getField("EVT_JOBTYPE_DESC");
                TextView vEVT_TARGET = (TextView) vScreenRenderer.getField("EVT_TARGET");
                ImageView vEVT_STATUS_ICON = (ImageView) vScreenRenderer.getField("EVT_STATUS_ICON");
                ImageView vEVT_PRIORITY_ICON = (ImageView) vScreenRenderer.getField("EVT_PRIORITY_ICON");

                // The status colour is looked up from EVT_RSTATUS in the "EVST" code colours. The
                // icon is painted only when a colour code comes back, using palette shade "6".
                String vStatusColor = GenericUtility.getCodeColor("EVST", ((R5EVENTS) vScreenRenderer.getModel()).EVT_RSTATUS);

                if (!GenericUtility.isStringBlank(vStatusColor))
                {
                    String vColorValue = ScreenRenderColorPaletteUtility.getColorValue(vStatusColor, "6");
                    vEVT_STATUS_ICON.setBackgroundColor(Color.parseColor(vColorValue));
                }

                // A blank priority description hides both the priority text and its icon.
                // getListData turns a missing description into "", so the blank check covers both
                // cases.
                if (!GenericUtility.isStringBlank(((R5EVENTS) vScreenRenderer.getModel()).EVT_PRIORITY_DESC))
                {
                    String vJbpr = GenericUtility.getCodeColor("JBPR", ((R5EVENTS) vScreenRenderer.getModel()).EVT_PRIORITY);
                    if (!GenericUtility.isStringBlank(vJbpr))
                    {
                        String vColorValue = ScreenRenderColorPaletteUtility.getColorValue(vJbpr, "6");
                        vEVT_PRIORITY_ICON.setBackgroundColor(Color.parseColor(vColorValue));
                    }
                }
                else
                {
                    vEVT_PRIORITY_DESC.setVisibility(View.GONE);
                    vEVT_PRIORITY_ICON.setVisibility(View.GONE);
                }

                int vSelectedTextColor, vTextColor, vDescTextColor;

                // getView's position is the adapter index, which equals the grid row index the
                // click handler stored (click position minus one). This way the opened row, or the
                // row restored in ShowWOList, is drawn highlighted.
                if (pPosition == ((listview_custom) parent).getList_sel_indx())
                {
                    vView.setSelected(true);
                    vView.setPressed(true);
                    vView.setBackgroundColor(ContextCompat.getColor(WorkOrderListViewActivity.this, R.color.listViewCellHilited));
                    vSelectedTextColor = ContextCompat.getColor(WorkOrderListViewActivity.this, R.color.listViewTextSelected);
                    vEVT_DESC.setTextColor(vSelectedTextColor);
                    vEVT_OBJECT.setTextColor(vSelectedTextColor);
                    vEVT_STATUS_DESC.setTextColor(vSelectedTextColor);
                    vEVT_PRIORITY_DESC.setTextColor(vSelectedTextColor);
                    vEVT_JOBTYPE_DESC.setTextColor(vSelectedTextColor);
                    vEVT_TARGET.setTextColor(vSelectedTextColor);
                }
                else
                {
                    // Unselected rows get a white background, the description in its own colour
                    // and every other field in the standard list text colour. Setting every field
                    // in both branches keeps recycled views from carrying over the highlight
                    // colours.
                    vView.setBackgroundColor(ContextCompat.getColor(WorkOrderListViewActivity.this, R.color.white));
                    vTextColor = ContextCompat.getColor(WorkOrderListViewActivity.this, R.color.listViewText);
                    vDescTextColor = ContextCompat.getColor(WorkOrderListViewActivity.this, R.color.inforBlue4);
                    vEVT_DESC.setTextColor(vDescTextColor);
                    vEVT_OBJECT.setTextColor(vTextColor);
                    vEVT_STATUS_DESC.setTextColor(vTextColor);
                    vEVT_PRIORITY_DESC.setTextColor(vTextColor);
                    vEVT_JOBTYPE_DESC.setTextColor(vTextColor);
                    vEVT_TARGET.setTextColor(vTextColor);
                }

                return vView;
            }
        };

        mWoPulltoRefreshList.setAdapter(adapter);
    }

    /**
     * Returns a colour resource id, not a resolved colour. "R" and "Q" each have their own
     * resource, and any other value falls to black.
     */
    private int getStatusIconColor(String pRStatus)
    {
        int vColor;
        if (GenericUtility.isStringEqual(pRStatus, "R"))
        {
            vColor = R.color.panel_icon_color;
        }
        else if (GenericUtility.isStringEqual(pRStatus, "Q"))
        {
            vColor = R.color.inforBlue1;
        }
        else
        {
            vColor = R.color.black;
        }
        return vColor;
    }

    /**
     * Converts each grid row into an R5EVENTS model for the adapter. EVT_DESC combines code and
     * description, so code "1001" with description "Pump" becomes "1001 - Pump". The priority
     * description is looked up from the priority code in the "JBPR" code table, with a null result
     * stored as "".
     */
    private ArrayList<RecordData> getListData(GridData pGridData)
    {
        ArrayList<RecordData> vListData = new ArrayList<>(pGridData.fieldValues.size());
        for (int i = 0; i < pGridData.fieldValues.size(); i++)
        {
            R5EVENTS vWo = new R5EVENTS();
            vWo.EVT_OBJECT = pGridData.getFieldAsString("EVT_OBJECT", i);
            vWo.EVT_DESC = pGridData.getFieldAsString("EVT_CODE", i) + " - " + pGridData.getFieldAsString("EVT_DESC", i);
            vWo.EVT_STATUS_DESC = pGridData.getFieldAsString("EVT_STATUS_DESC", i);
            vWo.EVT_PRIORITY = pGridData.getFieldAsString("EVT_PRIORITY", i);
            String EVT_PRIORITY_DESC_Str = GenericUtility.getUCodeDesc("JBPR", pGridData.getFieldAsString("EVT_PRIORITY", i));
            if (EVT_PRIORITY_DESC_Str == null)
            {
                EVT_PRIORITY_DESC_Str = "";
            }
            vWo.EVT_PRIORITY_DESC = EVT_PRIORITY_DESC_Str;
            vWo.EVT_JOBTYPE_DESC = pGridData.getFieldAsString("EVT_JOBTYPE_DESC", i);
            vWo.EVT_TARGET = pGridData.getFieldAsDate("EVT_TARGET", i);
            vWo.EVT_RSTATUS = pGridData.getFieldAsString("EVT_RSTATUS", i);
            vListData.add(vWo);
        }
        return vListData;
    }

    /**
     * Every touch or key on this screen reports activity to the application through touch(), as do
     * menu selections in onOptionsItemSelected.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        getApp().touch();
    }

    /**
     * Reloads from record position 1 each time the screen becomes visible, including the first
     * start and returns from the detail or add screens. ShowWOList then restores the selection
     * from the session's work order.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        refreshList();
    }

    /**
     * Back is always consumed here and routed to exitByBackKey, so the base class never handles it
     * directly. All other keys go to super.
     */
    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent)
    {
        boolean z;
        if (pKeyCode == KeyEvent.KEYCODE_BACK)
        {
            exitByBackKey();
            z = true;
        }
        else
        {
            z = super.onKeyDown(pKeyCode, pEvent);
        }
        return z;
    }

    /**
     * With unsaved changes, Back sets bHomeClicked before asking, so a Yes answer follows the
     * bHomeClicked branch of onDialogYESClick and opens the drawer instead of finishing. Without
     * changes the activity finishes.
     */
    private void exitByBackKey()
    {
        if (Utility.getSession().isRecordChanged)
        {
            bHomeClicked = true;
            showAlertDialogForRecordChange();
        }
        else
        {
            finish();
        }
    }

    /**
     * Clears the global work order flags and the session's current work order, so later screens do
     * not inherit this screen's edit or menu state.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Flags.WO_EDIT = false;
        Flags.WO_ENAB_MENU = false;
        Utility.getSession().setR5Events(null);
    }

    /**
     * Keeps the menu for setSortIcon and sets up the search action view before the sort icon is
     * chosen from the saved preference.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu pMenu)
    {
        super.onCreateOptionsMenu(pMenu);
        getMenuInflater().inflate(R.menu.wo_options, pMenu);

        mSearchItem = pMenu.findItem(R.id.menu_search);
        mSearchItem.setTitle(GenericUtility.getString("Search"));
        setSearchtext(mSearchItem);
        this.pMenu = pMenu;
        setSortIcon();
        return true;
    }

    /**
     * The home button goes through the unsaved-changes dialog only when changes exist; otherwise
     * it falls through to super. Sort opens a popup and add starts the edit screen after a
     * permission check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem)
    {
        getApp().touch();

        int vItemId = pItem.getItemId();

        if (vItemId == android.R.id.home)
        {
            if (Utility.getSession().isRecordChanged)
            {
                bHomeClicked = true;
                showAlertDialogForRecordChange();
                return true;
            }
        }
        else if (vItemId == R.id.wo_sort)
        {
            bSortOrderClicked = true;
            View menuView = findViewById(R.id.wo_sort);
            int[] location = new int[2];
            menuView.getLocationOnScreen(location);
            int locationX = location[0];
            int locationY = location[1];
            ArrayList<String> vOrderByList = new ArrayList<>();
            String vWorkOrderOption = GenericUtility.getString("Work Order");
            String vEquipmentOption = GenericUtility.getString("Equipment");
            // Entry 0 is a header row. The others use "label:#:direction:#:column", for example
            // "Work Order:#:ASC:#:EVT_CODE", which SortOrderAdapter splits on ":#:".
            vOrderByList.add("Sort By");
            vOrderByList.add(String.format("%s:#:%s:#:%s", vWorkOrderOption, "ASC", "EVT_CODE"));
            vOrderByList.add(String.format("%s:#:%s:#:%s", vWorkOrderOption, "DESC", "EVT_CODE"));
            vOrderByList.add(String.format("%s:#:%s:#:%s", vEquipmentOption, "ASC", "EVT_OBJECT"));
            vOrderByList.add(String.format("%s:#:%s:#:%s", vEquipmentOption, "DESC", "EVT_OBJECT"));
            mOrderByPopupWindow = OrderByPopupWindow(vOrderByList);
            // The popup is anchored to the top of the content frame, at the sort item's screen x
            // and at its screen y plus the action bar height.
            mOrderByPopupWindow.showAtLocation((View) findViewById(R.id.content_frame), Gravity.TOP, locationX, getActionBarHeight() + locationY);
            invalidateOptionsMenu();
            return true;
        }
        else if (vItemId == R.id.wo_add)
        {
            // WO_EDIT false marks the next edit screen as creating a new record. When the
            // permission controller refuses, canInsert fills vErrorMessage, which is shown in an
            // OK dialog, and the selection returns false.
            Flags.WO_EDIT = false;
            Intent vIntent = new Intent(this, EAMBaseDialogActivity.class);
            /*
            Check Whether User can create Work order Record or not.
             */
            StringBuilder vErrorMessage = new StringBuilder();
            R5EVENTS vWOObject = (R5EVENTS) vIntent.getSerializableExtra("R5EVENTS");
            PermissionsController vPermissionController = new WorkOrderPermissionController(vWOObject);
            Boolean vCanInsert = vPermissionController.canInsert(FunctionType.WORKORDER, vErrorMessage);
            if (!vCanInsert)
            {
                DialogUtility.showAlertDialog(mRootActivity, vErrorMessage.toString(), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
                return false;
            }
            // FRAGMENT_TAG tells the dialog activity which fragment to host for the new record.
            vIntent.putExtra("FRAGMENT_TAG", "WorkOrderEditViewFragment");
            startActivity(vIntent);
            return true;
        }
        return super.onOptionsItemSelected(pItem);
    }

    /**
     * Any exception, including the NullPointerException raised when getActionBar returns null,
     * falls back to 40 dp converted to pixels.
     */
    private int getActionBarHeight()
    {
        int actionBarHeight;
        try
        {
            ActionBar ab = getActionBar();
            actionBarHeight = ab.getHeight();
        }
        catch (Exception e)
        {

            actionBarHeight = (int) GenericUtility.convertDpToPixel(40, this);
            e.printStackTrace();
        }
        return actionBarHeight;
    }

    /**
     * Acts only while changes are unsaved: it stores the fragment and asks for confirmation.
     * onDialogYESClick clears isRecordChanged before its fallback call, so that call changes
     * nothing on screen.
     */
    private void showFragment(Fragment pFragment)
    {
        if (Utility.getSession().isRecordChanged)
        {
            mSelectedfrgmt = (EAMBaseFragment) pFragment;
            showAlertDialogForRecordChange();
        }
    }

    /**
     * Linear search of the loaded rows by EVT_CODE that returns the grid row index, or -1 when the
     * code is absent or no grid data exists. With codes A, B, C, a search for "B" returns 1, while
     * "D" ends the loop at 3, which is then replaced by -1.
     */
    private Integer getWOListIndxwNum(String pWONum)
    {
        Integer vWoIndx = 0;
        Boolean bWoFound = false;
        if (mWoPulltoRefreshList.getGridData() != null)
        {
            for (int i = 0; i < mWoPulltoRefreshList.getGridData().fieldValues.size(); i++)
            {
                if (mWoPulltoRefreshList.getGridData().getFieldAsString("EVT_CODE", i).equals(pWONum))
                {
                    bWoFound = true;
                    break;
                }
                vWoIndx = vWoIndx + 1;
            }
            if (!bWoFound)
            {
                vWoIndx = -1;
            }
        }
        else
        {
            vWoIndx = -1;
        }
        return vWoIndx;
    }

    /**
     * Builds the search action view. The secondary layout ll2 shows only on tablets, and the scan
     * button is wired only when a camera exists.
     */
    private void setSearchtext(MenuItem pSearchItem)
    {
        LinearLayout vLinearLayout1 = (LinearLayout) pSearchItem.getActionView();
        LinearLayout vLinearLayout2 = (LinearLayout) vLinearLayout1.findViewById(R.id.ll2);
        if (!GenericUtility.isTablet(this))
        {
            vLinearLayout2.setVisibility(View.GONE);
        }
        final EditText vEditText = (EditText) vLinearLayout1.findViewById(R.id.etSearch);
        String vHint = GenericUtility.getString("Search Work Orders");
        vEditText.setHint(vHint);
        final ImageButton vIbScan = (ImageButton) vLinearLayout1.findViewById(R.id.ibScan);

        vEditText.setOnKeyListener(new View.OnKeyListener()
        {
            // Any key-down while changes are unsaved opens the dialog and is consumed, which
            // blocks typing as well as Enter. Enter with new non-blank text filters, blank text
            // clears the filter, and both reload. Text equal to the current filter only hides the
            // keyboard.
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event, handle the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    if (Utility.getSession().isRecordChanged)
                    {
                        showAlertDialogForRecordChange();
                        return true;
                    }

                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:

                            if (Utility.getSession().isRecordChanged)
                            {
                                showAlertDialogForRecordChange();
                                return true;
                            }

                            String query = null;
                            if (vEditText.getText() != null)
                            {
                                query = vEditText.getText().toString();
                            }

                            if (!GenericUtility.isStringBlank(query) && !(query.equals(mSearchTxt)))
                            {
                                mSearchTxt = query;
                                clearWOList();
                                GetWOList();
                            }
                            else if (GenericUtility.isStringBlank(query))
                            {
                                mSearchTxt = null;
                                clearWOList();
                                GetWOList();
                                vEditText.setText("");
                            }
                            vEditText.clearFocus();
                            InputMethodManager vIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            vIMM.hideSoftInputFromWindow(vEditText.getWindowToken(), 0);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Expanding focuses the field and forces the keyboard. Collapsing drops the filter and
        // reloads from position 1. bSearchClicked stays true while changes are unsaved, so a
        // pending dialog's Yes answer still takes the search branch and finishes the activity.
        pSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem pItem)
            {
                LinearLayout vLinearLayout = (LinearLayout) pItem.getActionView();
                if (bSearchItemCollapsed)
                {
                    bSearchItemCollapsed = false;
                    bSearchClicked = true;
                    EditText vEditText = (EditText) vLinearLayout.findViewById(R.id.etSearch);
                    vEditText.requestFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem pItem)
            {
                mSearchTxt = null;
                clearWOList();
                if (!Utility.getSession().isRecordChanged)
                {
                    bSearchClicked = false;
                }
                bSearchItemCollapsed = true;
                Variables.REC_POS_WO_EQUIP = 1;

                GetWOList();
                vEditText.clearFocus();
                vEditText.setText("");
                hideKeyboard();
                return true;
            }
        });

        // The scanner is started with this activity registered as its delegate, so the scanned
        // value comes back through notifyScannerInput. CLEAR_TOP reuses an existing scanner
        // activity in the task.
        if (Flags.ISCAMERAEXISTS)
        {
            vIbScan.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (Utility.getSession().isRecordChanged)
                    {
                        showAlertDialogForRecordChange();
                        return;
                    }
                    hideKeyboard();
                    ScannerActivity.mDelegate = WorkOrderListViewActivity.this;
                    Intent vIntent = new Intent(WorkOrderListViewActivity.this, ScannerActivity.class);
                    vIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(vIntent);
                }
            });
        }
        else
        {
            vIbScan.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before the options menu has been created, because the search field lives in the
     * search item's action view.
     */
    private void hideKeyboard()
    {
        if (mSearchItem != null)
        {
            LinearLayout ll = (LinearLayout) mSearchItem.getActionView();
            EditText editText = (EditText) ll.findViewById(R.id.etSearch);
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Only the first scanned value is used. It is shown in the search field, and the list reloads
     * only when the value is non-blank and differs from the current filter. An empty result array
     * is ignored.
     */
    @Override
    public void notifyScannerInput(String pCntrName, String[] pRetVal)
    {
        if (pRetVal.length > 0)
        {
            String vRetrievedVal = pRetVal[0];
            LinearLayout ll = (LinearLayout) mSearchItem.getActionView();
            EditText editText = (EditText) ll.findViewById(R.id.etSearch);
            editText.setText(vRetrievedVal);

            if (!GenericUtility.isStringBlank(vRetrievedVal) && !(vRetrievedVal.equals(mSearchTxt)))
            {
                mSearchTxt = vRetrievedVal;
                clearWOList();
                GetWOList();
            }
        }
    }

    /**
     * Yes continues the recorded action through onDialogYESClick, and No discards it through
     * onDialogNOClick. All texts go through GenericUtility.getString.
     */
    private void showAlertDialogForRecordChange()
    {
        String vMessage = GenericUtility.getString(
                "Record has been changed. Select Yes to continue and the changes will be lost. Select No to stay on the screen.");
        String vTitle = GenericUtility.getString("EAM Mobile");
        String vYes = GenericUtility.getString("Yes");
        String vNo = GenericUtility.getString("No");

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        AlertDialog vAd = adb.create();
        vAd.setMessage(vMessage);
        vAd.setTitle(vTitle);
        vAd.setIcon(android.R.drawable.ic_dialog_alert);
        vAd.setButton(AlertDialog.BUTTON_POSITIVE, vYes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                onDialogYESClick();
            }
        });
        vAd.setButton(AlertDialog.BUTTON_NEGATIVE, vNo, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                onDialogNOClick();
            }
        });
        vAd.show();
    }

    /**
     * Clears the unsaved-changes flag before resuming, so the resumed action does not reopen the
     * dialog. Only the first set flag in the order map, search, home, sort is acted on, and
     * afterwards all four are reset.
     */
    private void onDialogYESClick()
    {
        Utility.getSession().setisRecordChanged(false);

        if (bMapClicked)
        {
            bMapClicked = false;
        }
        else if (bSearchClicked)
        {
            finish();
        }
        else if (bHomeClicked)
        {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
        else if (bSortOrderClicked)
        {
            // A new listener instance is created only to reach orderBySortColumn. As an inner
            // class it writes this activity's preference, dismisses its popup and reloads its
            // list.
            OrderByOnItemClickListener vOrderByOnItemClickListener = new OrderByOnItemClickListener();
            vOrderByOnItemClickListener.orderBySortColumn(mSortByOption);
            mSortByOption = null;
        }
        else
        {
            showFragment(mSelectedfrgmt);
        }
        bHomeClicked = false;
        bMapClicked = false;
        bSearchClicked = false;
        bSortOrderClicked = false;
    }


    /**
     * Drops the recorded action and any pending sort choice, so the screen stays as it was.
     */
    private void onDialogNOClick()
    {
        bHomeClicked = false;
        bMapClicked = false;
        bSearchClicked = false;
        bSortOrderClicked = false;
        mSortByOption = null;
    }

    /**
     * Builds the sort popup as a ListView in a focusable PopupWindow. The width is 250 dp
     * converted to pixels, so a display with density 2.0 gets 500 px, and the height wraps its
     * rows.
     */
    private PopupWindow OrderByPopupWindow(ArrayList<String> pOrderByOptions)
    {
        // initialize a pop up window type
        PopupWindow vOrderByPopupWindow = new PopupWindow(this);

        ListView vOrderByListView = new ListView(this);
        vOrderByListView.setAdapter(SortOrderAdapter(pOrderByOptions, this));
        vOrderByListView.setOnItemClickListener(new OrderByOnItemClickListener());
        vOrderByPopupWindow.setFocusable(true);
        int width = 250;
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getApplicationContext().getResources()
                .getDisplayMetrics());
        vOrderByPopupWindow.setWidth(width);
        vOrderByPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        vOrderByPopupWindow.setContentView(vOrderByListView);
        return vOrderByPopupWindow;
    }

    /**
     * Handles taps in the sort popup. The header row is recognised by its visible title, so only
     * option rows, whose title is GONE, take effect. The option's tag is stored in mSortByOption
     * so that the dialog's Yes answer can apply it later.
     */
    public class OrderByOnItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3)
        {
            TextView vPageTitleView = (TextView) v.findViewById(R.id.tvPageTitle);
            if (vPageTitleView.getVisibility() == View.GONE)
            {
                TextView vTxtSortBy = (TextView) v.findViewById(R.id.txtSortBy);
                mSortByOption = vTxtSortBy.getTag().toString();
                if (Utility.getSession().isRecordChanged)
                {
                    showAlertDialogForRecordChange();
                }
                else
                {
                    orderBySortColumn(mSortByOption);
                }
            }
        }

        /**
         * Saves the choice under WORKORDERSORTBY. apply() updates the in-memory preferences at
         * once, so setSortIcon and the adapter read the new value right away. It then dismisses
         * the popup and reloads the list from position 1.
         */
        private void orderBySortColumn(String vSelectedSortOrder)
        {
            SharedPreferences vPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor vEdit = vPreferences.edit();
            vEdit.putString("WORKORDERSORTBY", vSelectedSortOrder);
            vEdit.apply();
            WorkOrderListViewActivity.this.setSortIcon();
            mOrderByPopupWindow.dismiss();
            refreshList();
        }
    }

    /**
     * The default "0" contains no "DESC", so the ascending icon shows until a descending option is
     * saved, for example "DESC:#:EVT_OBJECT".
     */
    private void setSortIcon()
    {
        MenuItem vItem = pMenu.findItem(R.id.wo_sort);
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("WORKORDERSORTBY", "0").contains("DESC"))
        {
            vItem.setIcon(R.drawable.ic_sort_desc);
        }
        else
        {
            vItem.setIcon(R.drawable.ic_sort_asc);
        }
    }

    /**
     * Inflates a fresh row for every call and ignores convertView, as the suppressed ViewHolder
     * lint notes. Position 0 is drawn as the "Sort By" header, and every other row is an option.
     */
    @SuppressLint("ViewHolder")
    private ArrayAdapter<String> SortOrderAdapter(ArrayList<String> pOrderByOptions, final Activity pContext)
    {
        final Activity context = pContext;
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, pOrderByOptions)
        {
            @Override
            @SuppressLint("InflateParams")
            @NonNull
            public View getView(final int position, View convertView, @NonNull ViewGroup parent)
            {
                LayoutInflater vInflater = context.getLayoutInflater();
                final View vRowView = vInflater.inflate(R.layout.order_by_list_item, null, true);
                final ImageView vSelIconImageView = (ImageView) vRowView.findViewById(R.id.imgSortSelectedIcon);
                final TextView vSortByColumnTextView = (TextView) vRowView.findViewById(R.id.txtSortBy);
                final ImageView vSortIconImageView = (ImageView) vRowView.findViewById(R.id.imgSortIcon);
                TextView vPageTitleView = (TextView) vRowView.findViewById(R.id.tvPageTitle);
                LinearLayout vLinearLayout = (LinearLayout) vRowView.findViewById(R.id.llOrderByListItem);
                if (position == 0)
                {
                    vLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.eamheader_background));
                    vPageTitleView.setText(GenericUtility.getString("Sort By"));
                    vPageTitleView.setTextSize(18);
                    vPageTitleView.setPadding(10, 10, 10, 10);
                    vPageTitleView.setVisibility(View.VISIBLE);
                    vSortByColumnTextView.setVisibility(View.GONE);
                    vSortIconImageView.setVisibility(View.GONE);
                    vSelIconImageView.setVisibility(View.GONE);
                }
                else
                {
                    vLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    vPageTitleView.setVisibility(View.GONE);
                    String vItem = getItem(position);
                    String[] vItemArr;
                    if (vItem != null)
                    {
                        // For an option "Equipment:#:DESC:#:EVT_OBJECT", the split gives label
                        // "Equipment" and tag "DESC:#:EVT_OBJECT". The tag format matches what
                        // orderBySortColumn saves, so the check icon marks the saved option.
                        vItemArr = vItem.split(":#:");
                    }
                    else
                    {
                        vItemArr = new String[0];
                    }
                    String vText = vItemArr[0];
                    String vId = String.format("%s:#:%s", vItemArr[1], vItemArr[2]);

                    vRowView.setBackgroundColor(Color.WHITE);
                    vSortByColumnTextView.setText(vText);
                    vSortByColumnTextView.setTextSize(18);
                    vSortByColumnTextView.setPadding(10, 10, 10, 10);
                    vSortByColumnTextView.setTag(vId);
                    vSortByColumnTextView.setTextColor(Color.BLACK);
                    if (GenericUtility.isStringEqual("ASC", vItemArr[1]))
                    {
                        vSortIconImageView.setImageResource(R.drawable.ic_sort_asc);
                    }
                    else
                    {
                        vSortIconImageView.setImageResource(R.drawable.ic_sort_desc);
                    }

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String sortBy = preferences.getString("WORKORDERSORTBY", "0");
                    if (sortBy.equals(vId))
                    {
                        vSelIconImageView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        vSelIconImageView.setVisibility(View.GONE);
                    }
                }
                return vRowView;
            }
        };
    }

    /**
     * Creates a new controller with this activity as observer, then clears the list and requests
     * it again from record position 1 with the current search text. Later load-more and default
     * requests use this newest controller.
     */
    private void refreshList()
    {
        mDataController = new WODataController();
        mDataController.observer = this;
        clearWOList();
        Variables.REC_POS_WO_EQUIP = 1;
        ((WODataController) mDataController).refreshWOList(mSearchTxt, "");
    }

    /**
     * Hides load-more, clears the selection, resets the shared record position to 1 and empties
     * the list's data if present. The redraw shows an empty list until the next page arrives.
     */
    private void clearWOList()
    {
        mWoPulltoRefreshList.setBtnVisibility(false);
        mWoPulltoRefreshList.setList_sel_indx(-1);
        Variables.REC_POS_WO_EQUIP = 1;
        if (mWoPulltoRefreshList.getList() != null)
        {
            mWoPulltoRefreshList.getList().clear();
        }
        mWoPulltoRefreshList.refreshList();
    }

    /**
     * Called when the activity handles a configuration change itself rather than being recreated,
     * so the list padding is recomputed for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setScreenSize();
    }

    /**
     * Sets the list padding by device kind and orientation. Tablets use side values of 100 in
     * portrait or 200 in landscape with a top value of 1, phones use 10 and 2, and the bottom
     * padding stays 0.
     */
    private void setScreenSize()
    {
        int vDisplay_mode = getResources().getConfiguration().orientation;
        int vSideMargin, vTopMargin;

        if (!Flags.ISPHONEAPP)
        {
            if (vDisplay_mode == Configuration.ORIENTATION_PORTRAIT)
            {
                vSideMargin = ScreenRenderUtility.convertToDp(this, 100);
            }
            else
            {
                vSideMargin = ScreenRenderUtility.convertToDp(this, 200);
            }
            vTopMargin = ScreenRenderUtility.convertToDp(this, 1);
        }
        else
        {
            vSideMargin = ScreenRenderUtility.convertToDp(this, 10);
            vTopMargin = ScreenRenderUtility.convertToDp(this, 2);
        }

        ((LinearLayout) findViewById(R.id.llWOlist)).setPadding(vSideMargin, vTopMargin, vSideMargin, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Stores the page as the list's grid data, then either replaces the adapter or appends to it
     * according to bIsLoadMoreCalled, and shows load-more only when the page reports more data.
     * The first call after onCreate stops there. Later calls restore the selection.
     */
    private void ShowWOList(GridData pGridData)
    {
        Adapter vAdapter = mWoPulltoRefreshList.getAdapter();
        mWoPulltoRefreshList.setGridData(pGridData);
        if (!bIsLoadMoreCalled)
        {
            setListViewAdapter(pGridData);
        }
        else
        {
            ((ListViewCustomAdapter) vAdapter).appendData(getListData(pGridData));
            mWoPulltoRefreshList.refreshList();
        }
        mWoPulltoRefreshList.setBtnVisibility(pGridData.moreData);
        if (bgetWODef)
        {
            bgetWODef = false;
        }
        else
        {
            // The session record may be null, since onDestroy sets it to null.
            // Codes containing "Auto" are skipped, so no lookup is made for them.
            String vWoNum = Utility.getSession().getR5Events() != null ? Utility.getSession().getR5Events().EVT_CODE : null;
            if (!GenericUtility.isStringBlank(vWoNum) && !vWoNum.contains("Auto"))
            {
                // A code not among the loaded rows sets the selection to -1 and requests the
                // default work order from the controller.
                Integer ListIndex = getWOListIndxwNum(vWoNum);
                mWoPulltoRefreshList.setList_sel_indx(ListIndex);
                if (ListIndex == -1)
                {
                    getWorkOrderDef();
                }
            }
            // A restored selection re-enables the work order menu flag.
            if (mWoPulltoRefreshList.getList_sel_indx() != -1)
            {
                Flags.WO_ENAB_MENU = true;
            }
            mWoPulltoRefreshList.refreshList();
            mWoPulltoRefreshList.invalidate();
            // Only full loads scroll to the selected row. After an append the list stays where it
            // was and the load-more flag is cleared for the next request.
            if (!bIsLoadMoreCalled)
            {
                if (mWoPulltoRefreshList.getList_sel_indx() != -1)
                {
                    mWoPulltoRefreshList.setSelection(mWoPulltoRefreshList.getList_sel_indx());
                }
            }
            else
            {
                bIsLoadMoreCalled = false;
            }
            mWoPulltoRefreshList.onRefreshComplete();
        }
    }

    /**
     * Used by ShowWOList when the session's work order is not among the loaded rows. It asks the
     * current controller for the default work order.
     */
    private void getWorkOrderDef()
    {
        ((WODataController) mDataController).getWorkOrderDefault();
    }
}
