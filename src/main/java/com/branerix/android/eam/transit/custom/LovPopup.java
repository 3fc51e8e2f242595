/*
 * Shows a popup list of values for one LOV, loaded through a LovGridWebService built around this
 * popup and its LOVData. Choosing a row or pressing Clear reports values to the delegate's
 * notifyValueChange, keyed by lovData.lovName, and then dismisses the popup. For smart LOVs, Show
 * first runs ConnectionValidator in the background to probe the session server, sets
 * lovData.connectionMode, and only then loads rows. ShowLOVList fills the list; when a smart,
 * connected request returns no rows, it switches to disconnected mode and repeats the request. The
 * shared state is lovSearchVal (the last submitted query), mIsServerReachable and
 * lovData.connectionMode. Manual LOVs wait for a query unless they have a non-blank first default
 * value.
 */
package com.branerix.android.eam.transit.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.WSUtils;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.ScannerActivity;
import com.branerix.android.eam.transit.adapter.LOVListAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Popup to present a list of options for the given LOV data
 */
@SuppressLint("ViewConstructor")
public class LovPopup extends EAMBasePopup implements ScannerInputHandler {

    /**
     * LOV settings; this class changes its connectionMode and search field index, and each
     * LovGridWebService is built from it.
     */
    private LOVData lovData;
    /**
     * Replaced with a new instance after each connectionMode change, both in the ShowLOVList
     * fallback and in ConnectionValidator.onPostExecute.
     */
    private LovGridWebService lovGrdWebService;
    /**
     * Last submitted query. Submitting the same text again is ignored. The close listener and the
     * search-field picker reset it to "", so the same text can then be submitted again. The
     * load-more button and the smart fallback reuse it.
     */
    private String lovSearchVal = "";
    private RecordViewInputHandler mDelegate = null;

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = null;
    /**
     * Set only by ConnectionValidator. Lets a later query switch a smart LOV back to ConnectedMode
     * after ShowLOVList has fallen back to DisconnectedMode.
     */
    private Boolean mIsServerReachable = false;

