/*
 * Serializable description of one form section: a name, string settings for visibility,
 * editability and connection mode, a list of UIParams fields, a list of UserDefinedFields.UDF
 * entries, and flags marking it as a custom-field or user-defined-field section.
 * CustomFields.getCustomFieldSection builds one with the custom-field flag set and its field list
 * replaced by the generated UIParams.
 */
package com.branerix.android.eam.common.UIcls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UISection implements Serializable {

    private static final long serialVersionUID = -8974984568962112116L;

    private String secName;

    private String secVisible;

    private String secEditable;

    private String secConMode;
    // fields in section - each section has many fields
    private List<UIParams> fieldName= new ArrayList<UIParams>();

    /**
     * Both lists start empty rather than null, but their setters keep the passed list object
     * itself, so later changes to that list show through the section and passing null replaces the
     * empty default.
     */
    private List<UserDefinedFields.UDF> UDFields = new ArrayList<UserDefinedFields.UDF>();

    /**
     * Boxed flags default to FALSE, so they are non-null unless a setter is given null.
     */
    private Boolean isCustomFieldSection = Boolean.FALSE;

    private Boolean isUDFSection = Boolean.FALSE;

    public List<UIParams> getFieldName() {
        return fieldName;
    }

    /**
     * The hidden accessors read and write secVisible, and the read-only ones secEditable; the
     * stored string passes through unchanged.
     */
    public String getSecHidden() {

        return secVisible;
    }

    public String getSecReadOnly() {
        return secEditable;
    }

    public String getSecConMode() {
        return secConMode;
    }

    public String getSecName() {

        return secName;
    }

    public void setFieldName(List<UIParams> fieldName) {
        this.fieldName = fieldName;
    }

    public void setSecName(String secName) {
        this.secName = secName;
    }

    public void setSecHidden(String visble) {
        this.secVisible = visble;

    }

    public void setSecReadOnly(String editable) {
        this.secEditable = editable;
    }

    public void setSecConMode(String mode) {
        this.secConMode = mode;
    }

    public List<UserDefinedFields.UDF> getUDFFields() {
        return UDFields;
    }

    public void setUDFFields(List<UserDefinedFields.UDF> UDFields) {
        this.UDFields = UDFields;
    }

    public Boolean getIsUDFSection() {
        return isUDFSection;
    }

    public void setIsUDFSection(Boolean isUDFSection) {
        this.isUDFSection = isUDFSection;
    }

    public Boolean getIsCustomFieldSection() {
        return isCustomFieldSection;
    }

    public void setIsCustomFieldSection(Boolean isCustomFieldSection) {
        this.isCustomFieldSection = isCustomFieldSection;
    }
}
