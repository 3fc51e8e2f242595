/*
 * Reads, checks and writes the custom field values of work orders, equipment and locations in the
 * local database. getCFDDefinationForEntity builds one CustomField per definition row that fits
 * the record's class and fills it from the record's value row of the same property. The screen
 * edits that list, validateCFDFields checks its numbers, and saveCFFields writes each field back.
 * The entity letters always come from CustomFields.getEntityParamsForEntity. Reading and saving
 * must build the record key the same way: the work order code, or code#org for an object.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.UIcls.CustomFields;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.CustomField;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * Custom fields of work orders, equipment and locations offline. They live in R5PROPERTYVALUES:
 * rows with PRV_CODE '*' define the properties of an entity (PRV_RENTITY EVNT, OBJ or LOC) for a
 * class (PRV_CLASS '*' for every class); the other rows hold the value of one property
 * (PRV_PROPERTY) for one record, PRV_CODE being the work order code or "code#org".
 */
public class CustomFieldService {

	/**
	 * One table holds both the definition rows and the value rows, told apart by PRV_CODE.
	 */
	private static final String TABLE = "R5PROPERTYVALUES";

	/** Checks numeric values against the property's range; null when every field is valid. */
	public ServiceError validateCFDFields(ArrayList<CustomField> customFields, RecordData record) {
		if (customFields == null) {
			return null;
		}
		for (CustomField field : customFields) {
			// Only NUM fields with a non-blank value are checked, so text, date and empty numeric
			// fields always pass.
			if (!GenericUtility.isStringEqual(CustomFields.NUM, field.CFD_PROTYPE) || GenericUtility.isStringBlank(field.CFD_PRVNUMERICVALUE)) {
				continue;
			}
			try {
				// The trim lets " 12.5 " parse, while "12,5" throws and is reported as not a
				// number; the same catch also covers the parsing of min and max.
				BigDecimal value = new BigDecimal(field.CFD_PRVNUMERICVALUE.trim());
				// A range is only checked when it is one, so "0" to "0" means no range.
				if (!GenericUtility.isStringBlank(field.CFD_PROMIN) && !GenericUtility.isStringBlank(field.CFD_PROMAX)) {
					BigDecimal min = new BigDecimal(field.CFD_PROMIN.trim());
					BigDecimal max = new BigDecimal(field.CFD_PROMAX.trim());
					// With min 1, max 10 and value 11 the error reads "X must be between 1 and
					// 10."; when min is equal to or above max no range is checked; toPlainString
					// keeps a limit such as 1E+1 from showing in exponent form.
					if (min.compareTo(max) < 0 && (value.compareTo(min) < 0 || value.compareTo(max) > 0)) {
						return new ServiceError(String.format(GenericUtility.getString("%s must be between %s and %s."),
								field.CFD_PROTEXT, min.toPlainString(), max.toPlainString()));
					}
				}
			} catch (NumberFormatException e) {
				return new ServiceError(String.format(GenericUtility.getString("%s must be a number."), field.CFD_PROTEXT));
			}
		}
		// Null means every field passed; the first failing field ends the loop, so at most one
		// error comes back.
		return null;
	}

	/** Stores the values of the record's custom fields, replacing those stored before. */
	public void saveCFFields(CustomFields.CFDEntityType entityType, String key, ArrayList<CustomField> customFields) {
		if (customFields == null) {
			return;
		}
		// The entity code is resolved once and used for every field of the record.
		String entity = new CustomFields().getEntityParamsForEntity(entityType);
		DBManager db = new DBManager();
		for (CustomField field : customFields) {
			// DATI fields store their date-time value and DATE fields their date value, both
			// formatted into PRV_DVALUE with PRV_VALUE null; every other type stores its value
			// text in PRV_VALUE with PRV_DVALUE null.
			boolean dateTime = GenericUtility.isStringEqual(CustomFields.DATI, field.CFD_PROTYPE);
			boolean date = dateTime || GenericUtility.isStringEqual(CustomFields.DATE, field.CFD_PROTYPE);
			Date dateValue = dateTime ? field.CFD_PRVDATETIMEVALUE : field.CFD_PRVDATEVALUE;
			Object value = date ? null : field.getCustomFieldValue();
			// Deleting first leaves a single row per entity, record and property, so saving the
			// same field twice keeps only the latest value; a cleared field still gets a row, with
			// null values.
			db.executeNonQuery("DELETE FROM " + TABLE + " WHERE PRV_RENTITY = ? AND PRV_CODE = ? AND PRV_PROPERTY = ?",
					new Object[] {entity, key, field.CFD_PROCODE});
			// DMLTYPE 'M' is the modify letter that DMLType also uses for queued changes.
			db.executeNonQuery("INSERT INTO " + TABLE + " (PRV_RENTITY, PRV_CODE, PRV_PROPERTY, PRV_VALUE, PRV_DVALUE, DMLTYPE) "
					+ "VALUES (?, ?, ?, ?, ?, 'M')", new Object[] {entity, key, field.CFD_PROCODE,
					value == null ? null : value.toString(),
					date && dateValue != null ? GenericUtility.date_SimpleFormat(dateValue) : null});
		}
	}

