/*
 * Builds Android widgets for screen fields described by ScreenRenderFieldDataPojo objects, styles
 * and sizes them, and later fills them from a RecordData object by reflection. createView picks a
 * widget from a field type code such as CHAR, DATE or MAP. setViewProperty applies colours, bold,
 * text size, alignment, images and an event tag from a style and a layout, each given inline as a
 * "|"-separated string or as a preset name resolved through two lookup tables. It also records the
 * view and its field under the field id in the renderer's mFieldView and mFieldViewFormat maps.
 * setModel must run after that, because setTextToView walks mFieldView and writes each record
 * value into its view.
 */
package com.branerix.android.eam.transit.ScreenRenderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * All methods are static; per-screen state lives in the ScreenRenderer passed in, namely its
 * mFieldView, mFieldViewFormat and marginmapping maps and its mRecordData.
 */
public class ScreenRenderUtility {

    /**
     * Only views already registered in mFieldView by setViewProperty are reached, so fields styled
     * after this call stay empty until it runs again.
     */
    public static void setModel(ScreenRenderer screenRenderer) {

        setTextToView(screenRenderer.mRecordData, screenRenderer);

    }

    /**
     * Type codes are case-sensitive. TextView, ImageView, CheckBox, ListView, LinearLayout,
     * EditText, the BUTTON Button and the map view are made by reflection through getView. DATE,
     * TIME, PLAY, TEXT, NUMERIC and DATETIME each get a Button built directly and made neither
     * focusable nor clickable. An unknown code returns null, and a null code throws
     * NullPointerException from the string switch.
     */
    public static View createView(Context pContext, String Type) {

        View vReturnView = null;
        String vWidget = "";
        switch (Type) {
            case "CHAR":
                vWidget = "android.widget.TextView";
                vReturnView = getView(pContext, vWidget);
                break;

            case "NOTE":

                vWidget = "android.widget.TextView";
                vReturnView = getView(pContext, vWidget);
                break;

            case "BUTTON":

                vWidget = "android.widget.Button";
                vReturnView = getView(pContext, vWidget);
                break;

            case "IMAGE":

                vWidget = "android.widget.ImageView";
                vReturnView = getView(pContext, vWidget);
                break;

            case "BOOL":
                vWidget = "android.widget.CheckBox";
                vReturnView = getView(pContext, vWidget);
                break;

            case "DATE":
                vWidget = "android.widget.Button";
                // The button is built directly rather than through getView so that
                // setStyleCustomField can turn off its focus and click handling before it is
                // returned.
                Button btn = new Button(pContext);
                setStyleCustomField(btn);
                vReturnView = btn;
                break;

            case "LIST":
                vWidget = "android.widget.ListView";
                vReturnView = getView(pContext, vWidget);
                break;

            case "TIME":
                vWidget = "android.widget.Button";
                Button btn_time = new Button(pContext);
                setStyleCustomField(btn_time);
                vReturnView = btn_time;
                break;

            case "PLAY":
                vWidget = "android.widget.Button";
                Button btn_play = new Button(pContext);
                setStyleCustomField(btn_play);
                vReturnView = btn_play;
                break;

            case "PANEL":
                vWidget = "android.widget.LinearLayout";
                vReturnView = getView(pContext, vWidget);
                break;

            case "TEXT":
                vWidget = "android.widget.Button";
                Button btn_time1 = new Button(pContext);
                setStyleCustomField(btn_time1);
                vReturnView = btn_time1;
                break;

            case "NUMERIC":
                vWidget = "android.widget.Button";
                Button btn_numeric = new Button(pContext);
                setStyleCustomField(btn_numeric);
                vReturnView = btn_numeric;
                break;

            case "DATETIME":
                vWidget = "android.widget.Button";
                Button btn_dateTime = new Button(pContext);
                setStyleCustomField(btn_dateTime);
                vReturnView = btn_dateTime;
                break;

            case "EDIT":

                vWidget = "android.widget.EditText";
                vReturnView = getView(pContext, vWidget);
                break;

            // The map class is loaded by name, so when it is not on the class path getView catches
            // ClassNotFoundException and this case returns null.
            case "MAP":
                vWidget = "com.google.android.gms.maps.MapView";
                vReturnView = getView(pContext, vWidget);
                break;
        }
        showLog(pContext.getClass().getSimpleName(), "View : " + vWidget);
        return vReturnView;
    }

    /**
     * Instantiates the named class through its public constructor taking a single Context. Any
     * reflection failure, including an exception thrown inside that constructor, is caught and its
     * stack trace printed, and null is returned. A class that is not a View makes the cast throw
     * ClassCastException, which is not caught.
     */
    private static View getView(Context pContext, String pWidget) {
        View vReturnView = null;
        try {
            Class<?> vViewClass = Class.forName(pWidget);
            // Each widget class named in createView has a public constructor taking only a
            // Context.
            vReturnView = (View) vViewClass.getConstructor(Context.class).newInstance(pContext);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (vReturnView == null) {
            vReturnView = null;
        }
        return vReturnView;
    }

    /**
     * setViewProperty may also clear clickable later for fields with no event, but nothing in this
     * class turns focus or clicks back on.
     */
    private static void setStyleCustomField(View pView) {
        pView.setFocusable(false);
        pView.setClickable(false);
    }

    /**
     * Turns layout keys "0" (height) and "1" (width) into AbsListView parameters. A null map or
     * one with fewer than two entries returns null. "100%" means match parent, "0%" means wrap
     * content, and any other pair with neither value at 0% or 100% is read as dp sizes.
     */
    public static AbsListView.LayoutParams setLayoutSize(Context pContext, HashMap<String, String> pLayout_Mapping) {

        AbsListView.LayoutParams vRelLayoutParam = null;

        if (pLayout_Mapping != null && pLayout_Mapping.size() >= 2) {

            String vLayoutMappingVal_0 = pLayout_Mapping.get("0");
            String vLayoutMappingVal_1 = pLayout_Mapping.get("1");

            // Once the size check passes, keys "0" and "1" must both be present, or equals throws
            // NullPointerException on the missing one.
            if (vLayoutMappingVal_0.equals("100%") && vLayoutMappingVal_1.equals("100%")) {
                //match_parent
                vRelLayoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

            } else if (!vLayoutMappingVal_0.equals("100%") && !vLayoutMappingVal_1.equals("100%")
                    && !vLayoutMappingVal_0.equals("0%") && !vLayoutMappingVal_1.equals("0%")) {

                // Key "0" goes in as the height and key "1" as the width. For
                // example, "16" and "40" on a 2.0 density screen give 32 and 80 pixels.
                int height = convertToDp(pContext,
                        Integer.parseInt(pLayout_Mapping.get("0").replace("%", "")));
                int width = convertToDp(pContext,
                        Integer.parseInt(pLayout_Mapping.get("1").replace("%", "")));

                vRelLayoutParam = new AbsListView.LayoutParams(width, height);

            } else if (vLayoutMappingVal_0.equals("0%") && vLayoutMappingVal_1.equals("0%")) {
                // Both "0%" means size to content on both sides.
                vRelLayoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            } else if (vLayoutMappingVal_0.equals("0%") && vLayoutMappingVal_1.equals("100%")) {
                // Key "1" at 100% fills the width while key "0" at 0% wraps the height; the next
                // branch is the mirror case.
                vRelLayoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            } else if (vLayoutMappingVal_0.equals("100%") && vLayoutMappingVal_1.equals("0%")) {
                vRelLayoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT);
            } else {
                // Remaining mixes, such as "100%" with "40" or "0%" with "40", fall back to
                // wrapping both sides.
                vRelLayoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }

        }

        return vRelLayoutParam;

    }

