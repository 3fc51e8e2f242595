/*
 * Loads list-of-values rows for a LovPopup from either a local GridData or a remote grid query,
 * filters them by the search text, and hands the rows to the popup. getLOVGridData filters local
 * data at once. For remote data it builds filters on the LOVData's query parameters and requests a
 * page of 50 rows, advancing the shared Variables.REC_POS_LOV so that successive calls fetch later
 * pages. QueryOnComplete reshapes the returned grid into the columns named by lovFieldsID before
 * showing it. The popup's progress bar is shown at the start of each load and hidden when it ends.
 */
package com.branerix.android.eam.transit.custom;

import android.view.View;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.service.FilterJoinerType;
import com.branerix.android.eam.common.service.FilterParameters;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameterOperatorType;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;

public class LovGridWebService implements QueryEventHandler  {


	private LovPopup mlovPopup = null;
	private LOVData mlovData = null;

	public LovGridWebService(LovPopup lovPopup, LOVData lovData) {
		this.mlovData = lovData;
		this.mlovPopup = lovPopup;		
		// Each new service starts paging from the first record; the position is a static shared by
		// every instance.
		Variables.REC_POS_LOV = 1;
	}

	public void getLOVGridData(String searchTxt) {


		mlovPopup.getProgressBar().setVisibility(View.VISIBLE);
		mlovPopup.SetLOVTitle(mlovData.lovTitle);

		// Local data has moreData cleared, since no further pages exist for it.
		if (mlovData.localLOVData != null) { //Use local data source

			GridData gridData = mlovData.localLOVData;
			gridData.moreData = false;
			if (!GenericUtility.isStringBlank(searchTxt)) {
				if (mlovData.lovKeyField != null) {
					// Key fields are semicolon-separated, and a row is kept when any of them
					// contains the search text (case-sensitive). Example: with keys CODE;DESC and
					// search "PU", a row whose DESC is "PUMP" is kept even if CODE does not match.
					String[] Keyfld = mlovData.lovKeyField.split(";");
					GridData newGridData = new GridData();
					newGridData.fieldName = gridData.fieldName;


					for(int j=0 ; j< gridData.fieldValues.size(); j++){
						Boolean isValexists = false;

						for (int i = 0 ; i < Keyfld.length ; i++) {

							String val1 = gridData.getFieldAsString(Keyfld[i], j);

							if (val1.contains(searchTxt)) {
								isValexists = true;
								break;
							}                                 
						}
						if (isValexists) {
							newGridData.fieldValues.add(gridData.fieldValues.get(j));                                    
						}                             
					}
					mlovPopup.ShowLOVList(newGridData);                     
				}
			} else {
				mlovPopup.ShowLOVList(gridData);
			}

			mlovPopup.getProgressBar().setVisibility(View.INVISIBLE);

		} else {

			Query query = new Query();

			QueryParameters parameters = mlovData.queryParameters;
			if (mlovData == null || mlovData.lovTitle == null || mlovData.lovName == null ){
				mlovPopup.getProgressBar().setVisibility(View.INVISIBLE);
				return;				
			}

			// The query parameters object belongs to the LOVData and persists between calls, so
			// filters on key fields left by an earlier search are removed before new ones are
			// added. The i-- revisits the index that the removal shifted into.
			if (parameters.getFilterParameters().size() > 0) {
				if (mlovData.lovKeyField != null) {
					String[] Keyfld = mlovData.lovKeyField.split(";");
					for (int i=0 ; i < parameters.getFilterParameters().size(); i++) {
						FilterParameters param = parameters.getFilterParameters().get(i);
						Boolean isParamExists = false;
						for(int j=0; j< Keyfld.length; j++) {                            
							if (param.name.equals(Keyfld[j])) {
								isParamExists = true;
								break;
							}                            
						}
						if (isParamExists) {
							parameters.getFilterParameters().remove(i);
							i--;
						}
					}                   
				}
			}

			if (!GenericUtility.isStringBlank(searchTxt)) {

				if (mlovData.lovKeyField != null) {
					String[] Keyfld = mlovData.lovKeyField.split(";");
					// With search-by-field, one contains filter goes on the chosen key field, or
					// on the first key when getSearchFieldIndex returns null.
					if (mlovData.lovSearchByField) {
						Integer vSearchFieldIndex = mlovData.getSearchFieldIndex();
						if (vSearchFieldIndex !=null) {
							parameters.addFilter(Keyfld[vSearchFieldIndex], searchTxt,  QueryParameterOperatorType.QueryParameterOperatorContains);
						}
						else {
							parameters.addFilter(Keyfld[0], searchTxt,  QueryParameterOperatorType.QueryParameterOperatorContains);
						}
					} else {
						// Otherwise every key field gets a contains filter joined by OR, passing
						// whether it is the first and the last and its 1-based position. Keys
						// CODE;DESC give CODE contains text OR DESC contains text.
						for (int i = 0 ; i < Keyfld.length ; i++) {
							parameters.addFilter(Keyfld[i], searchTxt, QueryParameterOperatorType.QueryParameterOperatorContains,FilterJoinerType.FilterJoinerOr,(i==0),(i==(Keyfld.length-1)),i+1 );

						}
					}
				}
			}
			query.delegate = this;

			// The query's own connection mode is kept unless the LOVData sets one.
			if (mlovData.connectionMode !=null) {
				query.connectionMode = mlovData.connectionMode;
			}            

			GridQueryType gridQueryType = GridQueryType.GridQueryTypeLov;

			if (mlovData.lovGridType !=null && mlovData.lovGridType.equals("LIST")) {
				gridQueryType = GridQueryType.GridQueryTypeList;
			}

			// Requests 50 rows starting at REC_POS_LOV. The position then advances by 50, so
			// successive calls fetch rows from 1, 51, 101 onward until the constructor resets it.
			query.getGrid(mlovData.lovGridName, mlovData.lovUserFunction, gridQueryType, 50,
					Variables.REC_POS_LOV, parameters, mlovData.lovDataSpyID);

			Variables.REC_POS_LOV = Variables.REC_POS_LOV + 50 ;
		}

	}