	/** Removes the custom field values of a work order. */
	public void deleteCFFields(String evtCode) {
		// Only work order (EVNT) values go; equipment and location values stay, and the '*'
		// definition rows match only when evtCode itself is "*".
		new DBManager().executeNonQuery("DELETE FROM " + TABLE + " WHERE PRV_RENTITY = 'EVNT' AND PRV_CODE = ?",
				new Object[] {evtCode});
	}

	/**
	 * The custom fields that apply to the record's class, each with the record's stored value.
	 * The record is an R5EVENTS (work orders) or an R5OBJECTS (equipment, locations).
	 */
	public ArrayList<CustomField> getCFDDefinationForEntity(CustomFields.CFDEntityType entityType, RecordData record) {
		// Any record that is neither R5EVENTS nor R5OBJECTS leaves key, class and org null.
		String key = null;
		String recordClass = null;
		String classOrg = null;
		if (record instanceof R5EVENTS) {
			R5EVENTS event = (R5EVENTS) record;
			key = event.EVT_CODE;
			recordClass = event.EVT_CLASS;
			classOrg = event.EVT_CLASS_ORG;
		} else if (record instanceof R5OBJECTS) {
			R5OBJECTS object = (R5OBJECTS) record;
			// An object with code P1 and org O1 gets the key "P1#O1", the same form saveCFFields
			// is expected to receive.
			key = object.OBJ_CODE + "#" + object.OBJ_ORG;
			recordClass = object.OBJ_CLASS;
			classOrg = object.OBJ_CLASS_ORG;
		}
		String entity = new CustomFields().getEntityParamsForEntity(entityType);
		DBManager db = new DBManager();
		// For class X in org O this selects the definitions for every class plus those for X in O;
		// a null class or org is replaced by "*", so only definitions whose class and org are
		// stored as '*' can match the second part.
		GridData definitions = db.getData(TABLE, "PRV_CODE = '*' AND PRV_RENTITY = ? AND (PRV_CLASS = '*' OR (PRV_CLASS = ? AND PRV_CLASS_ORG = ?))",
				new String[] {entity, recordClass == null ? "*" : recordClass, classOrg == null ? "*" : classOrg});
		// A null key becomes "", so no value rows match unless one is stored under an empty code.
		GridData values = db.getData(TABLE, "PRV_RENTITY = ? AND PRV_CODE = ?", new String[] {entity, key == null ? "" : key});

		ArrayList<CustomField> customFields = new ArrayList<CustomField>();
		// One field per definition row, in the order getData returns them; the type, text and
		// limits come from the PRO_ columns of the definition row.
		for (int i = 0; i < definitions.fieldValues.size(); i++) {
			CustomField field = new CustomField();
			field.CFD_PROCODE = definitions.getFieldAsString("PRV_PROPERTY", i);
			field.CFD_PROTYPE = definitions.getFieldAsString("PRO_TYPE", i);
			field.CFD_PROTEXT = definitions.getFieldAsString("PRO_TEXT", i);
			field.CFD_PROMIN = definitions.getFieldAsString("PRO_MIN", i);
			field.CFD_PROMAX = definitions.getFieldAsString("PRO_MAX", i);
			field.CFD_PROENTITYCODE = definitions.getFieldAsString("PRO_ENTITY", i);
			field.CFD_PRVLOVTYPE = definitions.getFieldAsString("PRV_LOVTYPE", i);
			field.CFD_PRVLOVVALIDATE = definitions.getFieldAsString("PRV_LOVVALIDATE", i);
			field.CFD_APRCLASS = definitions.getFieldAsString("PRV_CLASS", i);
			field.CFD_APRCLASSORG = definitions.getFieldAsString("PRV_CLASS_ORG", i);
			field.CFD_LINE = definitions.getFieldAsString("PRV_SEQNO", i);
			field.CFD_APRRENTITY = entity;
			field.CFD_PRVCODE = key;
			// Every value row is scanned, so if a property has two value rows the last one wins; a
			// field with no value row keeps its defaults.
			for (int j = 0; j < values.fieldValues.size(); j++) {
				if (GenericUtility.isStringEqual(field.CFD_PROCODE, values.getFieldAsString("PRV_PROPERTY", j))) {
					// Date and date-time fields read PRV_DVALUE and all others read PRV_VALUE,
					// matching how saveCFFields writes them.
					if (GenericUtility.isStringEqual(CustomFields.DATE, field.CFD_PROTYPE) || GenericUtility.isStringEqual(CustomFields.DATI, field.CFD_PROTYPE)) {
						field.setCustomFieldValue(values.getFieldAsDate("PRV_DVALUE", j));
					} else {
						field.setCustomFieldValue(values.getFieldAsString("PRV_VALUE", j), Boolean.TRUE);
					}
				}
			}
			customFields.add(field);
		}
		// The list is empty, never null, when no definition fits.
		return customFields;
	}
}