    /**
     * Sets padding on pMainlay from keys "2" to "5" in left, top, right, bottom order, as raw
     * pixels, since setPadding takes pixels and no dp conversion happens here. The entry count
     * decides how many sides are read, and unread sides become 0. The count includes every key in
     * the map, so Alignment or Color entries change which branch runs. A null map throws at the
     * first log call, and a null layout skips everything.
     */
    public static void setLayoutPadding(HashMap<String, String> pMapping, RelativeLayout pMainlay) {

        showLog("mapping", pMapping.size() + "");
        showLog("", "value v" + pMapping.get("0"));
        if (pMapping.size() >= 2 && pMainlay != null) {

            // Six entries read all four sides, five read three, four read two and three read one;
            // two entries, or more than six, clear the padding.
            if (pMapping.size() == 6) {
                // Values must be plain integers; a "%" or a missing key makes parseInt throw
                // NumberFormatException.
                pMainlay.setPadding(
                        Integer.parseInt(pMapping.get("2")),
                        Integer.parseInt(pMapping.get("3")),
                        Integer.parseInt(pMapping.get("4")),
                        Integer.parseInt(pMapping.get("5")));
            } else if (pMapping.size() == 5) {
                pMainlay.setPadding(
                        Integer.parseInt(pMapping.get("2")),
                        Integer.parseInt(pMapping.get("3")),
                        Integer.parseInt(pMapping.get("4")),
                        0);
            } else if (pMapping.size() == 4) {


                pMainlay.setPadding(
                        Integer.parseInt(pMapping.get("2")),
                        Integer.parseInt(pMapping.get("3")),
                        0,
                        0);

            } else if (pMapping.size() == 3) {
                pMainlay.setPadding(
                        Integer.parseInt(pMapping.get("2")),
                        0,
                        0,
                        0);
            } else {
                pMainlay.setPadding(0, 0, 0, 0);
            }
        }

    }

    //0=Font size, 1=Font style (B=bold), ColorN=text and background colours
    public static HashMap<String, String> getStyleFormatForStyle(String pStyle) {

        // Resolves a style name to its preset and parses it with styleSplitter into "0" size, an
        // optional "1" flag, and Color0 and Color1. For example "NRLBOLDRED" gives 0=14, 1=B,
        // Color0=#FFFFFF, Color1=#FF0000, while "TTL" gives only 0=16 and Color0. Names are
        // case-sensitive, unknown names get "14|#6b8270", and a null name throws
        // NullPointerException.
        String vReturnStyleVal = "";

        switch (pStyle) {
            case "TTL":
                vReturnStyleVal = "16|#b71108";
                break;
            case "TTLBLUE":
                vReturnStyleVal = "16|#368AC0";
                break;

            case "TTLORANGE":
                vReturnStyleVal = "16|#993300";
                break;
            case "STTL":
                vReturnStyleVal = "15|#50535A";
                break;
            case "NRL":
                vReturnStyleVal = "15|#ABAEB7";
                break;

            case "NRV":
                vReturnStyleVal = "15|#464247";
                break;

            case "NRLBOLD":
                vReturnStyleVal = "14,B|#6b8270";
                break;

            case "ICN":
                vReturnStyleVal = "14|#51aa67";
                break;

            case "NRLBOLDGRAY":
                vReturnStyleVal = "14,B|#6b8270";
                break;

            case "NRLBOLDRED":
                // A second colour is what makes setViewProperty paint a background; single-colour
                // presets change only the text colour.
                vReturnStyleVal = "14,B|#FFFFFF,#FF0000";
                break;

            case "NRLBOLDBLUE":
                vReturnStyleVal = "14,B|#009fff";
                break;

            case "NRLBOLDGREEN":
                vReturnStyleVal = "14,B|#51aa67";
                break;

            case "BTNGREEN":
                vReturnStyleVal = "18,B|#FFFFFF,#76B051";
                break;

            case "BTNBLUE":
                vReturnStyleVal = "18,B|#FFFFFF,#368AC0";
                break;

            case "NRLBOLDBLACK":
                vReturnStyleVal = "14,B|#000000";
                break;

            case "CELLTITLE":
                vReturnStyleVal = "16|#368AC0";
                break;

            case "CELLTITLE2":
                vReturnStyleVal = "16|#464247";
                break;

            case "CELLFIELD":
                vReturnStyleVal = "15|#ABAEB7";
                break;
            case "CELLVALUE":
                vReturnStyleVal = "15|#464247";
                break;
            case "DATE1":
                vReturnStyleVal = "16|#000000,#d4d4d4";
                break;
            case "PANEL":
                vReturnStyleVal = "16|#000000";
                break;
            case "START":
                vReturnStyleVal = "12|#000000,#d4d4d4";
                break;
            case "RESET":
                vReturnStyleVal = "12|#000000,#d4d4d4";
                break;
            case "BTNCLEAR":
                vReturnStyleVal = "12|#000000,#ffffff";
                break;
            case "BTNQUICKISSUE":
                vReturnStyleVal = "14|#000000,#ffffff";
                break;
            case "CELLFIELD1":
                vReturnStyleVal = "12|#ABAEB7";
                break;
            case "CELLVALUE1":
                vReturnStyleVal = "12|#464247";
                break;
            case "CELLTITLE1":
                vReturnStyleVal = "14|#368AC0";
                break;
            case "CELLTITLE21":
                vReturnStyleVal = "14|#464247";
                break;
            default:
                vReturnStyleVal = "14|#6b8270";
                break;
        }
        return styleSplitter(vReturnStyleVal);
    }

