package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.common.utils.ConnectionCheck;
import com.branerix.android.eam.common.utils.ConnectionHandler;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.custom.CustomEditText;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;
import java.util.HashMap;
import java.util.List;

/**
 * Suppresses the lint hint to swap HashMap with Integer keys for SparseArray; the mapping is meant
 * to stay a HashMap.
 */
@SuppressLint("UseSparseArrays")
public class OperatorCheckListFragment extends EAMBaseFragment  implements RecordViewInputHandler,
        ESignatureDialogFragment.OkPressedHandler, ConnectionHandler {
    private EAMBaseActivity mChkLists;
    private List<R5OPERATORACTCHECKLISTS> mVal;
    private HashMap<String, Object> mUIViews = null;

    /**
     * Binds the linear reference fields of one checklist row to the record at pPosition in mVal.
     * Each editable field is tagged with pPosition and gets a touch handler carrying the record
     * field name, so edits go back to the right record.
     */
    private void MapLinearSectionDetailsPhone(R5OPERATORACTCHECKLISTS pCurrentRecord2, final int pPosition, View pRow,
                                              Boolean pCanUpdate) {

        TextView vFromPointUOM = (TextView) pRow.findViewById(R.id.tvFromPointUOM);
        vFromPointUOM.setEnabled(pCanUpdate);
        vFromPointUOM.setText(pCurrentRecord2.LINEARREFUOM);
        TextView vToPointUOM = (TextView) pRow.findViewById(R.id.tvToPointUOM);
        vToPointUOM.setEnabled(pCanUpdate);
        vToPointUOM.setText(pCurrentRecord2.LINEARREFUOM);

        // The click listeners below capture this final copy of the record, so each LOV request
        // carries the row's own record.
        final R5OPERATORACTCHECKLISTS tmpRecord = pCurrentRecord2;

        CustomEditText vFromPoint = (CustomEditText) pRow.findViewById(R.id.etfrompoint);
        vFromPoint.setEnabled(pCanUpdate);
        vFromPoint.setTag(pPosition);
        // mUIViews is keyed by field name only, so binding a second row replaces the views stored
        // for the earlier row; a lookup by name reaches the most recently bound row.
        mUIViews.put("ACK_FROMPOINT", vFromPoint);
        vFromPoint.setText(mVal.get(pPosition).ACK_FROMPOINT);
        vFromPoint.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_FROMPOINT", this));
        // Allows signed decimal numbers, so a point such as -12.5 can be entered.
        vFromPoint.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        ImageButton vFromLovButton = (ImageButton) pRow.findViewById(R.id.btnFromImageButton);
        vFromLovButton.setEnabled(pCanUpdate);
        vFromLovButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                // The progress indicator is shown before the connection check starts; the
                // ConnectionHandler callback on this fragment receives the result.
                Utility.currentActivity.showHideProgress(true);
                ConnectionCheck vConnectionCheck = new ConnectionCheck();
                vConnectionCheck.observer = OperatorCheckListFragment.this;
                // The first argument names the lookup, "FromPointLOV" here and "ToPointLOV" for
                // the to-point, and the position is sent as a string so the result can be matched
                // to its row.
                vConnectionCheck.execute("FromPointLOV", Integer.toString(pPosition),
                        tmpRecord);
            }
        });

        CustomEditText vFromRefDesc = (CustomEditText) pRow.findViewById(R.id.etfromrefdesc);
        vFromRefDesc.setEnabled(pCanUpdate);
        vFromRefDesc.setTag(pPosition);
        mUIViews.put("ACK_FROMREFDESC", vFromRefDesc);
        vFromRefDesc.setText(mVal.get(pPosition).ACK_FROMREFDESC);
        vFromRefDesc.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_FROMREFDESC", this));


        CustomEditText vFromGeoref = (CustomEditText) pRow.findViewById(R.id.etfromGeoref);
        vFromGeoref.setEnabled(pCanUpdate);
        vFromGeoref.setTag(pPosition);
        mUIViews.put("ACK_FROMGEOREF", vFromGeoref);
        vFromGeoref.setText(mVal.get(pPosition).ACK_FROMGEOREF);
        vFromGeoref.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_FROMGEOREF", this));

        CustomEditText vToPoint = (CustomEditText) pRow.findViewById(R.id.ettopoint);
        vToPoint.setEnabled(pCanUpdate);
        vToPoint.setTag(pPosition);
        mUIViews.put("ACK_TOPOINT", vToPoint);
        vToPoint.setText(mVal.get(pPosition).ACK_TOPOINT);
        vToPoint.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOPOINT", this));
        vToPoint.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        ImageButton vToLovButton = (ImageButton) pRow.findViewById(R.id.btnToImageButton);
        vToLovButton.setEnabled(pCanUpdate);
        vToLovButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {

                Utility.currentActivity.showHideProgress(true);
                ConnectionCheck vConnectionCheck = new ConnectionCheck();
                vConnectionCheck.observer = OperatorCheckListFragment.this;
                vConnectionCheck.execute("ToPointLOV", Integer.toString(pPosition),
                        tmpRecord);
            }
        });

        CustomEditText vTorefdesc = (CustomEditText) pRow.findViewById(R.id.ettorefdesc);
        vTorefdesc.setEnabled(pCanUpdate);
        vTorefdesc.setTag(pPosition);
        mUIViews.put("ACK_TOREFDESC", vTorefdesc);
        vTorefdesc.setText(mVal.get(pPosition).ACK_TOREFDESC);
        vTorefdesc.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOREFDESC", this));

        CustomEditText ettoGeoref = (CustomEditText) pRow.findViewById(R.id.ettoGeoref);
        ettoGeoref.setEnabled(pCanUpdate);
        ettoGeoref.setTag(pPosition);
        mUIViews.put("ACK_TOGEOREF", ettoGeoref);
        ettoGeoref.setText(mVal.get(pPosition).ACK_TOGEOREF);
        ettoGeoref.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOGEOREF", this));


    }

    /**
     * Builds the title line of one checklist item: sequence, required marker and description on
     * the left, and the error message on the right.
     */
    private void addTitleField(LinearLayout pLinearLayout, R5OPERATORACTCHECKLISTS pRecord) {
        // initValues() is called first, on every title, before any view is created for it.
        initValues();
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // vParams is shared by the sequence and description views, and by the error message view
        // when there is an error. Setting weight 1 in the error branch therefore changes the same
        // object that all of those views use.
        vParams.leftMargin = 5;
        LinearLayout vTitleLeft = (LinearLayout) pLinearLayout.findViewById(R.id.llchklisttitleleft);
        LinearLayout vTitleRight = (LinearLayout) pLinearLayout.findViewById(R.id.llchklisttitleright);

        TextView vTxt1 = new TextView(mChkLists);
        vTxt1.setGravity(Gravity.LEFT);
        vTxt1.setTextAppearance(mChkLists, R.style.HiliteText);
        vTxt1.setTag("title_seq");
        vParams.leftMargin = 5;
        vTxt1.setLayoutParams(vParams);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView vTxt4 = new TextView(mChkLists);
        params1.leftMargin = 5;
        params1.gravity = Gravity.TOP;
        vTxt4.setGravity(Gravity.TOP);
        vTxt4.setLayoutParams(params1);

        TextView vTxt3 = new TextView(mChkLists);
        vTxt3.setGravity(Gravity.LEFT);
        vTxt3.setTag("title_desc");
        vTxt3.setTextAppearance(mChkLists, R.style.HiliteText);
        vParams.leftMargin = 5;
        vTxt3.setLayoutParams(vParams);

        TextView vTxt2 = new TextView(mChkLists);
        // A record with an error message shows the sequence and description in size-14 blue text
        // and shows the error in red. In this case the required-to-close marker is never shown.
        if (pRecord.ACK_ERRORMESSAGE != null) {
            vTxt1.setGravity(Gravity.LEFT);
            vTxt1.setTextSize(14);
            vTxt1.setTextColor(Color.parseColor("#2F6CA2"));
            vTxt3.setGravity(Gravity.LEFT);
            vTxt3.setTextSize(14);
            vTxt3.setTextColor(Color.parseColor("#2F6CA2"));
            vParams.leftMargin = 5;
            vParams.weight = 1.0f;
            vTxt2.setLayoutParams(vParams);
            vTxt2.setTextColor(Color.RED);
            vTxt2.setGravity(Gravity.TOP);
            vTxt1.setText(pRecord.ACK_SEQUENCE);
            vTxt3.setText(pRecord.ACK_DESC);
            vTxt2.setText(pRecord.ACK_ERRORMESSAGE);
        } else {
            vTxt1.setText(pRecord.ACK_SEQUENCE);
            // "YES" marks a required item with a red asterisk and "WARN" with an orange one. Any
            // other value, including null, leaves the marker empty, although the marker view is
            // still added.
            if (GenericUtility.isStringEqual(pRecord.ACK_REQUIREDTOCLOSE, "YES")) {
                vTxt4.setTextColor(Color.RED);
                vTxt4.setText("*");
            } else if (GenericUtility.isStringEqual(pRecord.ACK_REQUIREDTOCLOSE, "WARN")) {
                vTxt4.setTextColor(Color.parseColor("#FFA500"));
                vTxt4.setText("*");
            }
            vTxt3.setText(pRecord.ACK_DESC);
            // The error view is hidden but still added and stored in mUIViews under
            // "ACK_ERRORMESSAGE", so later code can fill it in and show it.
            vTxt2.setVisibility(View.GONE);
        }

        mUIViews.put("ACK_ERRORMESSAGE", vTxt2);

        // Order matters here: sequence, then marker, then description.
        vTitleLeft.addView(vTxt1);
        vTitleLeft.addView(vTxt4);
        vTitleLeft.addView(vTxt3);
        vTitleRight.addView(vTxt2);
    }

    /**
     * Adds one label/value pair as a horizontal row. Both columns have zero width and weight 1, so
     * they split the row equally.
     */
    private void addLeftSideField(LinearLayout pLinearLayout, String pFieldName, String pFieldValue) {

        LinearLayout vLinearLayoutField1 = new LinearLayout(mChkLists);
        vLinearLayoutField1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1));

        TextView vTxt1 = new TextView(mChkLists);
        vTxt1.setGravity(Gravity.RIGHT);

        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        vParams.leftMargin = 5;
        vParams.width = 0;
        vParams.weight = 1.0f;
        vTxt1.setLayoutParams(vParams);
        vTxt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
        vTxt1.setText(pFieldName);
        vTxt1.setGravity(Gravity.RIGHT);

        vLinearLayoutField1.addView(vTxt1);

        // The field name is compared with the localized "Meter Reading" label plus ": ". The
        // caller must pass the label in exactly this form for the check box branch to be taken.
        String vMeterRead = GenericUtility.getString("Meter Reading") + ": ";

        // The meter reading field is shown as a read-only check box instead of text
        if (pFieldName.compareTo(vMeterRead) == 0) {
            CheckBox chkMeterRead = new CheckBox(mChkLists);

            // The check box is marked selected whenever any value exists, even an empty string.
            // Only null leaves it unselected. It uses setSelected rather than setChecked, and it
            // is disabled so it cannot be toggled.
            if (pFieldValue == null) {
                chkMeterRead.setSelected(false);
            } else {
                chkMeterRead.setSelected(true);
            }
            chkMeterRead.setFocusable(false);
            chkMeterRead.setEnabled(false);

            vLinearLayoutField1.addView(chkMeterRead);
        } else {
            TextView vTxt2 = new TextView(mChkLists);
            LinearLayout.LayoutParams vParams1 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
            // This text view is styled with the application context, while the other views use
            // mChkLists.
            vTxt2.setTextAppearance(Utility.currentActivity.getApplicationContext(),
                    R.style.TextFieldMediumBlackText);
            vTxt2.setGravity(Gravity.LEFT);
            vParams1.width = 0;
            vParams1.weight = 1.0f;
            vTxt2.setLayoutParams(vParams1);
            vTxt2.setText(pFieldValue);

            vLinearLayoutField1.addView(vTxt2);
        }
        pLinearLayout.addView(vLinearLayoutField1);
    }
}
