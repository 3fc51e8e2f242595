/*
 * Dialog that collects electronic-signature credentials and hands them to the delegate given at
 * construction. onStart finds the input fields, fills in the session user, loads a default
 * signature type, and shows the two certification rows only when isEnableCert is set. Tapping
 * signature type, certification number or certification type opens a LovPopup built by
 * getLOVDataSource, and the choice comes back through notifyValueChange. OK first checks that
 * required fields are filled, then compares user and password with the session values; only then
 * is the delegate called and the dialog dismissed. sigRType and isEnableCert must be set before
 * the dialog starts, because onStart uses both.
 */
package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.GlobalInfo;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.custom.LovPopup;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;

import java.util.HashMap;

/**
 * The delegate arrives through a constructor argument, which Android lint's ValidFragment check
 * flags; the annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class ESignatureDialogFragment extends DialogFragment implements RecordViewInputHandler {
	private EditText etUser;
	private EditText etPassword;
	private EditText etCerNum;
	private EditText etSigType;
	private EditText etCertType;
	/**
	 * Filters which signature types are offered and chosen as the default; when blank, the rows
	 * coded '*' are used instead.
	 */
	public String sigRType;
	/**
	 * A Boolean object, so it must be set before onStart and before OK is pressed; a null value
	 * fails when unboxed.
	 */
	public Boolean isEnableCert;
	private LovPopup mPopup = null;
	/**
	 * These names serve both as LOV names in getLOVDataSource and as the cntrName values matched
	 * in notifyValueChange.
	 */
	private static final String EVT_ESCERTNUM = "EVT_ESCERTNUM" ;
	private static final String EVT_ESCERTTYPE = "EVT_ESCERTTYPE" ;
	
	private static final String EVT_ESTYPE = "EVT_ESTYPE" ;

	private OkPressedHandler mdelegate = null;

	@SuppressLint("ValidFragment")
	public interface OkPressedHandler {

		/**
		 * Values for etUser, etPassword and etSigType (and the certification fields when enabled)
		 * are the EditText contents as returned by getText, not Strings; isEnableCert is the text
		 * "true" or "false".
		 */
		void eSigOkPressed(HashMap<String, Object> pUserInfo);

	}

	public ESignatureDialogFragment(OkPressedHandler delegate) {
		mdelegate = delegate;

		// listener for electronic signature
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		//Don't show title bar
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Inflate the layout and don't attach to parent
		View view = inflater.inflate(R.layout.esignature, container, false);

		// Set the title
		getDialog().setTitle(GenericUtility.getString("Enterprise Asset Management"));
		
		setupTexts(view);

		// Load the layout specific button.
		setupControl(view);

		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			// The fields are resolved here rather than in onCreateView, so they stay null until
			// onStart; the OK, LOV and validation code all depend on them.
			etUser = (EditText) getView().findViewById(R.id.etUser);
			etPassword = (EditText) getView().findViewById(R.id.etPassword);
			etSigType = (EditText) getView().findViewById(R.id.etSigType);
			etCerNum = (EditText) getView().findViewById(R.id.etCerNum);
			etCertType = (EditText) getView().findViewById(R.id.etCertType);
			
			
			View llCerNum = getDialog().findViewById(R.id.llCerNum);
			View llCerType = getDialog().findViewById(R.id.llCertType);
			
			
			//get userID and display that in the UserID textbox
			String userID =GenericUtility.getSessionUser().getId();
			etUser.setText(userID);
			//Set default signature type
			geDefaultSignatureType();


			if(isEnableCert){
				llCerNum.setVisibility(View.VISIBLE);
				llCerType.setVisibility(View.VISIBLE);
			}
			else{
				llCerNum.setVisibility(View.GONE);
				llCerType.setVisibility(View.GONE);
			}
			// Touches outside the dialog do not dismiss it, so the Cancel and OK buttons stay the
			// way to finish it.
			getDialog().setCanceledOnTouchOutside(false);
		}

	}
	
	private void setupTexts(View pView) {
		GenericUtility.setLableText(pView, R.id.tvPageTitle, "Enter your electronic signature credentials.");
		GenericUtility.setLableText(pView, R.id.tvUser, "User ID");
		GenericUtility.setLableText(pView, R.id.tvPassword, "Password");
		GenericUtility.setLableText(pView, R.id.tvSigType, "Signature Type");
		GenericUtility.setLableText(pView, R.id.tvCerNum, "Certification Number");
		GenericUtility.setLableText(pView, R.id.tvCertType, "Certification Type");
		GenericUtility.setButtonText(pView, R.id.btnEsCancel, "Cancel");
		GenericUtility.setButtonText(pView, R.id.btnEsOk, "OK");
	}

	public void setupControl(View view) {

		// A local that hides the etPassword field; the field itself is only assigned in onStart.
		EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
		etPassword.setHint(GenericUtility.getString("Password"));
		etPassword.requestFocus();

		Button btnCancel = (Button) view.findViewById(R.id.btnEsCancel);
		btnCancel.setText(GenericUtility.getString("Cancel"));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button btnOk = (Button) view.findViewById(R.id.btnEsOk);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank fields are checked before credentials, and any failure leaves the dialog
				// open; the delegate is called before dismiss.
				if(validateInput()) {
					if (validateUserIDPassword()) {
						sendOkNotification();
						dismiss();
					}
				}
			}
		});

		EditText txtSigType = (EditText) view.findViewById(R.id.etSigType);
		txtSigType.setHint(GenericUtility.getString("Required"));
		txtSigType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLOV(getLOVDataSource(EVT_ESTYPE));
			}
		});

		EditText txtCertNum = (EditText) view.findViewById(R.id.etCerNum);
		txtCertNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLOV(getLOVDataSource(EVT_ESCERTNUM));
			}
		});

		EditText txtCerttype = (EditText) view.findViewById(R.id.etCertType);
		txtCerttype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLOV(getLOVDataSource(EVT_ESCERTTYPE));
			}
		});
	}
	private void sendOkNotification() {

		HashMap<String, Object> eSigData= new HashMap<String, Object>();
		eSigData.put("etUser", etUser.getText());
		eSigData.put("etPassword", etPassword.getText());
		eSigData.put("etSigType", etSigType.getText());
		if(isEnableCert){
			eSigData.put("etCerNum", etCerNum.getText());
			eSigData.put("etCertType", etCertType.getText());
			eSigData.put("isEnableCert",  "true");
		}
		else {
			eSigData.put("isEnableCert",  "false");
		}

		mdelegate.eSigOkPressed(eSigData);

	}

	public void showLOV(LOVData lovData)
	{

		Variables.REC_POS_LOV = 1;
		// Passing this as the handler makes the popup's selection arrive in notifyValueChange.
		mPopup = new LovPopup(getActivity().getBaseContext(), this, lovData.lovName, lovData);
		mPopup.Show(getView());

	}

	/**
	 * For EVT_ESTYPE it loads rows locally from R5UCODES; the two certification names instead
	 * describe a grid (lovGridName, lovUserFunction, lovDataSpyID) with query parameters. Any
	 * other name returns a bare LOVData.
	 */
	public LOVData getLOVDataSource(String cntrName) {
		LOVData lovData = new LOVData();
		String userID =GenericUtility.getSessionUser().getId();

		if (cntrName.equals(ESignatureDialogFragment.EVT_ESTYPE)) {
			DBManager dbQueryHandler = new DBManager();
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Signature Type");

			String resultQuery;
			// Example: sigRType "QA" makes 'QA' IS NULL false, so only rows with UCO_RCODE 'QA'
			// are returned. When sigRType is blank, null IS NULL keeps the '*' rows, and UCO_RCODE
			// = null matches nothing.
			if (!GenericUtility.isStringBlank(sigRType)) {
			// Escape quotes so the value stays a SQL literal
			String safeSigRType = sigRType.replace("'", "''");
			resultQuery  = "SELECT u.uco_code as SIGNATURETYPE, u.uco_desc as DESCRIPTION FROM " +
					"(SELECT uco_code,uco_desc FROM R5UCODES u WHERE  '"+safeSigRType+"' IS NULL AND UCO_RCODE = '*' AND uco_rentity = 'ESTP' " +
					"UNION " +
					"SELECT uco_code,uco_desc FROM R5UCODES u WHERE uco_rentity = 'ESTP' AND UCO_RCODE =  '"+safeSigRType+"') " +
					" u WHERE 1=1";
			}
			else {
			resultQuery  = "SELECT u.uco_code as SIGNATURETYPE, u.uco_desc as DESCRIPTION FROM " +
					"(SELECT uco_code,uco_desc FROM R5UCODES u WHERE  null IS NULL AND UCO_RCODE = '*' AND uco_rentity = 'ESTP' " +
					"UNION " +
					"SELECT uco_code,uco_desc FROM R5UCODES u WHERE uco_rentity = 'ESTP' AND UCO_RCODE = null )" +
					"  u WHERE 1=1";
			}
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			// The current text is passed as the default so the popup can mark the existing choice.
			lovData.lovDefaultValuesList  = new String[]{etSigType.getText().toString()};
		}
		
		if (cntrName.equals(ESignatureDialogFragment.EVT_ESCERTNUM)) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Certification Number");
			lovData.lovGridName = "LVCERTNUM";
			
			lovData.lovUserFunction = "LOVPOP" ;
			// The user is always sent; the type filter is added only once a type is chosen, so
			// picking one certification field narrows the other list.
			lovData.queryParameters.addOptionalParameter("parameter.esignuser",userID, "text");
			if (!GenericUtility.isStringBlank(etCertType.getText().toString())) {
			lovData.queryParameters.addOptionalParameter("param.certtp", etCertType.getText().toString(), "text");
			}

			String lblcertnum = GenericUtility.getString("Certification Number");
			String lblcerttype = GenericUtility.getString("Certification Type");
			lovData.lovFields = lblcertnum+";"+lblcerttype;
			lovData.lovKeyField = "CERTNO"+";";
			// Three field IDs go with three visibility flags, in the same order; lovFields labels
			// only the first two.
			lovData.lovFieldsID = "CERTNO;CERTTP;QUALIFICATION";
			lovData.lovFieldsVisible = "+;+;-";
			lovData.lovDataSpyID = "575";
		}

		if (cntrName.equals(ESignatureDialogFragment.EVT_ESCERTTYPE)) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Certification Type");
			lovData.lovGridName = "LVCERT";

			lovData.lovUserFunction = "LOVPOP" ;
			lovData.queryParameters.addOptionalParameter("parameter.esignuser",userID, "text");
			if (!GenericUtility.isStringBlank(etCerNum.getText().toString())) {
			lovData.queryParameters.addOptionalParameter("param.certnum", etCerNum.getText().toString(), "text");
			}

			String lblcerttype = GenericUtility.getString("Certification Type");
			String lbldescription = GenericUtility.getString("Description");
			lovData.lovFields = lblcerttype+";"+lbldescription;
			lovData.lovKeyField = "CERTTP"+";"+"DESCRIPTION";
			lovData.lovFieldsID = "CERTTP"+";"+"DESCRIPTION";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "574";
		}
		// Stored in the session on every call, including names that matched no branch.
		Utility.getSession().setLovData(lovData);
		return lovData;
	}

	/**
	 * Both comparisons are exact String.equals on the typed text; a mismatch shows an alert in the
	 * current activity and returns false.
	 */
	private Boolean validateUserIDPassword() {
		String userID =GenericUtility.getSessionUser().getId();
		String password = GlobalInfo.getEncGlobalInfoProperty("password");
		Boolean b = false;
		if ( etUser.getText().toString().equals(userID) && etPassword.getText().toString().equals(password) ) {
				b = true;
		}
		else{
			String strMsg = GenericUtility.getString("Please check your UserID and Password.");
            //Showing alert message using AlertDialog
            Utility.currentActivity.showAlertBox(strMsg);
            b = false;
		}
		return b;
	}


	@Override
	public void notifyValueChange(String cntrName, String[] displayVal) {
		if(cntrName.equals("EVT_ESTYPE")) {
			 etSigType.setText(displayVal[0]);
		}else if(cntrName.equals("EVT_ESCERTNUM")){
			etCerNum.setText(displayVal[0]);
		}
		else if(cntrName.equals("EVT_ESCERTTYPE")){
			etCertType.setText(displayVal[0]);
		}

	}
	
	/**
	 * The quoted query is built every time, but it is used only when sigRType is not blank;
	 * otherwise the '*' rows are read. Only the first row's UCO_CODE is used, and no rows leaves
	 * the text unchanged.
	 */
	private void geDefaultSignatureType() {
		DBManager db = new DBManager();
		GridData grdData;
		// Escape quotes so the value stays a SQL literal
		String query  =  "SELECT UCO_CODE, uco_desc FROM R5UCODES WHERE  uco_rentity = 'ESTP' AND uco_rcode = '"+String.valueOf(sigRType).replace("'", "''")+"' AND uco_system='+'" ;
		if (!GenericUtility.isStringBlank(sigRType)) {
			 grdData = db.getData(query);
		}
		else {	 grdData = db.getData("SELECT UCO_CODE, uco_desc FROM R5UCODES WHERE  uco_rentity = 'ESTP' AND uco_rcode = '*' AND uco_system='+'"); }

		if(grdData.fieldValues.size()!=0) {
			etSigType.setText(grdData.getFieldAsString("UCO_CODE", 0));
		}
	}

	/**
	 * Stops at the first blank field and sets an error on it; the certification fields are checked
	 * only when isEnableCert is true. Returns true only when every required field has text.
	 */
	private Boolean validateInput(){
		Boolean b= false;

		if(GenericUtility.isStringBlank(etUser.getText().toString())) {
			String Msg = GenericUtility.getString("Please enter data.");
			etUser.setError(Msg);
			b =  false;
		} else if (GenericUtility.isStringBlank(etPassword.getText().toString())) {
			String Msg = GenericUtility.getString("Please enter data.");
			etPassword.setError(Msg);
			b =  false;
		} else if (GenericUtility.isStringBlank(etSigType.getText().toString())) {
			String Msg = GenericUtility.getString("Please enter data.");
			etSigType.setError(Msg);
			b =  false;
		} else if(isEnableCert) {
			if (GenericUtility.isStringBlank(etCerNum.getText().toString())) {
				String Msg = GenericUtility.getString("Please enter data.");
				etCerNum.setError(Msg);
				return false;
			} else if (GenericUtility.isStringBlank(etCertType.getText().toString())) {
				String Msg = GenericUtility.getString("Please enter data.");
				etCertType.setError(Msg);
				return false;
			} else {
				b = true;
			}
		} else {
			b=true;
		}
		return b;
	}

}