    //0=Height, 1=Width, 2,3,4,5=Left/Top/Right/Bottom margin, AlignmentN=Alignment
    public static HashMap<String, String> getLayoutFormatForLayout(String pLayout) {

        // Resolves a layout name to its preset and parses it with layoutSplitter. "LBL40%" gives
        // 0=16, 1=40%, 2=0, 3=0, 4=5, 5=0 and Alignment0=L. Every preset has an alignment part, so
        // the result always holds Alignment0. Unknown names get "16,0%|0,0,5,0|R", and a null name
        // throws NullPointerException.
        String vReturnLayout = "";

        switch (pLayout) {
            case "LBL":
                vReturnLayout = "16,100%|0,0,0,0|L";
                break;
            case "LBL40%":
                vReturnLayout = "16,40%|0,0,5,0|L";
                break;
            case "LBLNOTE":
                vReturnLayout = "40,100%|0,0,5,0|L";
                break;
            case "LBL40%RIGHT":
                vReturnLayout = "16,40%|0,0,5,0|R";
                break;
            case "LBL60%":
                vReturnLayout = "16,60%|0,0,0,0|L";
                break;
            case "LBLAUTO":
                vReturnLayout = "16,0%|0,0,0,0|L";
                break;
            case "LBLCENTER":
                vReturnLayout = "16,100%|0,0,0,0|C";
                break;
            case "LBL50%LEFT":
            case "LBL50%":
                vReturnLayout = "16,50%|0,0,0,0|L";
                break;
            case "LBLFULLLEFT":
                vReturnLayout = "16,100%|0,0,0,0|L";
                break;
            case "LBL50%RIGHT":
                vReturnLayout = "16,50%|0,0,0,0|R";

                break;
            case "LBL50%CENTER":
                vReturnLayout = "16,50%|0,0,0,0|C";
                break;
            case "LBLTTL":
                vReturnLayout = "16,100%|0,0,0,2|L";
                break;
            case "LBLSTTL":
                vReturnLayout = "16,100%|0,0,0,5|L";
                break;
            case "EDITSTTL":
                vReturnLayout = "40,100%|0,0,0,0|L";
                break;
            case "BTN":
                vReturnLayout = "40,100%|0,5,0,5|C";
                break;
            case "ICN":
                // Two alignment letters give Alignment0=R and Alignment1=C; setAlignmentToField
                // reads only Alignment0. The plain sizes make setFieldSizeAndMargin give a 10 dp
                // wide, 20 dp high view.
                vReturnLayout = "20,10|0,0,0,0|R,C";
                break;
            case "ICN2":
                vReturnLayout = "19,22|0,0,0,0|C";
                break;
            case "ICNCENTER":
                vReturnLayout = "30,30|0,0,0,0|C";
                break;
            case "ICNCENTER3":
                vReturnLayout = "35,35|0,0,0,0|C";
                break;
            case "ICNCENTER2":
                vReturnLayout = "25,25|0,0,0,0|C";
                break;
            case "ICN5060":
                vReturnLayout = "60,50|0,0,0,0|R,C";
                break;
            case "DATE":
                vReturnLayout = "50,100%|5,0,5,0|C";
                break;
            case "PANEL":
                vReturnLayout = "100,100%|0,10,0,10|C";
                break;
            case "PANELLEFT":
                vReturnLayout = "100,100%|0,10,0,10|L";
                break;
            case "LISTCUSTOM":
                vReturnLayout = "100,100%|0,0,0,5|L";
                break;
            case "LIST":
                // With both values at 100%, setFieldSizeAndMargin matches the parent in both
                // directions.
                vReturnLayout = "100%,100%|0,0,0,0|L";
                break;
            case "BTNSMALL":
                vReturnLayout = "40,100%|0,0,0,0|C";
                break;
            case "BTNLAYOUT":
                vReturnLayout = "100%,100%|0,0,0,0|L";
                break;
            default:
                vReturnLayout = "16,0%|0,0,5,0|R";
                break;
        }
        return layoutSplitter(vReturnLayout);
    }

