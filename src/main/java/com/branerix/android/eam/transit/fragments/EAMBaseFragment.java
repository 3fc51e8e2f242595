/*
 * Base fragment for screens that show a record view: it binds record views to itself, handles
 * their events through mDataController, and forwards notifications to the activity. onStart
 * captures Utility.currentActivity as the activity-side observer and registers a layout listener
 * on the fragmentRoot view. That listener hides the header when the root becomes wide and short.
 * Record-view events (value changes, LOV and picker clicks, errors) are answered by asking
 * mDataController for data and pushing it back into mRecordView. EAMBaseActivityNotify only
 * reaches an activity after onStart has run, because that is where mObserver is set.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.model.CustomField;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.custom.RecordView;
import com.branerix.android.eam.transit.custom.notificationControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EAMBaseFragment extends Fragment implements DialogUtility.RecordChangeAlertDialogListener {

    /**
     * Must be assigned before refreshRecordView, the field-change handler or the LOV and picker
     * handlers run, because they use it without a null check.
     */
    public EAMBaseController mDataController = null;
    /**
     * Holds whichever record view was passed to the most recent render call; each render call
     * replaces it.
     */
    protected RecordView mRecordView = null;
    /**
     * Kept in a field so onStop can remove the same listener instance that onStart registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    /**
     * Activity captured in onStart; it is the target of EAMBaseActivityNotify, so it stays null
     * until the fragment has started.
     */
    private Object mObserver = null;
    /**
     * Set to this by showRecordChangeAlertDialog; the dialog buttons call through it.
     */
    private DialogUtility.RecordChangeAlertDialogListener mListener = null;
    /**
     * Target of notify(); nothing in this class assigns it, so it stays null until other code sets
     * it.
     */
    public Object observer = null;


    @Override
    public void onStart() {
        super.onStart();
        mObserver = Utility.currentActivity;
        // Example: a 1600x700 root gives a ratio of about 2.29, and 700 < 720, so the header is
        // hidden; 1280x800 gives 1.6, so it is shown. A height of 0 gives a ratio of Infinity
        // (shrink) for a non-zero width, and NaN (no shrink) for a zero width.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //Find the new height and width
                View rootView = getView().findViewById(R.id.fragmentRoot);
                if (rootView != null) {
                    float viewHeight = rootView.getHeight();
                    float widthHeightRatio = rootView.getWidth() / viewHeight;
                    Logger.log("Fragment Size change", "height:" + viewHeight + "/ratio:" + widthHeightRatio);
                    //Shrink the fragment when the layout is wide and short
                    if (widthHeightRatio > 2 && viewHeight < 720) {
                        onFragmentResize(true);
                    } else {
                        onFragmentResize(false);
                    }
                }
            }
        };

        // The listener is registered only when the layout has a fragmentRoot, and it then runs on
        // every layout pass until onStop removes it.
        View rootView = getView().findViewById(R.id.fragmentRoot);
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void refreshPanel() {

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log("Fragment", "Fragment Stop");
        View rootView = getView().findViewById(R.id.fragmentRoot);
        if (rootView != null) {
            if (layoutListener != null) {
                // Removing the listener keeps a stopped fragment from reacting to layout passes; a
                // later onStart registers a fresh one.
                getView().findViewById(R.id.fragmentRoot).getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }

    /**
     * The default only toggles fragmentHeader, and does nothing if the layout has no such view;
     * subclasses can override it to rearrange more.
     */
    public void onFragmentResize(Boolean resizeSmaller) {
        View header = getView().findViewById(R.id.fragmentHeader);
        if (header != null) {
            header.setVisibility(resizeSmaller ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Type tags sent with notifications: EAMBaseActivityNotify marks a wrapped message to the
     * activity, and panelToRefresh marks a panel refresh request.
     */
    public enum NotificationType {
        EAMBaseActivityNotify,
        panelToRefresh
    }

    public void sendDataRVFrgmnt(String[] vals) {

    }

    public void renderRecordView(List<UISection> uiSections, int recordViewId) {
        // The id is looked up in the whole activity, not only this fragment's view; if nothing
        // matches, mRecordView keeps its previous value.
        RecordView recView = (RecordView) getActivity().findViewById(recordViewId);
        if (recView != null) {
            mRecordView = recView;
            recView.renderUI(uiSections);
            // Setting the observer makes the record view report its events to this fragment.
            recView.observer = this;
        }
    }

    public void renderRecordView(List<UISection> uiSections, RecordView recView) {
        if (recView != null) {
            mRecordView = recView;
            recView.renderUI(uiSections);
            recView.observer = this;
        }
    }

    /**
     * Exceptions from the record view's custom-field rendering propagate to the caller, and in
     * that case the observer is not set.
     */
    public void renderCustomFields(ArrayList<CustomField> pCustomFields, RecordView recView) throws Exception {
        if (recView != null) {
            mRecordView = recView;
            recView.renderCustomFields(pCustomFields);
            recView.observer = this;
        }
    }

    /**
     * Reloads the view from the controller's current record, screen config and special field map,
     * then sets the delete button's visibility.
     */
    public void refreshRecordView(NotificationData data) {
        if (mRecordView != null) {
            mRecordView.reloadData(mDataController.getRecordData(), mDataController.getScreenConfig(), mDataController.getSpecialFieldMap());
        }

        // The layout must contain ibDelete, since its visibility is set in every branch.
        ImageButton delete =  (ImageButton)getView().findViewById(R.id.ibDelete);
        String trnscLogClassName = TrnscLogRVFragment.class.getName();
        // Classes are matched by substring of "class <name>", so a subclass whose name contains
        // WOCloseEditFragment's full name is matched too.
        if (getClass().toString().contains(WOCloseEditFragment.class.getName())) {
            delete.setVisibility(View.INVISIBLE); // work order close edit always hides delete
        } else	if ("A".equals(mDataController.getRecordData().DMLType) || getClass().toString().contains(trnscLogClassName)) {
            //Visible for add mode and for the transaction log
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each userInfo key is a field name and each value its message; showError returns the field's
     * view, or null if the field is not found.
     */
    public void showRecordViewError(NotificationData data) {
        boolean bScrolled = false;
        if (mRecordView != null) {
            for (Map.Entry<String, Object> entry : data.userInfo.entrySet()) {
                View view = mRecordView.showError(entry.getKey(), (String) entry.getValue());
                if (view != null) {
                    if (!bScrolled) {
                        //Only scroll to the first field with an error
                        bScrolled = true;
                        int top = view.getTop();
                        View parentView = (View) view.getParent();
                        // Adds up the offsets of each ancestor until a ScrollView is reached,
                        // giving the field's offset inside the scroll content. Example: top 40 in
                        // a row at 300 inside a layout at 0 gives 340.
                        while ((parentView != null) && !(parentView instanceof ScrollView)) {
                            top += parentView.getTop();
                            parentView = (View) parentView.getParent();
                        }

                        ScrollView scrollView = null;
                        if ((parentView != null) && (parentView instanceof ScrollView)) {
                            scrollView = (ScrollView) parentView;
                        }

                        if (scrollView != null) {
                            //Check whether the field is visible inside the scroll view
                            Rect scrollBounds = new Rect();
                            scrollView.getHitRect(scrollBounds);
                            // getLocalVisibleRect returns false when no part of the field is on
                            // screen; only then does the view scroll, so a partly visible field is
                            // left in place.
                            if (!view.getLocalVisibleRect(scrollBounds)) {
                                //Scroll to the field in the scroll view
                                scrollView.smoothScrollTo(0, top);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each key is a field name and each value must be a String[]; a different value type fails the
     * cast.
     */
    public void recordViewFieldValueChange(NotificationData data) {
        for (Map.Entry<String, Object> entry : data.userInfo.entrySet()) {
            mDataController.updateFieldValue(entry.getKey(), (String[]) entry.getValue());
        }
    }

    public void recordViewLOVClick(NotificationData data) {
        for (Map.Entry<String, Object> entry : data.userInfo.entrySet()) {
            // Only the LOVNAME entry matters; the loop stops after it, and with no such entry
            // nothing is shown.
            if (!entry.getKey().equals("LOVNAME")) {
                continue;
            }

            String lovName = (String) entry.getValue();
            LOVData lovData = mDataController.getLOVDataSource(lovName);
            if (mRecordView != null) {
                mRecordView.showLOV(lovData);
            }
            break;
        }
    }

    /**
     * Expects PICKERNAME, PICKERTITLE and VIEW in userInfo. The controller's map must hold
     * GridData and SelectedValue, and mRecordView must already be rendered.
     */
    public void recordViewPICKERClick(NotificationData data)
    {

        String pickerName = (String) data.userInfo.get("PICKERNAME");
        String pickerTitle = (String) data.userInfo.get("PICKERTITLE");
        View v = (View) data.userInfo.get("VIEW");
        HashMap<String, Object> pickerInfo = mDataController.getPickerData(pickerName);
        GridData grdData = (GridData) pickerInfo.get("GridData");
        String[] pickerVal = (String[]) pickerInfo.get("SelectedValue");
        mRecordView.showPicker(grdData, pickerName, pickerTitle, v, pickerVal);
    }

    /**
     * Each text goes through GenericUtility.getString before display; the answer reaches the
     * overridable onDialogYESClick or onDialogNOClick.
     */
    public void showRecordChangeAlertDialog() {
        String message = GenericUtility.getString("Record has been changed. Select Yes to continue and the changes will be lost. Select No to stay on the screen.");
        String Title = GenericUtility.getString("EAM Mobile");
        String Yes = GenericUtility.getString("Yes");
        String No = GenericUtility.getString("No");
        mListener = this;
        showAlertDialogForRecordChange(Utility.currentActivity, message, Yes, No, Title);
    }

    /**
     * mListener must already be set, as showRecordChangeAlertDialog does, because both buttons
     * call through it.
     */
    public void showAlertDialogForRecordChange(Activity activity, String message,
                                               String yes, String No, String title) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        AlertDialog ad = adb.create();
        ad.setMessage(message);
        ad.setTitle(title);
        ad.setIcon(android.R.drawable.ic_dialog_alert);
        ad.setButton(AlertDialog.BUTTON_POSITIVE, yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogYESClick();
                    }
                });

        ad.setButton(AlertDialog.BUTTON_NEGATIVE, No,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNOClick();
                    }
                });
        ad.show();
    }

    /**
     * Empty hooks; subclasses override them to act on the record-change dialog answer.
     */
    @Override
    public void onDialogYESClick() {

    }

    @Override
    public void onDialogNOClick() {

    }

    /**
     * Sends to the public observer field, not to the activity captured in onStart.
     */
    public void notify(HashMap<String, Object> userInfo, Enum type) {
        Utility.notify(observer, userInfo, type);
    }

    /**
     * Wraps the caller's map under "usernotify" and its type under "NotificationMethod". Example:
     * panelToRefresh becomes {usernotify: {PANEL_NAMES, RECORD_DATA}, NotificationMethod:
     * panelToRefresh}, sent to mObserver tagged EAMBaseActivityNotify.
     */
    public void EAMBaseActivityNotify(HashMap<String, Object> userInfo, Enum type) {
        HashMap<String, Object> usrInfo = new HashMap<String, Object>();
        usrInfo.put("usernotify", userInfo);
        usrInfo.put("NotificationMethod", type);
        Utility.notify(mObserver, usrInfo, NotificationType.EAMBaseActivityNotify);
    }

    /**
     * The single-name overloads wrap the name in a one-element list; this one sends a null
     * RECORD_DATA.
     */
    public void panelToRefresh(String pPanelName) {
        ArrayList<String> vPanelNames = new ArrayList<String>();
        vPanelNames.add(pPanelName);
        panelToRefresh(vPanelNames, null);
    }

    public void panelToRefresh(String pPanelName, RecordData pRecordData) {
        ArrayList<String> vPanelNames = new ArrayList<String>();
        vPanelNames.add(pPanelName);
        panelToRefresh(vPanelNames, pRecordData);
    }

    public void panelToRefresh(ArrayList<String> pPanelNames, RecordData pRecordData) {
        HashMap<String, Object> vUserInfo = new HashMap<>();
        vUserInfo.put("PANEL_NAMES", pPanelNames);
        vUserInfo.put("RECORD_DATA", pRecordData);
        EAMBaseActivityNotify(vUserInfo, NotificationType.panelToRefresh);
    }

    public void showNotification(String Msg)
    {
        notificationControl ntCntrl=new notificationControl();
        ntCntrl.showNotification(this,Msg);
    }

    /**
     * Reads the message from the MSG key and shows it in the current activity's alert box.
     */
    public void ShowMsg(NotificationData Data)
    {
        String msg = (String)Data.userInfo.get("MSG");
        Utility.currentActivity.showAlertBox(msg);
    }

}