	@Override
	public void QueryOnComplete(QueryResponse response) {

		// The progress bar is hidden for every response; a failure shows nothing else.
		mlovPopup.getProgressBar().setVisibility(View.INVISIBLE);

		if(response.responseType == QueryResponseType.QueryResponseTypeSuccess) {

			GridData gridData = response.gridData;
			// Output columns follow the order of lovFieldsID, and each is looked up by name in the
			// returned grid.
			String[] fieldID = mlovData.lovFieldsID.split(";"); // Construct again GridData based on LOVConfig
			GridData newGridData = new GridData();
			newGridData.fieldName = new String[fieldID.length];

			for(int i=0 ; i< fieldID.length; i++ ) {
				newGridData.fieldName[i] = fieldID[i];
			}

			for (int i =0 ; i<gridData.fieldValues.size(); ++i  ) {
				String[] fieldValslov = new String[fieldID.length];      
				for (int j = 0; j<fieldValslov.length; ++j) {
					// The column named lovNumberFieldName is read as a number and converted with
					// toString; all other columns are read as strings.
					if (GenericUtility.isStringEqual(newGridData.fieldName[j], mlovData.lovNumberFieldName)) {
						fieldValslov[j] = gridData.getFieldAsNumber(newGridData.fieldName[j], i).toString();
					}
					else {
						fieldValslov[j] = gridData.getFieldAsString(newGridData.fieldName[j], i);

					}

				}

				newGridData.fieldValues.add(fieldValslov);  

			}
			// moreData is carried over from the response.
			newGridData.moreData = gridData.moreData;

			mlovPopup.ShowLOVList(newGridData);      

		}     
	}

}