    /**
     * Resolves the field's style and layout, registers the view under the field id, tags it by
     * event, and then styles it according to its widget class. The same view object is returned.
     * The style and layout strings must be non-null.
     */
    public static View setViewProperty(Context pContext, View pView, ScreenRenderFieldDataPojo pObject, ScreenRenderer pScreenRenderer) {

        String vStyleVal = pObject.getStyle();
        String vLayVal = pObject.getLayout();

        HashMap<String, String> vTempStyleHashMap = null;
        HashMap<String, String> vTempLayoutHashMap = null;

        // A style containing "|" is parsed as written; anything else is looked up as a preset
        // name. The layout below follows the same rule.
        if (vStyleVal.contains("|")) {
            vTempStyleHashMap = styleSplitter(vStyleVal);
        } else {
            vTempStyleHashMap = getStyleFormatForStyle(vStyleVal);
        }

        if (vLayVal.contains("|")) {
            vTempLayoutHashMap = layoutSplitter(vLayVal);
        } else {
            vTempLayoutHashMap = getLayoutFormatForLayout(vLayVal);
        }

        // This registration is what lets setTextToView find and fill the view later. A second
        // field with the same id replaces the first in both maps.
        pScreenRenderer.mFieldView.put(pObject.getId(), pView);
        pScreenRenderer.mFieldViewFormat.put(pObject.getId(), pObject);

        //for Event value is empty
        if (pObject.getEvt() == null || pObject.getEvt().isEmpty()) {
            // Fields without an event are tagged NonEvent and lose click handling. Other fields
            // are tagged Event but keep their current clickable state, so a date or time button
            // made non-clickable in createView stays that way.
            pView.setTag("NonEvent");
            pView.setClickable(false);

        } else {
            pView.setTag("Event");
        }

        // The order of these checks matters. CheckBox is a Button, and Button and EditText are
        // TextViews, so each subclass must be tested before its parent or it would get the
        // parent's styling.
        if (pView instanceof CheckBox) {

            if (!TextUtils.isEmpty(pObject.getLayout())) {
                if (vTempLayoutHashMap.containsKey("Alignment0")) {
                    setAlignmentToField(pView, pObject);
                }
            }

        } else if (pView instanceof Button) {

            String type = pObject.getType();

            if (!TextUtils.isEmpty(type)) {

                // For styles START and RESET a PLAY button draws its icon above its text, while
                // any other style leaves the top drawable null. Its text is set to 10 sp here, but
                // the START and RESET presets carry two colours, so the style branch below later
                // sets the size to 12.
                if (type.equalsIgnoreCase("PLAY")) {

                    Drawable img = null;

                    if (pObject.getStyle().equals("START")) {
                        img = ContextCompat.getDrawable(pContext, R.drawable.start);

                    } else if (pObject.getStyle().equals("RESET")) {
                        img = ContextCompat.getDrawable(pContext, R.drawable.reset);
                    }

                    ((Button) pView).setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    ((Button) pView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                }

            }

            if (!TextUtils.isEmpty(pObject.getLayout())) {
                if (vTempLayoutHashMap.containsKey("Alignment0")) {
                    setAlignmentToField(pView, pObject);
                }
            }

            // Date, date-time, numeric and time buttons always get the fixed text colour #313236
            // and skip the style's bold flag, size and colours.
            if ((type.equals("DATE") || (type.equals("DATETIME") || (type.equals("NUMERIC") || (type.equals("TIME")))))) {

                ((Button) pView).setTextColor(Color.parseColor("#313236"));
            } else {
                if (!TextUtils.isEmpty(pObject.getStyle())) {

                    // Only the value "B" under key "1" has an effect; any other flag is ignored.
                    if (vTempStyleHashMap.containsKey("1")) {

                        if (vTempStyleHashMap.get("1") != null) {
                            switch (vTempStyleHashMap.get("1")) {
                                case "B":
                                    ((Button) pView).setTypeface(null, Typeface.BOLD);
                                    break;
                            }
                        }

                    }
                    // With two colours the button takes its text colour and its text size from key
                    // "0", parsed as a float in sp. With one colour only the text colour changes
                    // and the size is left alone.
                    if (vTempStyleHashMap.containsKey("Color0") && vTempStyleHashMap.containsKey("Color1")) {

                        if (vTempStyleHashMap.get("Color0") != null && !type.equals("DATE") && !type.equals("TIME")
                                && !type.equals("DATETIME")) {

                            ((Button) pView).setTextColor(Color.parseColor(vTempStyleHashMap.get("Color0")));
                            ((Button) pView).setTextSize(Float.parseFloat(vTempStyleHashMap.get("0")));
                        }

                        if (vTempStyleHashMap.get("Color1") != null && !type.equals("DATE") && !type.equals("TIME")
                                && !type.equals("DATETIME")) {

                            // The background is skipped only for a TEXT field using the DATE1
                            // style; every other combination paints Color1.
                            if (!type.equals("TEXT") || (!vStyleVal.equals("DATE1"))) {
                                pView.setBackgroundColor(Color.parseColor(vTempStyleHashMap.get("Color1")));
                            }
                        }
                    } else {

                        if (vTempStyleHashMap.get("Color0") != null) {
                            ((Button) pView).setTextColor(Color.parseColor(vTempStyleHashMap.get("Color0")));

                        }
                    }
                }
            }

            // The image is applied after the colours, so its background resource replaces any
            // Color1 background set above.
            if (!TextUtils.isEmpty(pObject.getImg())) {
                pView.setBackgroundResource(ScreenRenderImageUtility.getImage(pObject.getImg()));
            }

        } else if (pView instanceof EditText) {

            if (!TextUtils.isEmpty(pObject.getLayout())) {
                if (vTempLayoutHashMap.containsKey("Alignment0")) {
                    setAlignmentToField(pView, pObject);
                }
            }

            if (!TextUtils.isEmpty(pObject.getStyle())) {

                if (vTempStyleHashMap.containsKey("1")) {

                    if (vTempStyleHashMap.get("1") != null) {

                        switch (vTempStyleHashMap.get("1")) {
                            case "B":
                                ((EditText) pView).setTypeface(null, Typeface.BOLD);
                                break;
                        }
                    }

                }

                // Here the size goes through Integer.parseInt, so it must be a whole number;
                // "14.5" throws NumberFormatException.
                if (vTempStyleHashMap.get("0") != null)
                    ((EditText) pView).setTextSize(Integer.parseInt(vTempStyleHashMap.get("0")));

                // With two colours the field gets both text and background colour; with one, only
                // the text colour.
                if (vTempStyleHashMap.containsKey("Color0") && vTempStyleHashMap.containsKey("Color1")) {

                    if (vTempStyleHashMap.get("Color0") != null) {

                        ((EditText) pView).setTextColor(Color.parseColor(vTempStyleHashMap.get("Color0")));
                    }

                    if (vTempStyleHashMap.get("Color1") != null) {
                        pView.setBackgroundColor(Color.parseColor(vTempStyleHashMap.get("Color1")));
                    }
                } else {

                    if (vTempStyleHashMap.get("Color0") != null) {
                        ((EditText) pView).setTextColor(Color.parseColor(vTempStyleHashMap.get("Color0")));
                    }
                }
            }

        } else if (pView instanceof TextView) {

            // Plain labels such as CHAR and NOTE fields get the same handling as EditText:
            // alignment, bold, a whole-number size, and one or two colours.
            if (!TextUtils.isEmpty(pObject.getLayout())) {
                if (vTempLayoutHashMap.containsKey("Alignment0")) {
                    setAlignmentToField(pView, pObject);
                }
            }

            if (!TextUtils.isEmpty(pObject.getStyle())) {

                if (vTempStyleHashMap.containsKey("1")) {

                    if (vTempStyleHashMap.get("1") != null) {
                        switch (vTempStyleHashMap.get("1")) {
                            case "B":
                                ((TextView) pView).setTypeface(null, Typeface.BOLD);
                                break;
                        }
                    }

                }

                if (vTempStyleHashMap.get("0") != null)
                    ((TextView) pView).setTextSize(Integer.parseInt(vTempStyleHashMap.get("0")));

                if (vTempStyleHashMap.containsKey("Color0") && vTempStyleHashMap.containsKey("Color1")) {

                    if (vTempStyleHashMap.get("Color0") != null) {
                        ((TextView) pView).setTextColor(Color.parseColor(vTempStyleHashMap.get("Color0")));
                    }
                    if (vTempStyleHashMap.get("Color1") != null) {
                        pView.setBackgroundColor(Color.parseColor(vTempStyleHashMap.get("Color1")));
                    }

                } else {

                    if (vTempStyleHashMap.get("Color0") != null) {
                        ((TextView) pView).setTextColor(Color.parseColor(vTempStyleHashMap.get("Color0")));
                    }
                }
            }

        } else if (pView instanceof ImageView) {

            // Without an image name the view shows the equip_noimage placeholder and its alignment
            // is not applied.
            if (!TextUtils.isEmpty(pObject.getImg())) {
                ((ImageView) pView).setImageResource(ScreenRenderImageUtility.getImage(pObject.getImg()));

                if (!TextUtils.isEmpty(pObject.getLayout())) {
                    if (vTempLayoutHashMap.containsKey("Alignment0")) {
                        setAlignmentToField(pView, pObject);
                    }
                }
            } else {
                ((ImageView) pView).setImageResource(R.drawable.equip_noimage);
            }

        } else if (pView instanceof ListView) {

            if (!TextUtils.isEmpty(pObject.getLayout())) {
                if (vTempLayoutHashMap.containsKey("Alignment0")) {
                    setAlignmentToField(pView, pObject);
                }
            }

            if (!TextUtils.isEmpty(pObject.getStyle())) {

                // A list takes only the background colour, and only when the style has both
                // colours.
                if (vTempStyleHashMap.containsKey("Color0") && vTempStyleHashMap.containsKey("Color1")) {
                    if (vTempStyleHashMap.get("Color1") != null) {
                        pView.setBackgroundColor(Color.parseColor(vTempStyleHashMap.get("Color1")));
                    }

                }
            }
        } else if (pView instanceof FrameLayout) {

            // The map view created for MAP is a FrameLayout. Any other FrameLayout is only
            // registered and tagged.
            if (pObject.getType().equals("MAP")) {
                pView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(pObject.getLayout())) {
                    if (vTempLayoutHashMap.containsKey("Alignment0")) {
                        setAlignmentToField(pView, pObject);
                    }
                }
            }
        }

        // A PANEL LinearLayout matches none of the branches above, so it too is only registered
        // and tagged.
        return pView;

    }

