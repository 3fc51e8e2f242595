/*
 * Builds an Android screen from a JSON config read from "/ScreenConfig/<name>.json".
 * getJsonParseData turns the top-level "layout" string into mMapping and the "sections" and
 * "footer" arrays into nested lists of subsection and field POJOs. renderUI then turns each list
 * into nested LinearLayouts: section rows go into the ScrollView at child index 1 of the parent,
 * and footer rows go into the LinearLayout at child index 0. The parsed JSON is kept in
 * mJsonObject, so refresh re-renders from the same config without reading the file again. This
 * class never adds to mFieldView; the update methods and getField only read it, and the instance
 * is handed to ScreenRenderUtility.
 */
package com.branerix.android.eam.transit.ScreenRenderer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.utils.JSONUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScreenRenderer 
{
	/**
	 * Tags which list setParseData fills and which container setUI fills; setUI compares pId with
	 * the literals 1 and 2, so these values must stay 1 and 2.
	 */
	private final short mSECTION_ID = 1;
	private final short mFOOTER_ID = 2;
	/**
	 * The %s is replaced by the name given to the constructor, e.g. "login" becomes
	 * "/ScreenConfig/login.json".
	 */
	private static final String mScreenRenderFileTemplate = "/ScreenConfig/%s.json";
	private final Context mContext;
	private final String mFilename;
	private final Object mObserver;
	private boolean mHasFooter;
	private boolean mHasSection;
	private RelativeLayout mParent_layout;
	/**
	 * One LayoutParams object is set on many row and line layouts, so changing it would affect all
	 * of them.
	 */
	private final LinearLayout.LayoutParams mLp_M_W = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	private LinearLayout mSection_layout;
	private LinearLayout mFooter_layout;
	/**
	 * Outer list holds one entry per section row; each inner list holds that row's subsections in
	 * left-to-right order.
	 */
	private ArrayList<ArrayList<ScreenRenderSubSectionDataPojo>> mSectionArraylist;
	private ArrayList<ArrayList<ScreenRenderSubSectionDataPojo>> mFooterArraylist;
	private HashMap<String, String> mMapping;
	/**
	 * Cached parse result; getJsonParseData reads the file only while this is null.
	 */
	public JSONObject mJsonObject;
	public final HashMap<String, View> mFieldView;
	public final HashMap<String, ScreenRenderFieldDataPojo> mFieldViewFormat;
	public final HashMap<String, String> marginmapping;
	RecordData mRecordData;
	/**
	 * public constructor for Screen Renderer Engine.
	 * <p>
	 * @param Context pContext Caller context information
	 * @param String pFilename json file name
     */
	public ScreenRenderer(Context pContext, String pFilename, Object pObserver) 
	{
		// Nothing is parsed here; the config is loaded only when renderScreenOnView runs.
		mContext = pContext;
		mFilename = pFilename;
		mObserver = pObserver;
		mFieldView = new HashMap<String, View>();
		mFieldViewFormat = new HashMap<String, ScreenRenderFieldDataPojo>();
		marginmapping = new HashMap<String, String>();
	}
	/**
	 * public interface to inflate Screen Renderer Engine data on main view.
	 * <p>
	 * @param Parent RelativeLayout pointer
     */
	public void renderScreenOnView(RelativeLayout pParent_layout)
	{
		// The parent must be stored before rendering, because setUI attaches its output into the
		// parent's children.
		mParent_layout = pParent_layout;
		getJsonParseData(mFilename);
		renderUI();
	}
	/**
	 * public interface to set model as POJO object for data handling.
	 * <p>
	 * @param RecordData POJO model data object
	 */
	public void setModel(RecordData pRecordData)
	{
		// Stored first, so getModel already returns it when this instance is handed to
		// ScreenRenderUtility.
		mRecordData = pRecordData;
		ScreenRenderUtility.setModel(this);
	}
	/**
	 * public interface to retrieve data POJO object
	 * <p>
	 * @return RecordData POJO model data object
	 */
	public RecordData getModel()
	{
		return mRecordData;
	}
	/**
	 * private convenience method to retrieve data from local json file.
	 * <p>
	 * @param String local json file name
	 * @return  String string representation of local json
     */
	private static String readFile(String pFileName) 
	{
		// Null when the file cannot be read, and the JSONObject constructor in getJsonParseData
		// then fails on the null text.
		return JSONUtility.readJSONFromFile(pFileName);
	}
	/**
	 * private convenience method to render json data on main view.
     */
	private void renderUI() 
	{
		// Padding comes from the top-level "layout" string parsed into mMapping.
		ScreenRenderUtility.setLayoutPadding(mMapping, mParent_layout);
		// The flag stays false when the key is absent or the config failed to parse, and then no
		// section container is built.
		if(this.mHasSection)
		{
			// A new container is created on every render, so refresh does not append to the rows
			// of an earlier render.
			mSection_layout = new LinearLayout(mContext);
			mSection_layout.setOrientation(LinearLayout.VERTICAL);
			mSection_layout.setLayoutParams(ScreenRenderUtility.setLayoutSize(mContext,mMapping));
			setUI(mSectionArraylist,mSECTION_ID);
		}
		if(this.mHasFooter)
		{
			mFooter_layout = new LinearLayout(mContext);
			mFooter_layout.setOrientation(LinearLayout.VERTICAL);
			mFooter_layout.setLayoutParams(ScreenRenderUtility.setLayoutSize(mContext,mMapping));
			setUI(mFooterArraylist,mFOOTER_ID);
		}
	}
	/**
	 * private convenience method to render UI on dynamic views.
	 * 
	 * @param ArrayList<ArrayList<ScreenRenderSubSectionDataPojo>> Main Arraylist to create sub views
	 * @param int Main Id either is specifying SectionModel or FooterModel
     */
	private void setUI( ArrayList<ArrayList<ScreenRenderSubSectionDataPojo>> pArraylist, int pId ) 
	{
		// Each row becomes a horizontal layout with weightSum 1, and each subsection gets a weight
		// of pct/100. For example, pct values "40" and "60" split the row 0.4/0.6. Each field
		// entry becomes one horizontal line, stacked vertically inside its subsection.
		int vArrSize = pArraylist.size();
		for ( int i = 0; i < vArrSize; i++ )
		{
			LinearLayout vSection_Linear = new LinearLayout(mContext);
			vSection_Linear.setLayoutParams(mLp_M_W);
			vSection_Linear.setOrientation(LinearLayout.HORIZONTAL);
			vSection_Linear.setWeightSum(1.0f);
			int vSubsectionArrSize = pArraylist.get(i).size();
			for ( int j = 0; j < vSubsectionArrSize; j++ ) 
			{
				LinearLayout vSection_l = new LinearLayout(mContext);
				ArrayList<ArrayList<ScreenRenderFieldDataPojo>> vTempFieldArr = pArraylist.get(i).get(j).getField();
				// Must be a numeric string, because Float.parseFloat below turns it into the
				// weight; a missing pct arrives as "" from optString.
				String vSub_Section_Pct = pArraylist.get(i).get(j).getPct();
				int vTempFieldArrSize = vTempFieldArr.size();
				// One vertical container per subsection collects all of its field lines.
				LinearLayout vSubsection_Linear = new LinearLayout(mContext);
				for ( int k = 0; k < vTempFieldArrSize; k++ )
				{
					LinearLayout vCompositelinear = new LinearLayout(mContext);
					vCompositelinear.setLayoutParams(mLp_M_W);
					vCompositelinear.setOrientation(LinearLayout.HORIZONTAL);
					vCompositelinear.setWeightSum(1.0f);
					vCompositelinear.setGravity(16);
					// vSinglelinear holds a lone field, and vCompositelinear holds the fields of a
					// composite entry side by side.
					LinearLayout vSinglelinear = new LinearLayout(mContext);
					vSinglelinear.setLayoutParams(mLp_M_W);
					vSinglelinear.setOrientation(LinearLayout.HORIZONTAL);
					vSinglelinear.setWeightSum(1.0f);
					vSinglelinear.removeAllViews();
					// An entry of size 1 goes into vSinglelinear, including a composite array that
					// holds only one field.
					final int mTempCompositeFieldArrSize = vTempFieldArr.get(k).size();
					for ( int x = 0; x < mTempCompositeFieldArrSize; x++ )
					{
						final ScreenRenderFieldDataPojo mTempFieldObj = vTempFieldArr.get(k).get(x);
						// When createView returns null for the type, the field is skipped and no
						// view is added for it.
						View vView = ScreenRenderUtility.createView(mContext, mTempFieldObj.getType());
						if (vView != null) 
						{
							// The view returned by setViewProperty is the one sized, added and
							// wired below, not the original vView.
							View vNewview = ScreenRenderUtility.setViewProperty(mContext, vView,mTempFieldObj, this);
							ScreenRenderUtility.setFieldSizeAndMargin(mContext, vNewview, mTempFieldObj, this);
							if(mTempCompositeFieldArrSize == 1)
							{
								vSinglelinear.addView(vNewview);
							}
							else
							{
								vCompositelinear.addView(vNewview);
							}
							
							// Only views tagged "Event" get a click listener; on click it passes
							// the field's evt string and mObserver to ScreenRenderUtility.notify.
							if ( vNewview.getTag() != null && (vNewview.getTag().equals("Event")) )
							{
								vNewview.setOnClickListener(new OnClickListener() 
								{
									public void onClick(View v) 
									{
										ScreenRenderUtility.notify(mObserver, mTempFieldObj.getEvt());
									}
								});
							}
							// The comparison ignores case, so "yes" or "Yes" hides the view; any
							// other value, including the empty default, shows it.
							if ( mTempFieldObj.getHid().equalsIgnoreCase("YES") )
							{
								vNewview.setVisibility(View.GONE);
							} 
							else 
							{
								vNewview.setVisibility(View.VISIBLE);
							}
						}
					}
					// The weight is pct/100: "50" gives 0.5 of the row's weightSum of 1.0, with
					// width 0 so the weight decides the width.
					LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(
							0, LayoutParams.WRAP_CONTENT,Float.parseFloat(vSub_Section_Pct) / 100);
					// Both branches set the same params on the subsection; they differ only in
					// which line layout is added.
					if(mTempCompositeFieldArrSize == 1)
					{
						vSubsection_Linear.setLayoutParams(mLp_M_W);
						vSubsection_Linear.setOrientation(LinearLayout.VERTICAL);
						vSubsection_Linear.addView(vSinglelinear);
						vSection_l.setLayoutParams(vLayoutParams);
						vSection_l.setOrientation(LinearLayout.VERTICAL);
					}
					else
					{
						vSubsection_Linear.setLayoutParams(mLp_M_W);
						vSubsection_Linear.setOrientation(LinearLayout.VERTICAL);
						vSubsection_Linear.addView(vCompositelinear);
						vSection_l.setLayoutParams(vLayoutParams);
						vSection_l.setOrientation(LinearLayout.VERTICAL);
					}
					
				}
				// A subsection with no field entries still adds vSection_l, but without the
				// weighted params, which are set only inside the field loop.
				if (vSubsection_Linear.getChildCount() > 0) 
				{
					vSection_l.addView(vSubsection_Linear);
				} 
				vSection_Linear.addView(vSection_l);
			}
			// pId picks the container: 1 for sections, 2 for the footer.
			if (pId == 1) 
			{
				mSection_layout.addView(vSection_Linear);
			} 
			else if (pId == 2) 
			{
				mFooter_layout.addView(vSection_Linear);
			}
		}
		// Child index 1 of the parent must be a ScrollView and index 0 a LinearLayout, or the
		// casts throw ClassCastException. Clearing them first makes a re-render replace the old
		// content instead of adding to it.
		if (mParent_layout != null) 
		{
			if (pId == 1) 
			{
				((ScrollView) mParent_layout.getChildAt(1)).removeAllViews();
				((ScrollView) mParent_layout.getChildAt(1)).addView(
						mSection_layout);
			}
			if (pId == 2) 
			{
				((LinearLayout) mParent_layout.getChildAt(0)).removeAllViews();
				((LinearLayout) mParent_layout.getChildAt(0)).addView(
						mFooter_layout);
			}
		}
	}
	/**
	 * private convenience method to retrieve local json data from the class path resources.
	 * 
	 * @param String local json file name
     */
	private void getJsonParseData(String pFile) 
	{
		// Flags and mapping are reset on every parse, so a parse that throws early leaves nothing
		// to render.
		mHasSection = false;
		mHasFooter = false;
		mMapping = new HashMap<String, String>();
		try 
		{
			if(mJsonObject == null)
			{
				// A JSONException from text that cannot be parsed is caught below and leaves both
				// flags false.
				mJsonObject = new JSONObject(readFile(String.format(mScreenRenderFileTemplate,pFile)));
			}
			// optString returns "" when "layout" is absent, and that string is still passed to
			// layoutSplitter.
			String vMainLayoutStyle = mJsonObject.optString("layout");
			mMapping.putAll(ScreenRenderUtility.layoutSplitter(vMainLayoutStyle));
			if ( mJsonObject.has("sections") )
			{
				// The array is parsed again from its string form rather than read with
				// getJSONArray.
				JSONArray sectionsArr = new JSONArray(mJsonObject.optString("sections"));
				mHasSection = true;
				mSectionArraylist = new ArrayList<ArrayList<ScreenRenderSubSectionDataPojo>>();
				// mHasSection is set before parsing, so if setParseData stops partway, the rows it
				// already added are still rendered.
				setParseData(sectionsArr, mSECTION_ID);
			}
			if(mJsonObject.has("footer"))
			{
				JSONArray footerArr = new JSONArray(mJsonObject.optString("footer"));
				mHasFooter = true;
				mFooterArraylist = new ArrayList<ArrayList<ScreenRenderSubSectionDataPojo>>();
				setParseData(footerArr, mFOOTER_ID);
			}
		} 
		catch (JSONException je) 
		{
			// The error is printed and not rethrown, so renderUI still runs with whatever was
			// parsed.
			je.printStackTrace();
		}
	}
	/**
	 * private convenience method sets all the main JSON object data into respective POJO object
	 * 
	 * @param JSONArray Main JSON Array with entire json data
	 * @param int Main Id either is specifying SectionModel or FooterModel
     */
	private void setParseData(JSONArray pTempArr, int pId) 
	{
		try
		{
			for (int i = 0; i < pTempArr.length(); i++) 
			{
				JSONObject vJsonObjectSection = pTempArr.getJSONObject(i);
				// "subsections" is required: getString throws when it is missing, and the catch
				// below abandons the rest of this array.
				JSONArray vSubsectionsArr = new JSONArray(vJsonObjectSection.getString("subsections"));
				ArrayList<ScreenRenderSubSectionDataPojo> mSubSectionArraylist = new ArrayList<ScreenRenderSubSectionDataPojo>();
				for (int k = 0; k < vSubsectionsArr.length(); k++)
				{
					JSONObject vJsonObjectSubSection = vSubsectionsArr.getJSONObject(k);
					String vAlign = vJsonObjectSubSection.optString("align");
					String vPct = vJsonObjectSubSection.optString("pct");
					// A missing "fields" gives "", which new JSONArray rejects with a
					// JSONException, caught below.
					JSONArray vFieldsArr = new JSONArray(vJsonObjectSubSection.optString("fields"));
					ArrayList<ArrayList<ScreenRenderFieldDataPojo>> mFieldArraylist = new ArrayList<ArrayList<ScreenRenderFieldDataPojo>>();
					for (int j = 0; j < vFieldsArr.length(); j++) 
					{
						// Each entry is tokenized again to tell a single field (object) from a
						// composite (array of fields sharing one line); entries of any other value
						// type are dropped.
						Object vJsonField = new JSONTokener(vFieldsArr.get(j)
								.toString()).nextValue();
						if (vJsonField instanceof JSONObject) 
						{
							ArrayList<ScreenRenderFieldDataPojo> mNormalFieldArraylist = new ArrayList<ScreenRenderFieldDataPojo>();
							JSONObject vJsonObjectField = vFieldsArr.getJSONObject(j);
							mNormalFieldArraylist.add(getFieldPojoObj(vJsonObjectField));
							mFieldArraylist.add(mNormalFieldArraylist);
						} 
						else if (vJsonField instanceof JSONArray) 
						{
							ArrayList<ScreenRenderFieldDataPojo> mCompositeFieldArraylist = new ArrayList<ScreenRenderFieldDataPojo>();
							JSONArray vCompositeFieldsArr = null;
							try 
							{
								// If this parse fails, vCompositeFieldsArr stays null, the loop
								// runs zero times, and an empty composite entry is still added.
								vCompositeFieldsArr = new JSONArray(vFieldsArr.get(j).toString());
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
							for (int m = 0; m < (vCompositeFieldsArr != null ? vCompositeFieldsArr.length() : 0); m++) 
							{
								JSONObject vJsonObjectField = vCompositeFieldsArr.getJSONObject(m);
								mCompositeFieldArraylist.add(getFieldPojoObj(vJsonObjectField));
							}
							mFieldArraylist.add(mCompositeFieldArraylist);
						}
					}
					ScreenRenderSubSectionDataPojo screenRenderSubSectionDataPojo = new ScreenRenderSubSectionDataPojo();
					screenRenderSubSectionDataPojo.setAlign(vAlign);
					screenRenderSubSectionDataPojo.setPct(vPct);
					screenRenderSubSectionDataPojo.setField(mFieldArraylist);
					mSubSectionArraylist.add(screenRenderSubSectionDataPojo);
				}
				// A row is appended only after all of its subsections have parsed, so a row that
				// throws midway is never added.
				if (pId == mSECTION_ID) 
				{
					mSectionArraylist.add(mSubSectionArraylist);
				}
				else if (pId == mFOOTER_ID) 
				{
					mFooterArraylist.add(mSubSectionArraylist);
				}
			}
		}
		catch(JSONException je)
		{
			je.printStackTrace();
		}
	}
	/**
	 * private convenience method set JSON Object data into POJO object and return respective POJO object
	 * 
	 * @param JSONObject individual field json object
	 * @return ScreenRenderFieldDataPojo individual field pojo object
     */
	private ScreenRenderFieldDataPojo getFieldPojoObj(JSONObject pJsonObject) 
	{
		// Every key defaults to "", so the POJO gets no null strings from this method.
		String vId = pJsonObject.optString("id","");
		String vLbl = pJsonObject.optString("lbl","");
		String vType = pJsonObject.optString("type","");
		String vLayout = pJsonObject.optString("layout","");
		String vMargin = pJsonObject.optString("margin","");
		String vStyle = pJsonObject.optString("style","");
		String vRq = pJsonObject.optString("rq","");
		String vImg = pJsonObject.optString("img","");
		String vHid = pJsonObject.optString("hid","");
		String vEvt = pJsonObject.optString("evt","");
		String vDisp = pJsonObject.optString("disp","");
		String vVal = pJsonObject.optString("val","");
		
		ScreenRenderFieldDataPojo vReturnScreenRenderFieldDataPojo = new ScreenRenderFieldDataPojo();
		vReturnScreenRenderFieldDataPojo.setId(vId);
		vReturnScreenRenderFieldDataPojo.setLbl(vLbl);
		vReturnScreenRenderFieldDataPojo.setType(vType);
		vReturnScreenRenderFieldDataPojo.setLayout(vLayout);
		vReturnScreenRenderFieldDataPojo.setMargin(vMargin);
		vReturnScreenRenderFieldDataPojo.setStyle(vStyle);
		vReturnScreenRenderFieldDataPojo.setImg(vImg);
		vReturnScreenRenderFieldDataPojo.setRq(vRq);
		vReturnScreenRenderFieldDataPojo.setHid(vHid);
		vReturnScreenRenderFieldDataPojo.setEvt(vEvt);
		vReturnScreenRenderFieldDataPojo.setDisp(vDisp);
		vReturnScreenRenderFieldDataPojo.setVal(vVal);
		return vReturnScreenRenderFieldDataPojo;
	}
	/**
	 * public interface programmatically updates view with desired value.
	 * 
	 * @param String field view id
	 * @param String field value to be update
     */
	public void updateFieldWithValue(String pIdkey, String pValue) 
	{
		// An unknown id is ignored, and so is a view that is not a TextView.
		if (mFieldView.containsKey(pIdkey)) 
		{
			ScreenRenderUtility.showLog("", "key: " + pIdkey + " value: "+ String.valueOf(mFieldView.get(pIdkey)));
			View vView = mFieldView.get(pIdkey);
			if (vView instanceof TextView) 
			{
				((TextView) vView).setText(pValue);
			}
		}
	}
	/**
	 * public interface programmatically update view with desire style.
	 * <p>
	 * 
	 * @param String view id
	 * @param String style to be updated in view
	 */
	public void updateFieldWithStyle(String pIdkey, String pValue) 
	{
		if (mFieldView.containsKey(pIdkey)) 
		{
			HashMap<String, String> tempHashMap;
			ScreenRenderUtility.showLog("", "key: " + pIdkey + " value: " + String.valueOf(mFieldView.get(pIdkey)));
			View vView = mFieldView.get(pIdkey);
			if (vView instanceof TextView) 
			{
				// In the returned map, "0" is read as the text size, "Color0" as the text colour
				// and "Color1" as the background colour.
				tempHashMap = ScreenRenderUtility.getStyleFormatForStyle(pValue);
				if (tempHashMap.get("0") != null) 
				{
					((TextView) vView).setTextSize(Integer.parseInt(tempHashMap.get("0")));
				}
				// The background from "Color1" is applied only when the map also holds both
				// "Color0" and "c1"; otherwise only the text colour is set.
				if (tempHashMap.containsKey("Color0") && tempHashMap.containsKey("c1")) 
				{
					if (tempHashMap.get("Color0") != null) 
					{
						((TextView) vView).setTextColor(Color.parseColor(tempHashMap.get("Color0")));
					}
					if (tempHashMap.get("Color1") != null) 
					{
						vView.setBackgroundColor(Color.parseColor(tempHashMap.get("Color1")));
					}
				} 
				else 
				{
					if (tempHashMap.get("Color0") != null) 
					{
						((TextView) vView).setTextColor(Color.parseColor(tempHashMap.get("Color0")));
					}
				}
			}
		}
	}
	/**
	 * public interface programmatically updates view with desire layout.
	 * <p>
	 * 
	 * @param String view id
	 * @param String layout to be updated in view
	 */
	public void updateFieldWithLayout(String pIdkey, String pLayout)
	{
		// Added to a non-special height before convertToDp, e.g. a height of "20" becomes
		// convertToDp(25).
		int vHeight_multi_factor = 5;
		if (mFieldView.containsKey(pIdkey)) 
		{
			HashMap<String, String> vTempHashMap;
			ScreenRenderUtility.showLog("", "key: " + pIdkey + " value: " + String.valueOf(mFieldView.get(pIdkey)));
			View vView = mFieldView.get(pIdkey);
			LinearLayout.LayoutParams vLinLayoutParam = null;
			vTempHashMap = ScreenRenderUtility.getLayoutFormatForLayout(pLayout);
			// Key "0" is read as the height and key "1" as the width; at least two entries are
			// needed.
			if (vTempHashMap.get("0") != null && vTempHashMap.size() >= 2) 
			{
				// Percent-width branch: height "0"/"0%" wraps, "100%" matches the parent, and any
				// other value has its % stripped and 5 added. Width 0% wraps, 100% matches, and
				// other values use width 0 with weight pct/100. For example, width "30%" and
				// height "20" give weight 0.3 and height convertToDp(25).
				if (Integer.parseInt(vTempHashMap.get("0").replace("%", "")) >= 0 && vTempHashMap.get("1").contains("%")) 
				{
					float percentage_weight = Integer.parseInt(vTempHashMap.get("1").replace("%","")) / 100.0f;
					int width = 0;
					int height = 0;
					int percentage_val = Integer.parseInt(vTempHashMap.get("1").replace("%", ""));
					String actual_height = vTempHashMap.get("0");
					switch (actual_height) 
					{
						case "0%":
						case "0":
							height = LayoutParams.WRAP_CONTENT;
							break;
						case "100%":
							height = LayoutParams.MATCH_PARENT;
							break;
						default:
							width = 0;
							// Integer.parseInt throws NumberFormatException on a non-numeric
							// height, and nothing here catches it.
							height = ScreenRenderUtility.convertToDp(mContext, (Integer.parseInt(actual_height.replace("%", ""))) + vHeight_multi_factor);
							break;
					}
					if (percentage_val == 0) 
					{
						vLinLayoutParam = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, height);
					} 
					else if (percentage_val == 100) 
					{
						vLinLayoutParam = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, height);
					} 
					else 
					{
						vLinLayoutParam = new LinearLayout.LayoutParams( width, height,percentage_weight);
					}
				} 
				else if (Integer.parseInt(vTempHashMap.get("0")) > 0 && !vTempHashMap.get("1").contains("%")) 
				{
					// Absolute branch: a width without % and a height above 0 are both passed
					// through convertToDp, with no weight.
					vLinLayoutParam = new LinearLayout.LayoutParams(ScreenRenderUtility.convertToDp(mContext, Integer.parseInt(vTempHashMap.get("1"))),
							ScreenRenderUtility.convertToDp(mContext, Integer.parseInt(vTempHashMap.get("0"))));
				}
			}
			// When the layout string matches neither branch the view keeps its layout params.
			if (vLinLayoutParam != null)
				vView.setLayoutParams(vLinLayoutParam);
		}
	}
	/**
	 * public interface for section list view. 
	 * 
	 * @return LinearLayout mSection_layout
     */
	public View getListViewFromSection() 
	{
		// Null until a render has seen a "sections" key.
		return mSection_layout;
	}
	/**
	 * public interface for retrieving field view.
	 * <p>
	 * 
	 * @param String view id
	 * @return View view pointer
     */
	public View getField(String pIdkey)
	{
		// Returns null for an id that has no entry.
		return mFieldView.containsKey(pIdkey) ? mFieldView.get(pIdkey) : null;
	}
	/**
	 * public interface for refreshing Screen Renderer Engine.
	 * <p>
     */
	public void refresh() 
	{
		((ScrollView) mParent_layout.getChildAt(1)).removeAllViews();
		((LinearLayout) mParent_layout.getChildAt(0)).removeAllViews();
		
		// Requires an earlier renderScreenOnView, since both slots of mParent_layout were just
		// cleared. The cached mJsonObject is reused, so the views are rebuilt from the same
		// config.
		getJsonParseData(mFilename);
		renderUI();
		// Called again because the views it was last given have just been replaced; setModel makes
		// the same call.
		ScreenRenderUtility.setModel(this);
	}
}
