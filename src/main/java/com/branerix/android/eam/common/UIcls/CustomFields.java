/*
 * Turns lists of CustomField records into one UI section of UIParams descriptors, and offers
 * lookup, merge and cleanup helpers over those lists keyed on CFD_PROCODE. getCustomFieldSection
 * sorts the caller's list in place with CustomFieldComparator and then calls getUIParams, which
 * builds one UIParams per field and also stores it on that field's CFD_CONTROL, so the fields and
 * the section share the same descriptor objects. The type given to RENT fields depends on the
 * global Flags.CONNECTIONMODE at the moment of the call. Linear lookups return the first field
 * with a matching code, while the map-based helpers keep the last field for a repeated code.
 */
package com.branerix.android.eam.common.UIcls;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.CustomField;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CustomFields {

    public enum CFDEntityType {
        CFDEntityTypeWorkOrder,
        CFDEntityTypeEquipment,
        CFDEntityTypeLocation
    };

    public enum CFDType {
        CFDTypeText,
        CFDTypeLOV,
        CFDTypeNumber,
        CFDTypeDate,
        CFDTypeDate1
    };

    /**
     * Property type codes compared against CFD_PROTYPE; only RENT and CODE are read in this class,
     * and since the fields are not final a reassignment would change those comparisons.
     */
    public static String CHAR = "CHAR";
    public static String RENT = "RENT";
    public static String CODE = "CODE";
    public static String NUM = "NUM";
    public static String DATE = "DATE";
    public static String DATI = "DATI";

    String CFDEntityTypeWorkOrder = "CFDEntityTypeWorkOrder";
    String CFDEntityTypeEquipment = "CFDEntityTypeEquipment";
    String CFDEntityTypeActivity = "CFDEntityTypeLocation";

    public CustomFields() {
        super();
    }

    /**
     * Every CFDEntityType constant has a branch, so a non-null argument never yields null, e.g.
     * CFDEntityTypeEquipment gives "OBJ"; a null argument throws NullPointerException at the first
     * equals call.
     */
    public String getEntityParamsForEntity(CFDEntityType pEntityType) {
        String param = null;
        if (pEntityType.equals(CFDEntityType.CFDEntityTypeWorkOrder)) {
            param = "EVNT";
        } else if (pEntityType.equals(CFDEntityType.CFDEntityTypeEquipment)) {
            param = "OBJ";
        } else if (pEntityType.equals(CFDEntityType.CFDEntityTypeLocation)) {
            param = "LOC";
        }
        return param;
    }

    /**
     * Returns a UISection from given list of custom fields
     *
     * @param pCustomFields ArrayList of CustomFields entities
     * @return list holding the single custom field UISection
     */
    public static List<UISection> getCustomFieldSection(ArrayList<CustomField> pCustomFields) {
        // Sort custom fields on their line number
        Collections.sort(pCustomFields, new CustomFieldComparator());
        // The sort above reorders the caller's list in place, so indexes taken earlier from
        // getCustomFieldIndex no longer match, and a null list throws before this point; the
        // result always holds exactly one section.
        ArrayList<UISection> vUISections = new ArrayList<UISection>();
        String vCustomFieldSecName = GenericUtility.getString("Custom Fields");
        UISection vUiSection = new UISection();
        vUiSection.setSecName(vCustomFieldSecName);
        vUiSection.setIsCustomFieldSection(Boolean.TRUE);
        // An empty field list gives a section with no fields; each descriptor is also written back
        // to its field's CFD_CONTROL.
        vUiSection.setFieldName(getUIParams(pCustomFields));
        vUISections.add(vUiSection);
        return vUISections;
    }

    /**
     * Returns an array list of UIParams from given list of custom fields
     *
     * @param pCustomFields ArrayList of CustomFields entities
     * @return array list of UIParams entity
     */
    public static ArrayList<UIParams> getUIParams(ArrayList<CustomField> pCustomFields) {
        // A null input returns null rather than an empty list; otherwise there is one UIParams per
        // field, in list order.
        ArrayList<UIParams> vReturnValue = null;
        if (pCustomFields != null) {
            Iterator<CustomField> vItr = pCustomFields.iterator();
            vReturnValue = new ArrayList<UIParams>();
            while (vItr.hasNext()) {
                CustomField vCustomField = vItr.next();
                // Assigning CFD_CONTROL replaces any descriptor from an earlier call, so calling
                // this again rebuilds the controls.
                vCustomField.CFD_CONTROL = getUIParams(vCustomField);
                vReturnValue.add(vCustomField.CFD_CONTROL);
            }
        }

        return vReturnValue;
    }

    /**
     * Gets UIParams from given Custom Field
     *
     * @param pCustomField custom field to describe
     * @return UIParams
     */
    public static UIParams getUIParams(CustomField pCustomField) {
        UIParams uiparams = new UIParams();
        // RENT fields become plain CHAR input in DisconnectedMode and a LOV-1 picker otherwise, so
        // the same field can get different types depending on the connection mode.
        if (GenericUtility.isStringEqual(RENT, pCustomField.CFD_PROTYPE)) {
            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
                uiparams.setType(UIParams.FIELD_CHAR);
            } else {
                uiparams.setType(UIParams.FIELD_LOV1);
            }
        } else {
            // Since && binds tighter than ||, this reads: type CODE, or a LOV type that is neither
            // blank nor "-"; e.g. PROTYPE "NUM" with PRVLOVTYPE "-" falls to the else and keeps
            // type "NUM", which equals UIParams.FIELD_NUM.
            if (GenericUtility.isStringEqual(CODE, pCustomField.CFD_PROTYPE) ||
                    !GenericUtility.isStringBlank(pCustomField.CFD_PRVLOVTYPE) && !GenericUtility.isStringEqual("-", pCustomField.CFD_PRVLOVTYPE)) {
                uiparams.setType(UIParams.FIELD_LOV1);
            } else {
                uiparams.setType(pCustomField.CFD_PROTYPE);
            }
        }
        uiparams.setId(pCustomField.CFD_PROCODE);
        uiparams.setLbl(pCustomField.CFD_PROTEXT);
        // Each custom field is given the same flags whatever its definition: editable, optional,
        // visible, length 80.
        uiparams.setRo("NO");
        uiparams.setRq("NO");
        uiparams.setLen("80");
        uiparams.setHid("NO");
        return uiparams;
    }

    public LOVData getLOVDataForCFD(CustomField udf) {
        LOVData lovData = new LOVData();

        return lovData;
    }

    /**
     * Returns the CustomField correspond to pCustomFieldCode from the given list of Custom Fields
     *
     * @param pCustomFields     ArrayList of custom fields
     * @param pCustomFieldCode  code of the custom field to find
     * @return CustomField, or null if none matches
     */
    public static CustomField getCustomField(ArrayList<CustomField> pCustomFields, String pCustomFieldCode) {
        // The loop stops at the first match, so with duplicate codes the earliest field in list
        // order is returned, whereas getCustomFieldsMap keeps the last.
        CustomField vCustomField = null;
        if (pCustomFields != null) {
            Iterator<CustomField> vItr = pCustomFields.iterator();
            while (vItr.hasNext()) {
                CustomField vCandidate = vItr.next();
                if (GenericUtility.isStringEqual(pCustomFieldCode, vCandidate.CFD_PROCODE)) {
                    vCustomField = vCandidate;
                    break;
                }
            }
        }
        return vCustomField;
    }

    /**
     * Sets the blank values of RENT custom fields to null
     *
     * @param pCustomFields custom fields to clean up
     */
    public static void cleanUpEntityCustomFields(ArrayList<CustomField> pCustomFields) {
        // Only RENT fields are changed, and only when their value is blank; the (String) cast
        // means a RENT value of another type throws ClassCastException.
        if (pCustomFields != null) {
            Iterator<CustomField> vItr = pCustomFields.iterator();
            String vCustomFieldValue = null;
            CustomField vCustomField = null;
            while (vItr.hasNext()) {
                vCustomField = vItr.next();
                if (GenericUtility.isStringEqual(RENT, vCustomField.CFD_PROTYPE)) {
                    vCustomFieldValue = (String) vCustomField.getCustomFieldValue();
                    if (GenericUtility.isStringBlank(vCustomFieldValue)) {
                        vCustomFieldValue = null;
                        vCustomField.setCustomFieldValue(vCustomFieldValue, Boolean.TRUE);
                    }
                }
            }
        }
    }

    /**
     * Returns the zero-based position of the first field with the code, or null when the list is
     * null or has no match; e.g. codes [A, B, C] and "C" give 2.
     */
    public static Integer getCustomFieldIndex(ArrayList<CustomField> pCustomFields, String pCustomFieldCode) {
        Integer vReturnValue = null;
        if (pCustomFields != null) {
            Iterator<CustomField> vItr = pCustomFields.iterator();
            CustomField vCustomField = null;
            int index = 0;
            while (vItr.hasNext()) {
                vCustomField = vItr.next();
                if (GenericUtility.isStringEqual(pCustomFieldCode, vCustomField.CFD_PROCODE)) {
                    vReturnValue = index;
                    break;
                }
                index++;
            }
        }
        return vReturnValue;
    }


    /**
     * Keys by CFD_PROCODE, so a later field with the same code replaces an earlier one and the map
     * can hold fewer entries than the list; a null list gives null, which both callers check.
     */
    private static HashMap<String, CustomField> getCustomFieldsMap(ArrayList<CustomField> pCustomFields) {
        HashMap<String, CustomField> vReturnValue = null;
        if (pCustomFields != null) {
            vReturnValue = new HashMap<String, CustomField>(pCustomFields.size());
            Iterator<CustomField> vItr = pCustomFields.iterator();
            CustomField vCustomField = null;
            while (vItr.hasNext()) {
                vCustomField = vItr.next();
                vReturnValue.put(vCustomField.CFD_PROCODE, vCustomField);
            }
        }
        return vReturnValue;
    }

    /**
     * Fill the values of old custom fields into the new custom fields if both contains the same custom field codes
     *
     * @param pOldCustomFields previous custom fields
     * @param pNewCustomFields new custom fields, updated in place
     */
    public static void retainCustomFieldValuesIfAlreadyExists(ArrayList<CustomField> pOldCustomFields, ArrayList<CustomField> pNewCustomFields) {
        // pNewCustomFields must be non-null because its iterator is taken unconditionally; a null
        // old list leaves the new list unchanged.
        HashMap<String, CustomField> vOldCustomFieldsMap = getCustomFieldsMap(pOldCustomFields);
        Iterator<CustomField> vItr = pNewCustomFields.iterator();
        CustomField vCustomField = null;
        CustomField vOldCustomField = null;
        String vCustomFieldCode = null;
        // i tracks the iterator's position so set() can replace the element just read.
        int i = 0;
        while (vItr.hasNext()) {
            vCustomField = vItr.next();
            vCustomFieldCode = vCustomField.CFD_PROCODE;
            // The old field object replaces the new one entirely, not only its value, and only
            // when the old value is non-null; ArrayList.set does not change the list's size, so
            // the running iterator stays valid.
            if (vOldCustomFieldsMap != null && vOldCustomFieldsMap.containsKey(vCustomFieldCode)) {
                vOldCustomField = vOldCustomFieldsMap.get(vCustomFieldCode);
                if (vOldCustomField.getCustomFieldValue() != null) {
                    pNewCustomFields.set(i, vOldCustomField);
                }
            }
            i++;
        }
    }

    /**
     * This function determines whether old custom fields data contains any
     * content that is not present in new custom fields
     *
     * @param pOldCustomFields previous custom fields
     * @param pNewCustomFields new custom fields
     * @return Returns TRUE if data is removed else FALSE
     */
    public static Boolean isCustomFieldDataCleared(ArrayList<CustomField> pOldCustomFields, ArrayList<CustomField> pNewCustomFields) {
        // Returns TRUE once an old field whose code is absent from the new list has a non-null
        // value; fields present in both are skipped even if their values differ. E.g. old {A='x',
        // B=null} with new {B} gives TRUE, with new {A} gives FALSE; a null new list checks every
        // old field.
        Boolean vReturnValue = Boolean.FALSE;
        HashMap<String, CustomField> vNewCustomFieldsMap = null;
        if (pNewCustomFields != null) {
            vNewCustomFieldsMap = getCustomFieldsMap(pNewCustomFields);
        }
        if (pOldCustomFields != null) {
            Iterator<CustomField> vItr = pOldCustomFields.iterator();
            CustomField vCustomField = null;
            Object vCustomFieldValue = null;
            while (vItr.hasNext()) {
                vCustomField = vItr.next();
                if (vNewCustomFieldsMap != null && vNewCustomFieldsMap.containsKey(vCustomField.CFD_PROCODE)) {
                    continue;
                }
                vCustomFieldValue = vCustomField.getCustomFieldValue();
                if (vCustomFieldValue != null) {
                    vReturnValue = Boolean.TRUE;
                    break;
                }

            }
        }
        return vReturnValue;
    }

    /**
     * Only a record whose additionalFields holds the value "R5EVENTS" is read, by casting it to
     * R5EVENTS; for any other record the result is null.
     */
    public static String ifValueExist(RecordData record, String code) {
        String customval = null;
        List<CustomField> customflds = null;
        if (record.additionalFields.containsValue("R5EVENTS")) {
            customflds = ((R5EVENTS) record).EVT_CUSTOMFIELDS;
        }
        if (customflds != null) {

            for (int i = 0; i < customflds.size(); i++) {


                // Precedence is text, then numeric, then the date's toString; a matching field
                // with all three blank leaves null and the scan continues, so a later field with
                // the same code can still supply a value.
                if (customflds.get(i).CFD_PROCODE.equals(code)) {
                    CustomField cfd = customflds.get(i);
                    if (!GenericUtility.isStringBlank(cfd.CFD_PRVTEXTFIELD)) {
                        customval = cfd.CFD_PRVTEXTFIELD;
                        break;
                    } else if (!GenericUtility.isStringBlank(cfd.CFD_PRVNUMERICVALUE)) {

                        customval = cfd.CFD_PRVNUMERICVALUE;
                        break;
                    } else if (cfd.CFD_PRVDATEVALUE != null && !GenericUtility.isStringBlank(cfd.CFD_PRVDATEVALUE.toString())) {

                        customval = cfd.CFD_PRVDATEVALUE.toString();
                        break;
                    } else {
                        customval = null;
                    }


                }
            }
        }
        return customval;
    }

    /**
     * The entity name is matched case-insensitively against the session's current R5EVENTS or
     * R5OBJECTS record; any other name leaves the list null, so getCustomField returns null and so
     * does this method.
     */
    public static String getCustomFieldLabel(String pCustomFieldEntity, String pCustomFieldName) {
        String vReturnValue = null;
        ArrayList<CustomField> vCustomFields = null;
        if ("R5EVENTS".equalsIgnoreCase(pCustomFieldEntity)) {
            vCustomFields = SessionData.getInstance().getR5Events().EVT_CUSTOMFIELDS;
        } else if ("R5OBJECTS".equalsIgnoreCase(pCustomFieldEntity)) {
            vCustomFields = SessionData.getInstance().getR5objects().OBJ_CUSTOMFIELDS;
        }

        CustomField vCustomField = getCustomField(vCustomFields, pCustomFieldName);
        if (vCustomField != null) {
            vReturnValue = vCustomField.CFD_PROTEXT;
        }

        return vReturnValue;
    }

    public static class CustomFieldComparator implements Comparator<CustomField> {
        @Override
        public int compare(CustomField pLHSCustomField, CustomField pRHSCustomField) {
            // Fields are ordered by class, then organisation, then line within the same class.
            int vReturnValue = compareText(pLHSCustomField.CFD_APRCLASS, pRHSCustomField.CFD_APRCLASS);
            if (vReturnValue == 0) {
                vReturnValue = compareText(pLHSCustomField.CFD_APRCLASSORG, pRHSCustomField.CFD_APRCLASSORG);
            }
            if (vReturnValue == 0) {
                Integer vLHSLine = Integer.valueOf(pLHSCustomField.CFD_LINE);
                Integer vRHSLine = Integer.valueOf(pRHSCustomField.CFD_LINE);
                vReturnValue = vLHSLine.compareTo(vRHSLine);
            }
            return vReturnValue;
        }

        /**
         * Null sorts before any non-null text and equals another null; non-null values use
         * case-sensitive String.compareTo, so "B" sorts before "a".
         */
        private static int compareText(String pLHS, String pRHS) {
            if (pLHS == null) {
                return pRHS == null ? 0 : -1;
            }
            if (pRHS == null) {
                return 1;
            }
            return pLHS.compareTo(pRHS);
        }
    }
}