    /**
     * Builds LinearLayout parameters from the field's layout, where key "0" is the height and key
     * "1" the width. A width with "%" becomes a weight, and a plain width becomes a fixed dp size.
     * Some field types then replace the result with a full-width, fixed-height size. Margins come
     * from the field's own margin string if it has one, otherwise from layout keys 2 to 5, and
     * buttons also get small dp padding.
     */
    public static void setFieldSizeAndMargin(Context pContext, View pView, ScreenRenderFieldDataPojo pObject, ScreenRenderer pScreenRenderer) {

        LinearLayout.LayoutParams vLinLayoutParam = null;

        String vLayVal = pObject.getLayout();

        HashMap<String, String> vTempHashMap = null;

        if (vLayVal.contains("|")) {
            vTempHashMap = layoutSplitter(vLayVal);
        } else {
            vTempHashMap = getLayoutFormatForLayout(vLayVal);
        }

        // Nothing is set unless the layout has a height under key "0" and at least two entries.
        if (vTempHashMap.containsKey("0") && vTempHashMap.get("0") != null && vTempHashMap.size() >= 2) {

            //percentage width
            if (Integer.parseInt(vTempHashMap.get("0").replace("%", "")) >= 0 && vTempHashMap.get("1").contains("%")) {

                showLog("" + pObject.getId(), "##percentage val" + (Integer.parseInt(vTempHashMap.get("1").replace("%", ""))));


                // The weight is the percentage as a fraction, so "40%" gives 0.4.
                float vPercentage_Weight = (Float.valueOf(Integer.parseInt(vTempHashMap.get("1").replace("%", ""))) / 100);
                int vWidth = 0;
                int vPercentage_Val = Integer.parseInt(vTempHashMap.get("1").replace("%", ""));
                // Five is added to a numeric height before conversion, so "16" becomes 21 dp,
                // which is 42 pixels at density 2.0.
                int vHeight_Multi_Factor = 5;

                String vActual_Height = vTempHashMap.get("0");

                showLog("" + pObject.getId(), "##actual_height " + vActual_Height);

                int vHeight = 0;

                // A height of "0" or "0%" wraps content and "100%" matches the parent. Any other
                // value, with "%" stripped, is read as dp and gets the added five.
                switch (vActual_Height) {
                    case "0":
                    case "0%":
                        vHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                        break;
                    case "100%":
                        vHeight = LinearLayout.LayoutParams.MATCH_PARENT;
                        break;
                    default:
                        vHeight = convertToDp(pContext, Integer.parseInt(vActual_Height.replace("%", "")) + vHeight_Multi_Factor);
                        break;
                }

                // CHAR and BOOL fields always wrap their height, whatever the layout says.
                if (pObject.getType().equals("CHAR") || pObject.getType().equals("BOOL")) {
                    vHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                }

                // A width of "0%" wraps and "100%" matches the parent. Anything between gets zero
                // width plus the weight, so siblings in a horizontal LinearLayout share the row by
                // weight: a "40%" field and a "60%" field split it 2 to 3.
                if (vPercentage_Val == 0) {
                    vLinLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, vHeight);
                } else if (vPercentage_Val == 100) {
                    vLinLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, vHeight);
                } else {
                    vLinLayoutParam = new LinearLayout.LayoutParams(vWidth, vHeight, vPercentage_Weight);
                }

                showLog("" + pObject.getId(), "##width " + vWidth);
                showLog("" + pObject.getId(), "##height " + vHeight);
                showLog("" + pObject.getId(), "##percentage_weight " + vPercentage_Weight);
            } else if (Integer.parseInt(vTempHashMap.get("0")) > 0 && !vTempHashMap.get("1").contains("%")) {
                vLinLayoutParam = new LinearLayout.LayoutParams(
                        convertToDp(pContext, Integer.parseInt(vTempHashMap.get("1"))),
                        convertToDp(pContext, Integer.parseInt(vTempHashMap.get("0"))));
            }

            String vObj_type = pObject.getType();