    public LovPopup(Context context, RecordViewInputHandler delegate, String lovName, LOVData lovDt) {
        super(context, R.layout.lov_item_list);

        Button vClear = (Button) getContentView().findViewById(R.id.ibClearLOV);
        vClear.setText(GenericUtility.getString("Clear"));

        mDelegate = delegate;
        lovData = lovDt;

        lovGrdWebService = new LovGridWebService(this, lovData);
        SetLOVEvent();

        // Non-null localLOVData hides the whole toolbar, so no search listeners are set up for
        // local dropdowns.
        if (lovData.localLOVData == null) {
            setupSearchView();
        } else {
            //hiding search view in case of local dropdown
            LinearLayout vlltoolbar = (LinearLayout) getContentView().findViewById(R.id.llToolBar);
            vlltoolbar.setVisibility(View.GONE);
        }

        // Manual LOVs open with the "Please enter value to search." prompt visible.
        ShowEnterValText(lovData.lovIsManual);

        setAnimationStyle(R.style.LovAnimation);
        // PopupWindow needs a background drawable for outside taps to dismiss it, so an empty one
        // is set before setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        // Every touch inside the popup reports activity to the app. Returning false lets the touch
        // continue to the popup's normal handling.
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Utility.currentActivity.getApp().touch();
                return false;
            }
        });

        setSearchFields(context);

        SearchView svSearch = (SearchView) getContentView().findViewById(R.id.svSearch);
        // Finds the SearchView's internal text field by its platform resource name so its text
        // size can be set to 15sp.
        int id = svSearch.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) svSearch.findViewById(id);
        textView.setTextSize(15);

        // Re-applies the size on every global layout pass, not just once.
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                resizeLayout();
            }
        };
        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    private void resizeLayout() {
        // Non-phone builds fill the parent in both directions. Phone builds get a width of 500dp
        // converted to pixels (1000 px at a density of 2.0) and keep their height.
        if (!Flags.ISPHONEAPP) {
            setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            int vWidth = 500;

            vWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vWidth, mContext.getResources().getDisplayMetrics());
            setWidth(vWidth);
        }
    }

    private void setSearchFields(Context context) {
        // Only for LOVs searched by field: a label shows the current field, and tapping it swaps
        // the result list for a list of field names. Picking a name stores its index in lovData,
        // restores the results and clears lovSearchVal.
        if (lovData.lovSearchByField) {
            // Precondition: lovDefaultSearchFieldIndex must be a valid index into
            // getLovSearchFields().
            final String vDefaultSearchKeyField = lovData.getLovSearchFields().get(lovData.lovDefaultSearchFieldIndex);
            final TextView vSearchKeyField = (TextView) getContentView().findViewById(R.id.tvSearchKeyField);
            final ListView vSearchKeyFields = (ListView) getContentView().findViewById(R.id.lvSearchKeyFields);
            final TextView txtplsEnterVal = (TextView) getContentView().findViewById(R.id.tvPlsEnterVal);
            final listview_custom vlvlovlist = (listview_custom) getContentView().findViewById(R.id.lvlovlist);
            // Computed once at construction: the prompt applies only to manual LOVs whose first
            // default value is blank.
            final Boolean vIsTxtPleaseEnterValue = lovData.lovIsManual && GenericUtility.isStringBlank(lovData.lovDefaultValuesList[0]);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.lov_key_field_item_list, lovData.getLovSearchFields());
            vSearchKeyFields.setAdapter(dataAdapter);
            vSearchKeyFields.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    String vSelectedItem = parent.getItemAtPosition(position).toString();
                    vSearchKeyField.setText(vSelectedItem);
                    // Looks up the index by text, so if two fields share a name the first one's
                    // index is stored.
                    lovData.setSearchFieldIndex(lovData.getLovSearchFields().indexOf(vSelectedItem));
                    vSearchKeyFields.setVisibility(View.GONE);
                    vlvlovlist.setVisibility(View.VISIBLE);
                    if (vIsTxtPleaseEnterValue)
                        txtplsEnterVal.setVisibility(View.VISIBLE);
                    // The prompt is hidden again whenever the list already holds rows.
                    if (vlvlovlist.getList() != null && vlvlovlist.getList().size() > 0) {
                        txtplsEnterVal.setVisibility(View.GONE);
                    }
                    lovSearchVal = "";
                }
            });
            vSearchKeyField.setVisibility(View.VISIBLE);
            vSearchKeyField.setText(vDefaultSearchKeyField);
            vSearchKeyField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // INVISIBLE rather than GONE, so the result list keeps its layout space while
                    // the field names are shown.
                    vlvlovlist.setVisibility(View.INVISIBLE);
                    vSearchKeyFields.setVisibility(View.VISIBLE);
                    if (vIsTxtPleaseEnterValue)
                        txtplsEnterVal.setVisibility(View.GONE);
                }
            });
            // Starts with the default field selected even before the user opens the picker.
            lovData.setSearchFieldIndex(lovData.lovDefaultSearchFieldIndex);
        }
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before super.dismiss(), while the content view still has a window
        // token.
        hidekeyboard();
        super.dismiss();
    }

    private void hidekeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
    }

    public void SetLOVTitle(String title) {
        TextView tvPageTitle = (TextView) getContentView().findViewById(R.id.tvPageTitle);

        // The title view is checked for null before it is set.
        if (tvPageTitle != null) {
            tvPageTitle.setText(title);
        }
    }

    public void SetLOVEvent() {
        final listview_custom lvLOVList = (listview_custom) getContentView().findViewById(R.id.lvlovlist);
        lvLOVList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, final long id) {
                String[] lovVals;
                // Each row item is a String[] of field values and is passed whole to the delegate.
                lovVals = (String[]) parent.getItemAtPosition(position);
                mDelegate.notifyValueChange(lovData.lovName, lovVals);
                dismiss();
            }
        });

        // The load-more button first closes the field picker, then requests with the last
        // submitted query (empty if none).
        lvLOVList.getBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchKeyFieldsListViewInvisible();
                lovGrdWebService.getLOVGridData(lovSearchVal);
            }
        });

        getContentView().findViewById(R.id.ibClearLOV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear always sends 40 empty strings, whatever number of columns the LOV has.
                String[] lovVals = new String[40];

                for (int i = 0; i < lovVals.length; i++) {
                    lovVals[i] = "";
                }

                mDelegate.notifyValueChange(lovData.lovName, lovVals);
                dismiss();
            }
        });

        ImageButton ibScn = (ImageButton) getContentView().findViewById(R.id.btnScan);
        // The scan button is shown only when a camera exists. The static ScannerActivity.mDelegate
        // is pointed at this popup so scanned text returns through notifyScannerInput.
        if (Flags.ISCAMERAEXISTS) {
            ibScn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSearchKeyFieldsListViewInvisible();

                    ScannerActivity.mDelegate = LovPopup.this;
                    Intent i = new Intent(mContext, ScannerActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            });
        } else
            ibScn.setVisibility(View.GONE);

        final ImageButton vCloseBtn = (ImageButton) getContentView().findViewById(R.id.ibClose);
        vCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
    }

    public void ShowLOVList(GridData grdData) {
        listview_custom lvLOVList = (listview_custom) getContentView().findViewById(R.id.lvlovlist);
        List<String[]> LOVItm = grdData.fieldValues;

        // For smart LOVs the connected/disconnected indicator is refreshed on every result, so it
        // reflects a fallback made below.
        if (lovData.isSmart) {
            ImageView vConnectButton = (ImageView) getContentView().findViewById(R.id.ibConnected);
            TextView vConnectTextview = (TextView) getContentView().findViewById(R.id.tvConnected);
            if (lovData.connectionMode == ConnectionMode.DisconnectedMode) {
                vConnectButton.setImageResource(R.drawable.icn_grey_dot);
                vConnectTextview.setText(GenericUtility.getString("Disconnected"));
            } else {
                vConnectButton.setImageResource(R.drawable.icn_green_dot);
                vConnectTextview.setText(GenericUtility.getString("Connected"));
            }
        }

        // Non-empty result: the first page creates the adapter over the list's rows, later pages
        // only refresh it, and moreData controls the load-more button.
        if (LOVItm != null && LOVItm.size() != 0) {
            lvLOVList.setGridData(grdData);
            final ListAdapter adapter = lvLOVList.getAdapter();

            if (adapter == null) {
                ListAdapter adapter1 = new LOVListAdapter(Utility.currentActivity, lvLOVList.getList());
                lvLOVList.setAdapter(adapter1);
            } else {
                lvLOVList.refreshList();
            }
            lvLOVList.setBtnVisibility(grdData.moreData);
        } else if (lovData.isSmart && lovData.connectionMode == ConnectionMode.ConnectedMode) {
            lovData.connectionMode = ConnectionMode.DisconnectedMode;
            lovGrdWebService = new LovGridWebService(this, lovData);

            // Repeats the same request Show would make: the current query if any, or the full list
            // for non-manual LOVs. For manual LOVs it sets only the title when there is no
            // default, or searches the first default value.
            if (!GenericUtility.isStringBlank(lovSearchVal) || !lovData.lovIsManual)
                lovGrdWebService.getLOVGridData(lovSearchVal);
            else if (GenericUtility.isStringBlank(lovData.lovDefaultValuesList[0])) {
                SetLOVTitle(lovData.lovTitle);
            } else if (!GenericUtility.isStringBlank(lovData.lovDefaultValuesList[0])) {
                ShowEnterValText(false);
                lovGrdWebService.getLOVGridData(lovData.lovDefaultValuesList[0]);
            }
        }
    }

    /**
     * Resets the global Variables.REC_POS_LOV to 1, empties the row list in place, hides the
     * load-more button and redraws.
     */
    public void clearLOVList() {
        listview_custom lvLOVList = (listview_custom) getContentView().findViewById(R.id.lvlovlist);
        Variables.REC_POS_LOV = 1;

        // The list is null until the first result arrives.
        if (lvLOVList.getList() != null)
            lvLOVList.getList().clear();

        lvLOVList.setBtnVisibility(false);
        lvLOVList.refreshList();
    }

    /**
     * ConnectionValidator hides this bar when its check ends.
     */
    public ProgressBar getProgressBar() {
        return (ProgressBar) getContentView().findViewById(R.id.progressbar);
    }

    public void Show(View myView) {
        super.Show(myView);

        // Non-smart LOVs load at once. Smart LOVs show progress and defer loading to
        // ConnectionValidator.onPostExecute, which applies the same manual/default rules.
        if (!lovData.isSmart) {
            if (!lovData.lovIsManual)
                lovGrdWebService.getLOVGridData("");
            else if (GenericUtility.isStringBlank(lovData.lovDefaultValuesList[0])) {
                SetLOVTitle(lovData.lovTitle);
            } else if (!GenericUtility.isStringBlank(lovData.lovDefaultValuesList[0])) {
                ShowEnterValText(false);
                lovGrdWebService.getLOVGridData(lovData.lovDefaultValuesList[0]);
            }
        } else {
            getProgressBar().setVisibility(View.VISIBLE);

            new ConnectionValidator().execute();
        }
    }

    /**
     * The list is made visible in both cases; the flag only shows or hides the prompt text.
     */
    private void ShowEnterValText(Boolean Visibility) {
        final listview_custom lvLOVList = (listview_custom) getContentView().findViewById(R.id.lvlovlist);
        final TextView txtplsEnterVal = (TextView) getContentView().findViewById(R.id.tvPlsEnterVal);
        txtplsEnterVal.setText(GenericUtility.getString("Please enter value to search."));

        if (Visibility) {
            txtplsEnterVal.setVisibility(View.VISIBLE);
            lvLOVList.setVisibility(View.VISIBLE);
        } else {
            lvLOVList.setVisibility(View.VISIBLE);
            txtplsEnterVal.setVisibility(View.GONE);
        }
    }

    public void ShowSearchQuery() {
        final SearchView svSearch = (SearchView) getContentView().findViewById(R.id.svSearch);

        // Only manual LOVs get the prompt as a query hint; both kinds start iconified.
        if (lovData.lovIsManual) {
            String hint = GenericUtility.getString("Please enter value to search.");
            svSearch.setQueryHint(hint);
            svSearch.setIconifiedByDefault(true);
        } else {
            svSearch.setIconifiedByDefault(true);
        }
    }

    private void setupSearchView() {
        final SearchView svSearch = (SearchView) getContentView().findViewById(R.id.svSearch);
        // Closing the search restores the starting state: a non-manual LOV reloads unfiltered rows
        // and a manual one shows only its title. Returning false keeps the SearchView's default
        // close behaviour.
        svSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setSearchKeyFieldsListViewInvisible();
                clearLOVList();

                if (!lovData.lovIsManual)
                    lovGrdWebService.getLOVGridData("");
                else
                    SetLOVTitle(lovData.lovTitle);

                svSearch.clearFocus();
                lovSearchVal = "";

                return false;
            }
        });

        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                setSearchKeyFieldsListViewInvisible();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Runs before the equality check. If the field picker was open, its simulated
                // click resets lovSearchVal, so resubmitting the same text after changing fields
                // searches again.
                setSearchKeyFieldsListViewInvisible();
                // Blank or repeated queries make no request, but the keyboard is still hidden.
                if (!GenericUtility.isStringBlank(query) && !query.equals(lovSearchVal)) {
                    ShowEnterValText(false);
                    lovSearchVal = query;
                    clearLOVList();

                    // After a fallback, a new query retries ConnectedMode if the validator found
                    // the server reachable.
                    if (lovData.isSmart && mIsServerReachable) {
                        lovData.connectionMode = ConnectionMode.ConnectedMode;
                    }

                    lovGrdWebService.getLOVGridData(query);
                }
                hidekeyboard();
                return true;
            }
        });

        svSearch.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchKeyFieldsListViewInvisible();
            }
        });
    }

    private void setSearchKeyFieldsListViewInvisible() {
        ListView vSearchKeyFields = (ListView) getContentView().findViewById(R.id.lvSearchKeyFields);
        // If the field picker is open, simulates a click on the current field. This runs the
        // picker's own listener, which closes it, restores the list and clears lovSearchVal.
        if (vSearchKeyFields.getVisibility() == View.VISIBLE) {
            int vSelectedIndex = lovData.getSearchFieldIndex();
            // getView with null arguments builds a new row view just to pass to performItemClick.
            vSearchKeyFields.performItemClick(vSearchKeyFields.getAdapter().getView(lovData.getSearchFieldIndex(), null, null), vSelectedIndex, vSearchKeyFields.getAdapter().getItemId(vSelectedIndex));
        }
    }

    @Override
    public void notifyScannerInput(String cntrName, String[] retVal) {
        // An empty scan result is ignored. Otherwise the first value is placed in the search view
        // and submitted, which runs onQueryTextSubmit.
        if (retVal.length > 0) {
            SearchView svSearch = (SearchView) getContentView().findViewById(R.id.svSearch);
            svSearch.setIconified(false);
            svSearch.setQuery(retVal[0], true);
        }
    }

    /**
     * Probes the session user's server URL off the UI thread. Only an HTTP 200 response counts as
     * reachable; any exception leaves mConnectionSuccess false. onPostExecute then updates the
     * popup on the UI thread.
     */
    public class ConnectionValidator extends AsyncTask<Void, Void, Void> {
        Boolean mConnectionSuccess = false;
        String HTTPSPREFIX = "https://";

        @Override
        protected Void doInBackground(Void... pParams) {

            try {
                String vURLString = GenericUtility.getSessionUser().getServerURL();
                URL vUrl = new URL(vURLString);
                HttpURLConnection vConnection;

                if (vURLString.contains(HTTPSPREFIX)) {
                    WSUtils.getHttpsCertificate(vURLString);
                    vConnection = (HttpsURLConnection) vUrl.openConnection();
                } else {
                    vConnection = (HttpURLConnection) vUrl.openConnection();
                }

                vConnection.connect();

                // Any other status, such as 401 or 500, counts as disconnected.
                mConnectionSuccess = (vConnection.getResponseCode() == 200) ? true : false;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void vResult) {

            // Reveals the smart header, records the result in lovData and mIsServerReachable, and
            // sets the indicator.
            getProgressBar().setVisibility(View.GONE);
            LinearLayout vLinearLayoutSmartHeader = (LinearLayout) getContentView().findViewById(R.id.llSmartHeader);
            vLinearLayoutSmartHeader.setVisibility(View.VISIBLE);

            ImageView vConnectButton;
            TextView vConnectTextview;
            if (mConnectionSuccess) {
                lovData.connectionMode = ConnectionMode.ConnectedMode;
                mIsServerReachable = true;

                vConnectButton = (ImageView) getContentView().findViewById(R.id.ibConnected);
                vConnectButton.setImageResource(R.drawable.icn_green_dot);

                vConnectTextview = (TextView) getContentView().findViewById(R.id.tvConnected);
                vConnectTextview.setText(GenericUtility.getString("Connected"));
            } else {
                mIsServerReachable = false;
                lovData.connectionMode = ConnectionMode.DisconnectedMode;

                vConnectButton = (ImageView) getContentView().findViewById(R.id.ibConnected);
                vConnectButton.setImageResource(R.drawable.icn_grey_dot);

                vConnectTextview = (TextView) getContentView().findViewById(R.id.tvConnected);
                vConnectTextview.setText(GenericUtility.getString("Disconnected"));
            }

            // Rebuilt after connectionMode is set so the new service is created with the mode just
            // chosen.
            lovGrdWebService = new LovGridWebService(LovPopup.this, lovData);

            if (!lovData.lovIsManual)
                lovGrdWebService.getLOVGridData("");
            else if (GenericUtility.isStringBlank(lovData.lovDefaultValuesList[0])) {
                SetLOVTitle(lovData.lovTitle);
            } else if (!GenericUtility.isStringBlank(lovData.lovDefaultValuesList[0])) {
                ShowEnterValText(false);
                lovGrdWebService.getLOVGridData(lovData.lovDefaultValuesList[0]);
            }
        }
    }
}