            // These types ignore the layout size. PLAY, NUMERIC, TIME, DATE, DATETIME and TEXT get
            // full width at DEFAULT_FIELD_HIGHT dp, and MAP gets DEFAULT_MAP_HIGHT dp; any weight
            // worked out above is dropped.
            if (vObj_type.equals("PLAY") || vObj_type.equals("NUMERIC") || vObj_type.equals("TIME")) {
                vLinLayoutParam =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertToDp(pContext, ScreenRenderConstant.DEFAULT_FIELD_HIGHT));
            } else if (vObj_type.equals("MAP")) {
                vLinLayoutParam =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertToDp(pContext, ScreenRenderConstant.DEFAULT_MAP_HIGHT));
            } else if (vObj_type.equals("DATE") || vObj_type.equals("DATETIME") | vObj_type.equals("TEXT")) {
                vLinLayoutParam =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertToDp(pContext, ScreenRenderConstant.DEFAULT_FIELD_HIGHT));
            }

            // Top and bottom start at 0 because the BTNBLUE step below reads them after the
            // if/else, and Java requires them to be definitely assigned.
            int vLeft_margin;
            int vTop_margin = 0;
            int vRight_margin;
            int vBottom_margin = 0;

            // The margin string is split on commas into left, top, right and bottom values in dp.
            if (!TextUtils.isEmpty(pObject.getMargin()) && marginSplitter(pObject.getMargin()) != null) {

                // The values are merged into the renderer's shared marginmapping, so any side a
                // field leaves out keeps the value from an earlier field. After "4,4,4,4", a later
                // "8" yields left 8 and 4 on the other three sides. Sides never set give 0.
                pScreenRenderer.marginmapping.putAll(marginSplitter(pObject.getMargin()));

                showLog("", "##Margin1 :" + pObject.getId());


                vLeft_margin = getMarginVal(pContext, pScreenRenderer.marginmapping.get("0"));
                vTop_margin = getMarginVal(pContext, pScreenRenderer.marginmapping.get("1"));
                vRight_margin = getMarginVal(pContext, pScreenRenderer.marginmapping.get("2"));
                vBottom_margin = getMarginVal(pContext, pScreenRenderer.marginmapping.get("3"));

                assert vLinLayoutParam != null;
                vLinLayoutParam.setMargins(vLeft_margin, vTop_margin, vRight_margin, vBottom_margin);
            } else {

                if (vTempHashMap != null && vTempHashMap.size() >= 2) {
                    showLog("", "##Margin2 :" + pObject.getId());


                    // Without a margin string, layout keys 2 to 5 give the margins; "LBL40%"
                    // yields a 5 dp right margin and 0 on the other sides.
                    vLeft_margin = getMarginVal(pContext, vTempHashMap.get("2"));
                    vTop_margin = getMarginVal(pContext, vTempHashMap.get("3"));
                    vRight_margin = getMarginVal(pContext, vTempHashMap.get("4"));
                    vBottom_margin = getMarginVal(pContext, vTempHashMap.get("5"));

                    assert vLinLayoutParam != null;
                    vLinLayoutParam.setMargins(vLeft_margin, vTop_margin, vRight_margin, vBottom_margin);
                }

            }

            // A TEXT field styled BTNBLUE gets fixed 4 dp side margins and keeps the top and
            // bottom margins chosen above.
            if (vObj_type.equals("TEXT") && pObject.getStyle().equals("BTNBLUE")) {
                assert vLinLayoutParam != null;
                vLinLayoutParam.setMargins(
                        convertToDp(pContext, 4),
                        vTop_margin,
                        convertToDp(pContext, 4),
                        vBottom_margin);
            }

            pView.setLayoutParams(vLinLayoutParam);

            // CheckBox is also a Button, so it gets the 1 dp padding too. PLAY buttons get 4 dp at
            // top and bottom instead of 1.
            if (pView instanceof Button) {

                if (vObj_type.equalsIgnoreCase("PLAY")) {
                    pView.setPadding(
                            convertToDp(pContext, 1),
                            convertToDp(pContext, 4),
                            convertToDp(pContext, 1),
                            convertToDp(pContext, 4)
                    );
                } else {
                    pView.setPadding(
                            convertToDp(pContext, 1),
                            convertToDp(pContext, 1),
                            convertToDp(pContext, 1),
                            convertToDp(pContext, 1)
                    );
                }

            }
        }
    }

    /**
     * Converts one margin entry to pixels through convertToDp. Null or non-integer text, including
     * "5%", gives 0, and the parse error's stack trace is printed. For example "5" at density 3.0
     * gives 15.
     */
    private static int getMarginVal(Context pContext, String pStr) {

        int vReturnMargin = 0;

        if (pStr != null) {
            try {
                vReturnMargin = convertToDp(pContext, Integer.parseInt(pStr));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                vReturnMargin = 0;
            }
        }

        return vReturnMargin;
    }

    /**
     * For each view in mFieldView, reads the record's field named by the view's id and writes the
     * label and value into the view. Buttons of date, date-time, text, numeric and time types get
     * a two-line span with a smaller label and a bold value when one is built. Other views get a
     * trimmed plain string, optionally passed through the field's disp format. A missing field or
     * a null value leaves only the label. Every id in mFieldView must also be in mFieldViewFormat,
     * because the format entry is read without a null check.
     */
    private static void setTextToView(RecordData pRecordData, ScreenRenderer pScreenRenderer) {

        View vView;
        String vFieldStringValue = "";
        String vFieldlbl = "";
        Object vFieldValue;
        String vFieldId = "";


        SpannableString vSpannableStr = new SpannableString("");
        for (Map.Entry<String, View> stringViewEntry : pScreenRenderer.mFieldView.entrySet()) {
            vView = stringViewEntry.getValue();
            vFieldId = String.valueOf(stringViewEntry.getKey());
            vFieldlbl =
                    GenericUtility.getString(pScreenRenderer.mFieldViewFormat.get(stringViewEntry.getKey()).getLbl());
            vFieldValue = null;
            try {
                // getField finds only public fields, so the field id must exactly match the name
                // of a public member of the record class.
                vFieldValue = pRecordData.getClass().getField(vFieldId).get(pRecordData);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                // fields missing from the record are left without a value
            }

            if (vFieldValue != null) {
                // Value types are told apart by class name. A Double or Float prints with at most
                // six decimals and no trailing zeros, so 3.50 shows as "3.5" and 2.0 as "2"; an
                // Integer prints unchanged.
                if (vFieldValue.getClass().getName().contains("Double")) {

                    DecimalFormat df = new DecimalFormat("#.######");
                    vFieldStringValue = df.format(vFieldValue);

                    showLog("#$Double", "" + vFieldId + " | " + vFieldlbl);

                    // The text is the label, a newline and the value; the span shrinks the label
                    // and makes the newline and value bold.
                    vSpannableStr = getSpanableStr(vFieldlbl + "\n" + vFieldStringValue, vFieldlbl);
                } else if (vFieldValue.getClass().getName().contains("Integer")) {
                    vFieldStringValue = Integer.toString((Integer) vFieldValue);
                    vSpannableStr = getSpanableStr(vFieldlbl + "\n" + vFieldStringValue, vFieldlbl);

                    showLog("#$Integer", "" + vFieldId);
                } else if (vFieldValue.getClass().getName().contains("Float")) {

                    DecimalFormat df = new DecimalFormat("#.######");
                    vFieldStringValue = df.format(vFieldValue);

                    vSpannableStr = getSpanableStr(vFieldlbl + "\n" + vFieldStringValue, vFieldlbl);

                    showLog("#$Float", "" + vFieldId);
                } else if (vFieldValue.getClass().getName().contains("java.util.Date")) {
                    // A Date on a DATETIME field is formatted by GenericUtility.getDtTime_Str; on
                    // any other field it goes through getDt_Str.
                    if (pScreenRenderer.mFieldViewFormat.get(vFieldId).getType().equalsIgnoreCase("DATETIME")) {
                        vFieldStringValue = vFieldlbl + "\n" + GenericUtility.getDtTime_Str((Date) vFieldValue);

                        vSpannableStr = new SpannableString(vFieldStringValue);

                        // On phones the label is drawn at 0.7 and the newline and value at 0.55;
                        // otherwise the whole text is at 0.7. In both cases the value part is
                        // bold.
                        if (Flags.ISPHONEAPP) {

                            vSpannableStr.setSpan(new RelativeSizeSpan(0.7f), 0, vFieldlbl.length(), 0);
                            vSpannableStr.setSpan(new RelativeSizeSpan(0.55f), vFieldlbl.length(), vFieldStringValue.length(), 0);
                        } else {
                            vSpannableStr.setSpan(new RelativeSizeSpan(0.7f), 0, vFieldStringValue.length(), 0);
                        }
                        vSpannableStr.setSpan(new StyleSpan(Typeface.BOLD), vFieldlbl.length(), vFieldStringValue.length(), 0);
                    } else {
                        vFieldStringValue = vFieldlbl + "\n" + GenericUtility.getDt_Str((Date) vFieldValue);

                        vSpannableStr = getSpanableStr(vFieldStringValue, vFieldlbl);
                    }
                } else {

                    // Other value types, such as String, get the label-and-value layout only on
                    // TEXT fields. Elsewhere the raw value is used, and the empty span makes
                    // buttons fall back to the plain string.
                    if (pScreenRenderer.mFieldViewFormat.get(stringViewEntry.getKey()).getType().equalsIgnoreCase("TEXT")) {

                        vFieldStringValue = vFieldlbl + "\n" + vFieldValue;

                        vSpannableStr = getSpanableStr(vFieldStringValue, vFieldlbl);
                    } else {
                        // Values of any other type are shown as their plain text, without styling.
                        vFieldStringValue = String.valueOf(vFieldValue);
                        vSpannableStr = new SpannableString("");
                    }

                    showLog("#$Text", "" + vFieldId + " | " + vFieldStringValue);
                }
            } else {

                String type = pScreenRenderer.mFieldViewFormat.get(vFieldId).getType();
                // With no value, picker and text buttons show only the label at 0.7 with a
                // trailing newline; other views get the bare label.
                if (type.equalsIgnoreCase("DATE") || type.equalsIgnoreCase("DATETIME")
                        || type.equalsIgnoreCase("TEXT") || type.equalsIgnoreCase("NUMERIC") || type.equalsIgnoreCase("TIME")) {

                    vFieldStringValue = vFieldlbl + "\n";
                    vSpannableStr = new SpannableString(vFieldStringValue);
                    vSpannableStr.setSpan(new RelativeSizeSpan(0.7f), 0, vFieldStringValue.length(), 0);

                    showLog("#Lbl1 ", "" + vFieldId + " | " + vFieldStringValue);

                } else {
                    vFieldStringValue = vFieldlbl;
                    showLog("#Lbl2 ", "" + vFieldId + " | " + vFieldStringValue);
                }
            }

            // Trimming removes the trailing newline of the label-only case from the plain string,
            // but the span keeps it.
            vFieldStringValue = vFieldStringValue.trim();

            // Views that are neither checkboxes nor text-based, such as images and lists, are left
            // unchanged.
            if (pScreenRenderer.mFieldViewFormat.containsKey(stringViewEntry.getKey())) {

                String displayStr = pScreenRenderer.mFieldViewFormat.get(stringViewEntry.getKey()).getDisp();

                if (!TextUtils.isEmpty(displayStr.trim())) {
                    // disp is a String.format pattern applied to the plain string only; "%s kg"
                    // turns "12" into "12 kg". A span shown on a button is not formatted.
                    vFieldStringValue = String.format(displayStr, vFieldStringValue);
                }

                // The checkbox is ticked when either the rendered string or the field's own val
                // passes GenericUtility.isFlagValueChecked with false as the second argument.
                if (vView instanceof CheckBox) {
                    String udf_value = pScreenRenderer.mFieldViewFormat.get(vFieldId).getVal();

                    if (GenericUtility.isFlagValueChecked(vFieldStringValue, false) || GenericUtility.isFlagValueChecked(udf_value, false))
                        ((CheckBox) vView).setChecked(true);

                    else ((CheckBox) vView).setChecked(false);

                } else if (vView instanceof Button) {

                    // Date, date-time, text, numeric and time buttons prefer the span and fall
                    // back to the plain string when it is empty. A PLAY button shows its style
                    // name, such as START, instead of the record value, and other buttons show the
                    // plain string.
                    String type = pScreenRenderer.mFieldViewFormat.get(vFieldId).getType();
                    if (type.equalsIgnoreCase("DATE") || type.equalsIgnoreCase("DATETIME")
                            || type.equalsIgnoreCase("TEXT") || type.equalsIgnoreCase("NUMERIC") || type.equalsIgnoreCase("TIME")) {
                        if (!String.valueOf(vSpannableStr).isEmpty()) {
                            ((Button) vView).setText(vSpannableStr);
                        } else {
                            ((Button) vView).setText(vFieldStringValue);
                        }
                    } else if (type.equalsIgnoreCase("PLAY")) {
                        ((Button) vView).setText(pScreenRenderer.mFieldViewFormat.get(vFieldId).getStyle());
                    } else {
                        ((Button) vView).setText(vFieldStringValue);
                    }
                } else if (vView instanceof EditText)
                    ((EditText) vView).setText(vFieldStringValue);
                else if (vView instanceof TextView) {
                    ((TextView) vView).setText(vFieldStringValue);
                }
            }
        }
    }

    /**
     * Shrinks the label part and bolds the rest of the text. If any exception occurs, its trace is
     * printed and the method returns the span built so far, or null if the SpannableString itself
     * could not be built.
     */
    private static SpannableString getSpanableStr(String pFieldStringValue, String pFieldlbl) {

        SpannableString vReturnSpannableSr = null;

        try {
            vReturnSpannableSr = new SpannableString(pFieldStringValue);

            // The label must be no longer than the text. For "Qty\n12", "Qty" is drawn at 0.7 size
            // and "\n12" in bold.
            vReturnSpannableSr.setSpan(new RelativeSizeSpan(0.7f), 0, pFieldlbl.length(), 0);
            vReturnSpannableSr.setSpan(new StyleSpan(Typeface.BOLD),
                    pFieldlbl.length(), pFieldStringValue.length(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vReturnSpannableSr;
    }

    /**
     * Applies the first alignment of the field's layout as gravity of the view.
     *
     * @param pView                            view to align
     * @param pScreenRenderFieldDataPojoObject field holding the layout
     */
    private static void setAlignmentToField(View pView, ScreenRenderFieldDataPojo pScreenRenderFieldDataPojoObject) {
        int align = 0;
        // Alignment0 comes from getLayoutFormatForLayout, which reads the layout string as a
        // preset name.
        HashMap<String, String> vTempLayoutHashMap = getLayoutFormatForLayout(pScreenRenderFieldDataPojoObject.getLayout());
        // L, R and C map to left, right and center gravity. Any other letter leaves align at 0,
        // which is Gravity.NO_GRAVITY.
        switch (vTempLayoutHashMap.get("Alignment0")) {
            case "L":
                align = Gravity.LEFT;
                break;

            case "R":
                align = Gravity.RIGHT;
                break;

            case "C":
                align = Gravity.CENTER;
                break;
        }

        // Only checkboxes, edit texts and text views receive the gravity; buttons, lists and other
        // views are left unchanged. CheckBox is tested first because it is also a Button.
        if (pView instanceof CheckBox) {
            ((CheckBox) pView).setGravity(align);
        } else if (pView instanceof Button) {
        } else if (pView instanceof EditText) {
            ((EditText) pView).setGravity(align);
        } else if (pView instanceof TextView) {
            ((TextView) pView).setGravity(align);
        } else if (pView instanceof ListView) {
        }
    }

    /**
     * Takes a tag and a message but has an empty body, so the calls to it in this class produce no
     * output.
     */
    public static void showLog(String pTag, String pMessage) {
    }

    /**
     * Parses a "size|margins|alignment" string into a flat map. Comma tokens of the first part
     * take keys "0", "1" and so on. Tokens of the second part continue that numbering unless they
     * start with '#', in which case they become Color0, Color1 and so on. Comma tokens of an
     * optional third part become Alignment0, Alignment1 and so on. "20,10|0,0,0,0|R,C" gives 0=20,
     * 1=10, keys 2 to 5 set to 0, Alignment0=R and Alignment1=C.
     */
    public static HashMap<String, String> layoutSplitter(String pValueStr) {

        HashMap<String, String> mapping = new HashMap<String, String>();

        int vAlignCount = 0;
        int vColorCount = 0;
        int vCount = 0;

        StringTokenizer vTokensbar = new StringTokenizer(pValueStr, "|");

        // The first two parts are read unconditionally, so a string with fewer than two non-empty
        // parts throws NoSuchElementException.
        StringTokenizer vTokenscommasetone = new StringTokenizer(vTokensbar.nextToken(), ",");
        StringTokenizer vTokensCommaSetTwo = new StringTokenizer(vTokensbar.nextToken(), ",");
        StringTokenizer vTokenscommasetthree = null;

        // The alignment part is optional, and any fourth part is ignored.
        if (vTokensbar.hasMoreTokens()) {
            String vAlignValue = vTokensbar.nextToken();
            if (vAlignValue != null)
                vTokenscommasetthree = new StringTokenizer(vAlignValue, ",");
            if (vTokenscommasetthree == null) {
                mapping.put("Alignment" + String.valueOf(vAlignCount), vAlignValue);
                vAlignCount++;
            }
        }
        if (vTokenscommasetone == null) {
            mapping.put(String.valueOf(vCount), vTokensbar.nextToken());
            vCount++;
        }
        if (vTokensCommaSetTwo == null) {
            String styleVal = vTokensbar.nextToken();
            if (styleVal.charAt(0) == '#') {
                mapping.put("Color" + String.valueOf(vColorCount), styleVal);
                vColorCount++;
            } else {
                mapping.put(String.valueOf(vCount), styleVal);
                vCount++;
            }
        }
        // StringTokenizer skips empty tokens, so "16,,40%" still gives 0=16 and 1=40%.
        while (vTokenscommasetone != null && vTokenscommasetone.hasMoreElements()) {
            String vAlignValue = vTokenscommasetone.nextToken();
            mapping.put(String.valueOf(vCount), vAlignValue);
            vCount++;
        }
        // Margin tokens continue counting where the size part stopped, so the margins land on keys
        // 2 to 5 only when the size part has exactly two values.
        while (vTokensCommaSetTwo != null && vTokensCommaSetTwo.hasMoreElements()) {
            String styleVal = vTokensCommaSetTwo.nextToken();
            if (styleVal.charAt(0) == '#') {
                mapping.put("Color" + String.valueOf(vColorCount), styleVal);
                vColorCount++;
            } else {
                mapping.put(String.valueOf(vCount), styleVal);
                vCount++;
            }
        }
        while (vTokenscommasetthree != null && vTokenscommasetthree.hasMoreElements()) {
            mapping.put("Alignment" + String.valueOf(vAlignCount), vTokenscommasetthree.nextToken());
            vAlignCount++;
        }

        return mapping;
    }

    /**
     * Parses a "size[,flag]|colours" string into keys "0" and "1" plus Color0 and Color1. A '#'
     * token is stored as written, and a token starting with a letter is a palette name resolved
     * through ScreenRenderColorPaletteUtility.getColorValue. A non-'#' token that starts with a
     * digit is skipped. "14,B|#FFFFFF,#FF0000" gives 0=14, 1=B, Color0=#FFFFFF and Color1=#FF0000.
     */
    private static HashMap<String, String> styleSplitter(String pValueStr) {

        HashMap<String, String> vMapping = new HashMap<>();

        int vColorCount = 0;
        int vCount = 0;

        StringTokenizer vTokensbar = new StringTokenizer(pValueStr, "|");

        // Both parts are read unconditionally, so input without two non-empty "|"-separated parts
        // throws NoSuchElementException.
        StringTokenizer vTokensCommaSetOne = new StringTokenizer(vTokensbar.nextToken(), ",");
        StringTokenizer vTokensCommaSetTwo = new StringTokenizer(vTokensbar.nextToken(), ",");

        if (vTokensCommaSetOne == null) {
            vMapping.put(String.valueOf(vCount), vTokensbar.nextToken());
            vCount++;
        }

        if (vTokensCommaSetTwo == null) {
            String styleVal = vTokensbar.nextToken();

            if (styleVal.charAt(0) == '#') {
                vMapping.put("Color" + String.valueOf(vColorCount), styleVal);
                vColorCount++;
            } else {
                vMapping.put("Color" + String.valueOf(vColorCount), styleVal);
                vColorCount++;
            }
        }


        while (vTokensCommaSetOne != null && vTokensCommaSetOne.hasMoreElements()) {
            String vAlignValue = vTokensCommaSetOne.nextToken();
            vMapping.put(String.valueOf(vCount), vAlignValue);
            vCount++;
        }

        while (vTokensCommaSetTwo != null && vTokensCommaSetTwo.hasMoreElements()) {
            String styleVal = vTokensCommaSetTwo.nextToken();
            // Colours are numbered in order of appearance; setViewProperty uses Color0 as the text
            // colour and Color1 as the background.
            if (styleVal.charAt(0) == '#') {
                vMapping.put("Color" + String.valueOf(vColorCount), styleVal);
                vColorCount++;
            } else {

                // palette name followed by its index
                if (!Character.isDigit(styleVal.charAt(0))) {
                    // The next token is consumed as the index, so a palette name in last position
                    // throws NoSuchElementException.
                    String index = vTokensCommaSetTwo.nextToken();
                    String abc = ScreenRenderColorPaletteUtility.getColorValue(styleVal, index);
                    vMapping.put("Color" + String.valueOf(vColorCount), abc);
                    vColorCount++;
                }
            }
        }

        return vMapping;
    }

    /**
     * Splits on commas into keys "0", "1" and so on, in order; setFieldSizeAndMargin reads them as
     * left, top, right and bottom. Empty tokens are skipped, so "4,,8" gives 0=4 and 1=8, moving 8
     * to the top margin. An empty string gives an empty map.
     */
    private static HashMap<String, String> marginSplitter(String pValueStr) {

        HashMap<String, String> vMapping = new HashMap<>();
        int vCount = 0;

        StringTokenizer vTokensbar = new StringTokenizer(pValueStr, ",");

        while (vTokensbar != null && vTokensbar.hasMoreElements()) {

            vMapping.put(vCount + "", vTokensbar.nextToken());
            vCount++;
        }

        return vMapping;
    }

    /**
     * Treats size as dp and returns pixels for the display's density, truncated toward zero by the
     * int cast: 5 dp at density 1.5 is 7.5, returned as 7.
     */
    public static int convertToDp(Context pContext, int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, pContext.getResources().getDisplayMetrics());
    }

    /**
     * Calls a no-argument method named method_name on the observer by reflection. If no such
     * method exists it calls ProcessEvent instead, and does nothing if that is missing too. Errors
     * from either call, including an exception thrown inside the invoked method, are caught and
     * not rethrown. A null observer returns at once.
     */
    public static void notify(Object observer, String method_name) {
        Method m;
        if (observer == null) return;
        try {
            // getMethod finds only public methods with no parameters, inherited ones included, and
            // throws NullPointerException for a null name, which is not caught.
            m = observer.getClass().getMethod(method_name);
            showLog("@@#Method", observer.getClass().getSimpleName() + " | " + m.getName());
            try {
                m.invoke(observer, (Object[]) null);
            } catch (IllegalArgumentException e) {
                showLog("Notifcation Warning", e.getMessage());
            } catch (IllegalAccessException e) {
                showLog("Notifcation Warning", e.getMessage());
            } catch (InvocationTargetException e) {
                showLog("Notifcation Warning", e.getMessage());
            }
        } catch (NoSuchMethodException e) {
            // The fallback runs only when the named method does not exist, not when it exists but
            // fails.
            showLog("Notifcation Warning", e.getMessage());

            // fall back to the generic event handler
            try {
                m = observer.getClass().getMethod("ProcessEvent");
                try {
                    m.invoke(observer, (Object[]) null);
                } catch (IllegalArgumentException ex) {
                    showLog("Notifcation Warning", ex.getMessage());
                } catch (IllegalAccessException ex) {
                    showLog("Notifcation Warning", ex.getMessage());
                } catch (InvocationTargetException ex) {
                    showLog("Notifcation Warning", ex.getMessage());
                }
            } catch (NoSuchMethodException ex) {
                showLog("Notifcation Warning", ex.getMessage());
            }
        }

    }
}
