/*
 * Holds one equipment record as public fields, plus two steps that turn its plain fields into the
 * grouped fields used for upload. setHierarchyFieldsForServerUpload reads the parent asset,
 * position and location pairs, the two DEPEND flags and the two COST_ROLL_UP strings. It copies
 * them into one group of prefixed dependency fields and nulls every field in the other groups.
 * setVMRSCodesForServerUpload does the same for the three level codes. Both copy values at call
 * time, so later edits to a source field only show up after the method runs again. Custom-field
 * lookup and cleanup are handed to the CustomFields helper.
 */
package com.branerix.android.eam.common.model;

import com.branerix.android.eam.common.UIcls.CustomFields;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every field is public and mutable, so callers read and write them directly, and nothing in this
 * class checks their values.
 */
public class R5OBJECTS extends RecordData {

    public String   OBJ_CODE;
    public String   OBJ_DESC;
    public String   OBJ_OBTYPE;
    public String   OBJ_OBTYPE_DESC;
    /**
     * OBJ_PARENT and OBJ_PARENT_ORG form the parent-asset pair read by
     * setHierarchyFieldsForServerUpload; a blank OBJ_PARENT makes that method null every
     * parent-asset output, whatever OBJ_PARENT_ORG holds.
     */
    public String   OBJ_PARENT;
    public String   OBJ_PARENT_ORG;
    public String   OBJ_PARENTTYPE;
    public String   OBJ_PARENTRTYPE;
    /**
     * When neither DEPEND flag is true, a non-blank OBJ_LOCATION is what picks the
     * location-dependency group over NonDependentParents.
     */
    public String   OBJ_LOCATION;
    public String   OBJ_MRC;
    public String   OBJ_ORG;
    public String   OBJ_CLASS;
    public String   OBJ_CATEGORY;
    public String   OBJ_STATUS;
    public String   OBJ_RSTATUS;
    public String   OBJ_STATUS_DESC;
    public String   OBJ_CRITICALITY;
    public String   OBJ_CRITICALITY_DESC;
    public String   OBJ_LINEARREFPRECISION;
    public Date     OBJ_DORMSTART;
    public Date     OBJ_DORMEND;
    public String   OBJ_LOCATIONRTYPE;
    public String   OBJ_ADDRESS;
    public String   OBJ_COMPLOCATION;
    public String   OBJ_OBRTYPE;
    public Number   OBJ_XLOCATION;
    public Number   OBJ_YLOCATION;
    public Number   OBJ_LENGTH;
    public String   OBJ_LENGTHUOM;
    public String   OBJ_LINEARREFUOM;
    public String   OBJ_GISOBJID;
    public String   OBJ_GISLAYER;
    public String   OBJ_GISMAP;
    public String   OBJ_IMAGEURL;
    public String   OBJ_GEOREF;
    /**
     * OBJ_POSITION and OBJ_POSITION_ORG are the position pair; like the parent pair, the org is
     * only copied out alongside a non-blank code.
     */
    public String   OBJ_POSITION;
    public String   OBJ_POSITION_ORG;
    public String   OBJ_POSITIONTYPE;
    public String   OBJ_POSITIONRTYPE;
    /**
     * The store and part pairs are the only fields that cleanUpFields touches.
     */
    public String   OBJ_STORE;
    public String   OBJ_STORE_ORG;
    public String   OBJ_BIN;
    public String   OBJ_LOT;
    /**
     * Copied into LocationDependency_DEPENDENTLOCATION_TYPE in the location case, not checked
     * against OBJ_LOCATION.
     */
    public String   OBJ_LOCATIONTYPE;
    public String   OBJ_LOCATION_ORG;
    public String   OBJ_PERSON;
    public String   OBJ_FLOW;
    public String   OBJ_FLOW_DESC;
    public String   OBJ_PART;
    public String   OBJ_PART_ORG;
    public String   OBJ_CLASS_ORG;
    public String   OBJ_PROFILE;
    public String   OBJ_PROFILE_ORG;
    public String   OBJ_MANUFACT;
    /**
     * No initializer, so this list stays null until a caller sets it; both custom-field methods
     * pass it straight to CustomFields as it is.
     */
    public ArrayList<CustomField> OBJ_CUSTOMFIELDS;
    public Number   OBJ_YCOORDINATE;
    public Number   OBJ_XCOORDINATE;
    public String   OBJ_VALUE;
    public Date     OBJ_COMMISS;
    public String   OBJ_MANUFACTMODEL;
    public String   OBJ_PRIMARYSYSTEM;
    /**
     * Defaults to Boolean.FALSE rather than null, so code that unboxes it before anything sets it
     * gets false instead of a NullPointerException.
     */
    public Boolean  mIsDepartmentSecurityReadOnly = Boolean.FALSE;
    public String   OBJ_PRIMARYUOM;
    public String OBJ_SAFETY;
    public String OBJ_INSPECTIONDIRECTION;
    public String OBJ_INSPECTIONDIRECTION_DESC;
    public String OBJ_GISMAP_ORG;
    public String OBJ_SERIALNO;
    public String OBJ_PRIMARYSYSTEM_ORG;

    public String OBJ_COSTCODE;

    //Hierarchy fields
    public String OBJ_PARENT_DEPEND = "false";
    /**
     * The DEPEND flags are parsed with Boolean.valueOf, which is true only for "true" in any
     * letter case, so "TRUE" counts as dependent and "yes" does not; the COST_ROLL_UP values are
     * copied unparsed into the matching COSTROLLUP outputs.
     */
    public String OBJ_PARENT_COST_ROLL_UP = "false";
    public String OBJ_POSITION_DEPEND = "false";
    public String OBJ_POSITION_COST_ROLL_UP = "false";
    public String OBJ_PRIMARYSYSTEM_DEPEND = "false";
    public String OBJ_PRIMARYSYSTEM_COST_ROLL_UP = "false";
    public String OBJ_NOTUSED = "false";

    //VMRS Assembly
    public String OBJ_SYSLEVEL;     public String SYSTEMLEVELID_SYSLEVEL;  public String VMRSCOMPNENTID_SYSLEVEL;   public String VMRSASSEMBLYID_SYSLEVEL;
    /**
     * OBJ_SYSLEVEL, OBJ_ASMLEVEL and OBJ_COMPLEVEL are the inputs; the VMRSASSEMBLYID_,
     * VMRSCOMPNENTID_ and SYSTEMLEVELID_ fields on these rows are outputs that
     * setVMRSCodesForServerUpload writes, one set per level combination.
     */
    public String OBJ_ASMLEVEL;                                                                                 public String VMRSCOMPNENTID_ASMLEVEL; public String VMRSASSEMBLYID_ASMLEVEL;
    public String OBJ_COMPLEVEL;                                                                                public String VMRSCOMPNENTID_COMPLEVEL ;
    public String OBJ_VMRS_DESC;
    public String VMRSASSEMBLYID_ASMLEVEL_DESC;
    public String VMRSCOMPNENTID_COMPLEVEL_DESC;
    public String SYSTEMLEVELID_SYSLEVEL_DESC;

    public String xmldata;

    //MapView Fields
    public String latitude;
    public String longitude;


    //Dependency hierarchy fields
    public String NonDependentParents_NONDEPENDENTASSET_CODE;
    /**
     * Every field from here to the end of the field list is output of
     * setHierarchyFieldsForServerUpload, and each call assigns all of them, so values set by hand
     * are overwritten or nulled on the next call.
     */
    public String NonDependentParents_NONDEPENDENTASSET_ORG;
    public String NonDependentParents_NONDEPENDENTASSET_COSTROLLUP;

    public String NonDependentParents_NONDEPENDENTPOSITION_CODE;
    public String NonDependentParents_NONDEPENDENTPOSITION_ORG;
    public String NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP;

    /**
     * The LocationDependency fields get values only when neither flag is true and OBJ_LOCATION is
     * non-blank; the parent asset and position then go with the location as non-dependent entries.
     */
    public String LocationDependency_NONDEPENDENTASSET_CODE;
    public String LocationDependency_NONDEPENDENTASSET_ORG;
    public String LocationDependency_NONDEPENDENTASSET_COSTROLLUP;

    public String LocationDependency_NONDEPENDENTPOSITION_CODE;
    public String LocationDependency_NONDEPENDENTPOSITION_ORG;
    public String LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP;

    public String LocationDependency_DEPENDENTLOCATION_CODE;
    public String LocationDependency_DEPENDENTLOCATION_ORG;
    public String LocationDependency_DEPENDENTLOCATION_TYPE;


    /**
     * The AssetDependency fields, including the NONDEPENDENTPOSITION trio below, get values only
     * in the asset-dependent branch.
     */
    public String AssetDependency_DEPENDENTASSET_CODE;
    public String AssetDependency_DEPENDENTASSET_ORG;
    public String AssetDependency_DEPENDENTASSET_COSTROLLUP;

    /**
     * The PositionDependency fields, including the NONDEPENDENTASSET trio below, get values only
     * when the position flag is true and the asset flag is not.
     */
    public String PositionDependency_DEPENDENTPOSITION_CODE;
    public String PositionDependency_DEPENDENTPOSITION_ORG;
    public String PositionDependency_DEPENDENTPOSITION_COSTROLLUP;

    /**
     * Nulled at the start of every call and set again only in the location case, to this record's
     * own code, org and type.
     */
    public String LocationParentHierarchy_OBJ_CODE;
    public String LocationParentHierarchy_OBJ_ORG;
    public String LocationParentHierarchy_OBJ_OBTYPE;

    public String AssetDependency_NONDEPENDENTPOSITION_CODE;
    public String AssetDependency_NONDEPENDENTPOSITION_ORG;
    public String AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP;

    public String PositionDependency_NONDEPENDENTASSET_CODE;
    public String PositionDependency_NONDEPENDENTASSET_ORG;
    public String PositionDependency_NONDEPENDENTASSET_COSTROLLUP;

    /**
     * Looks up the passed customfield code in the asset's custom field list.
     * @param  pCustomFieldCode Customfield Code for which custom field is required.
     * @return CustomField object matching the passed custom field code
     */
    public CustomField getCustomField(String pCustomFieldCode) {
        return CustomFields.getCustomField(this.OBJ_CUSTOMFIELDS, pCustomFieldCode);
    }

    /**
     * Cleans up the custom field list.
     */
    public void cleanUpEntityCustomFields() {
        CustomFields.cleanUpEntityCustomFields(this.OBJ_CUSTOMFIELDS);
    }

    /**
     * If store or part and its org field are both blank, both are set to empty strings.
     */
    public void cleanUpFields() {
        if (GenericUtility.isStringBlank(OBJ_STORE) && GenericUtility.isStringBlank(OBJ_STORE_ORG)) {
            OBJ_STORE = "";
            OBJ_STORE_ORG = "";
        }
        if (GenericUtility.isStringBlank(OBJ_PART) && GenericUtility.isStringBlank(OBJ_PART_ORG)) {
            OBJ_PART = "";
            OBJ_PART_ORG = "";
        }
    }

    /**
     * Initializes the hierarchy fields for server updations
     */
    public void setHierarchyFieldsForServerUpload()
    {
        // The source values are captured in locals first; every branch then reads only these
        // locals while it assigns the output fields.
        String vParentAsset = this.OBJ_PARENT;
        String vParentAssetOrg = this.OBJ_PARENT_ORG;
        String vPosition = this.OBJ_POSITION;
        String vPositionOrg = this.OBJ_POSITION_ORG;
        String vLocation = this.OBJ_LOCATION;
        String vLocationOrg = this.OBJ_LOCATION_ORG;

        // Boolean.valueOf(String) does not throw and gives false for null, so a flag that was
        // never set counts as not dependent.
        Boolean vAssetDependent = Boolean.valueOf(this.OBJ_PARENT_DEPEND);
        Boolean vPositionDependent = Boolean.valueOf(this.OBJ_POSITION_DEPEND);

        // The rollup values stay strings and go out exactly as stored, with no parsing.
        String vAssetCostRollup = this.OBJ_PARENT_COST_ROLL_UP;
        String vPositionCostRollup = this.OBJ_POSITION_COST_ROLL_UP;

        // Clearing these before branching means a value left by an earlier call that had a
        // location cannot survive a later call without one.
        LocationParentHierarchy_OBJ_CODE = null;
        LocationParentHierarchy_OBJ_ORG = null;
        LocationParentHierarchy_OBJ_OBTYPE = null;

        //NEITHER ASSET NOR POSITION DEPENDENT
        if(!(vAssetDependent || vPositionDependent))
        {
            LocationParentHierarchy_OBJ_CODE = null;
            LocationParentHierarchy_OBJ_ORG = null;
            LocationParentHierarchy_OBJ_OBTYPE = null;


            // Neither flag is true here, so only the location decides the group: non-blank puts
            // parents under LocationDependency, blank puts them under NonDependentParents.
            if (!GenericUtility.isStringBlank(vLocation))
            {
                //Location dependency for location specified
                LocationParentHierarchy_OBJ_CODE = this.OBJ_CODE;
                // The record's own identity, not its parent's, fills the LocationParentHierarchy
                // trio, and this is the only place it is set.
                LocationParentHierarchy_OBJ_ORG = this.OBJ_ORG;
                LocationParentHierarchy_OBJ_OBTYPE = this.OBJ_OBTYPE;

                // Example: OBJ_LOCATION "L1", OBJ_PARENT "A1", OBJ_POSITION blank, both flags
                // "false" gives L1 with its org and OBJ_LOCATIONTYPE here, A1 with its org and
                // rollup as NONDEPENDENTASSET, and a null NONDEPENDENTPOSITION trio.
                LocationDependency_DEPENDENTLOCATION_CODE = vLocation;
                LocationDependency_DEPENDENTLOCATION_ORG = vLocationOrg;
                LocationDependency_DEPENDENTLOCATION_TYPE = this.OBJ_LOCATIONTYPE;

                //Setting Asset Hierarchy for Location
                if (!GenericUtility.isStringBlank(vParentAsset))
                {
                    // The org and rollup are copied only with a non-blank code; with a blank
                    // OBJ_PARENT all three become null even if the org is set.
                    LocationDependency_NONDEPENDENTASSET_CODE = vParentAsset;
                    LocationDependency_NONDEPENDENTASSET_ORG = vParentAssetOrg;
                    LocationDependency_NONDEPENDENTASSET_COSTROLLUP = vAssetCostRollup;
                }
                else
                {
                    LocationDependency_NONDEPENDENTASSET_CODE = null;
                    LocationDependency_NONDEPENDENTASSET_ORG = null;
                    LocationDependency_NONDEPENDENTASSET_COSTROLLUP = null;
                }

                //Setting Position Hierarchy for Location
                if (!GenericUtility.isStringBlank(vPosition))
                {
                    LocationDependency_NONDEPENDENTPOSITION_CODE = vPosition;
                    LocationDependency_NONDEPENDENTPOSITION_ORG = vPositionOrg;
                    LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = vPositionCostRollup;
                }
                else
                {
                    LocationDependency_NONDEPENDENTPOSITION_CODE = null;
                    LocationDependency_NONDEPENDENTPOSITION_ORG = null;
                    LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;
                }

                //CLEAN UP NONDEPENDENT ASSET HIERARCHY
                NonDependentParents_NONDEPENDENTASSET_CODE = null;
                // The other three groups are nulled so that after the call only the location group
                // holds values.
                NonDependentParents_NONDEPENDENTASSET_ORG = null;
                NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = null;

                NonDependentParents_NONDEPENDENTPOSITION_CODE = null;
                NonDependentParents_NONDEPENDENTPOSITION_ORG = null;
                NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = null;

                //Asset Depends on
                AssetDependency_DEPENDENTASSET_CODE = null;
                AssetDependency_DEPENDENTASSET_ORG = null;
                AssetDependency_DEPENDENTASSET_COSTROLLUP = null;

                AssetDependency_NONDEPENDENTPOSITION_CODE = null;
                AssetDependency_NONDEPENDENTPOSITION_ORG = null;
                AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;

                //Position Depends on
                PositionDependency_DEPENDENTPOSITION_CODE = null;
                PositionDependency_DEPENDENTPOSITION_ORG = null;
                PositionDependency_DEPENDENTPOSITION_COSTROLLUP = null;

                PositionDependency_NONDEPENDENTASSET_CODE = null;
                PositionDependency_NONDEPENDENTASSET_ORG = null;
                PositionDependency_NONDEPENDENTASSET_COSTROLLUP = null;
            }
            else
            {
                //NO LOCATION SPECIFIED

                //Setting NonDependent Asset Hierarchy
                if (!GenericUtility.isStringBlank(vParentAsset))
                {
                    // With no location, a parent set while nothing is dependent goes into
                    // NonDependentParents instead of the location group.
                    NonDependentParents_NONDEPENDENTASSET_CODE = vParentAsset;
                    NonDependentParents_NONDEPENDENTASSET_ORG = vParentAssetOrg;
                    NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = vAssetCostRollup;
                }
                else
                {
                    NonDependentParents_NONDEPENDENTASSET_CODE = null;
                    NonDependentParents_NONDEPENDENTASSET_ORG = null;
                    NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = null;
                }

                //Setting NonDependent Position Hierarchy
                if (!GenericUtility.isStringBlank(vPosition))
                {
                    NonDependentParents_NONDEPENDENTPOSITION_CODE = vPosition;
                    NonDependentParents_NONDEPENDENTPOSITION_ORG = vPositionOrg;
                    NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = vPositionCostRollup;
                }
                else
                {
                    NonDependentParents_NONDEPENDENTPOSITION_CODE = null;
                    NonDependentParents_NONDEPENDENTPOSITION_ORG = null;
                    NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = null;
                }

                LocationDependency_DEPENDENTLOCATION_CODE = null;
                LocationDependency_DEPENDENTLOCATION_ORG = null;
                LocationDependency_DEPENDENTLOCATION_TYPE = null;

                LocationDependency_NONDEPENDENTASSET_CODE = null;
                LocationDependency_NONDEPENDENTASSET_ORG = null;
                LocationDependency_NONDEPENDENTASSET_COSTROLLUP = null;

                LocationDependency_NONDEPENDENTPOSITION_CODE = null;
                LocationDependency_NONDEPENDENTPOSITION_ORG = null;
                LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;


                //Asset Depends on
                AssetDependency_DEPENDENTASSET_CODE = null;
                AssetDependency_DEPENDENTASSET_ORG = null;
                AssetDependency_DEPENDENTASSET_COSTROLLUP = null;

                AssetDependency_NONDEPENDENTPOSITION_CODE = null;
                AssetDependency_NONDEPENDENTPOSITION_ORG = null;
                AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;

                //Position Depends on
                PositionDependency_DEPENDENTPOSITION_CODE = null;
                PositionDependency_DEPENDENTPOSITION_ORG = null;
                PositionDependency_DEPENDENTPOSITION_COSTROLLUP = null;

                PositionDependency_NONDEPENDENTASSET_CODE = null;
                PositionDependency_NONDEPENDENTASSET_ORG = null;
                PositionDependency_NONDEPENDENTASSET_COSTROLLUP = null;

            }
        }
        //ASSET IS DEPENDENT
        else if (vAssetDependent)
        {
            //Setting dependent Asset Hierarchy
            if (!GenericUtility.isStringBlank(vParentAsset))
            {
                // This branch runs whenever OBJ_PARENT_DEPEND parses true, even if the position
                // flag is also true, because it is tested before the position branch.
                AssetDependency_DEPENDENTASSET_CODE = vParentAsset;
                AssetDependency_DEPENDENTASSET_ORG = vParentAssetOrg;
                AssetDependency_DEPENDENTASSET_COSTROLLUP = vAssetCostRollup;
            }
            else
            {
                AssetDependency_DEPENDENTASSET_CODE = null;
                AssetDependency_DEPENDENTASSET_ORG = null;
                AssetDependency_DEPENDENTASSET_COSTROLLUP = null;
            }

            //Setting NonDependent Position Hierarchy
            if (!GenericUtility.isStringBlank(vPosition))
            {
                // The position is kept as a non-dependent entry beside the dependent asset instead
                // of being dropped.
                AssetDependency_NONDEPENDENTPOSITION_CODE = vPosition;
                AssetDependency_NONDEPENDENTPOSITION_ORG = vPositionOrg;
                AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = vPositionCostRollup;
            }
            else
            {
                AssetDependency_NONDEPENDENTPOSITION_CODE = null;
                AssetDependency_NONDEPENDENTPOSITION_ORG = null;
                AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;
            }


            // The location-parent fields are reset before the branches, so the dependent branches
            // send none of them.
            LocationDependency_DEPENDENTLOCATION_CODE = null;
            LocationDependency_DEPENDENTLOCATION_ORG = null;
            LocationDependency_DEPENDENTLOCATION_TYPE = null;

            LocationDependency_NONDEPENDENTASSET_CODE = null;
            LocationDependency_NONDEPENDENTASSET_ORG = null;
            LocationDependency_NONDEPENDENTASSET_COSTROLLUP = null;

            LocationDependency_NONDEPENDENTPOSITION_CODE = null;
            LocationDependency_NONDEPENDENTPOSITION_ORG = null;
            LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;

            //CLEAN UP NONDEPENDENT ASSET HIERARCHY
            NonDependentParents_NONDEPENDENTASSET_CODE = null;
            NonDependentParents_NONDEPENDENTASSET_ORG = null;
            NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = null;

            NonDependentParents_NONDEPENDENTPOSITION_CODE = null;
            NonDependentParents_NONDEPENDENTPOSITION_ORG = null;
            NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = null;

            //Position Depends on
            PositionDependency_DEPENDENTPOSITION_CODE = null;
            PositionDependency_DEPENDENTPOSITION_ORG = null;
            PositionDependency_DEPENDENTPOSITION_COSTROLLUP = null;

            PositionDependency_NONDEPENDENTASSET_CODE = null;
            PositionDependency_NONDEPENDENTASSET_ORG = null;
            PositionDependency_NONDEPENDENTASSET_COSTROLLUP = null;
        }
        //POSITION IS DEPENDENT
        else if (vPositionDependent)
        {
            //Setting dependent Position Hierarchy
            if (!GenericUtility.isStringBlank(vPosition))
            {
                // The position flag is true and the asset flag is false here, so the position
                // becomes the dependent entry and the parent asset, if set, goes out as
                // non-dependent.
                PositionDependency_DEPENDENTPOSITION_CODE = vPosition;
                PositionDependency_DEPENDENTPOSITION_ORG = vPositionOrg;
                PositionDependency_DEPENDENTPOSITION_COSTROLLUP = vPositionCostRollup;
            }
            else
            {
                PositionDependency_DEPENDENTPOSITION_CODE = null;
                PositionDependency_DEPENDENTPOSITION_ORG = null;
                PositionDependency_DEPENDENTPOSITION_COSTROLLUP = null;
            }

            //Setting NonDependent Asset Hierarchy
            if (!GenericUtility.isStringBlank(vParentAsset))
            {
                PositionDependency_NONDEPENDENTASSET_CODE = vParentAsset;
                PositionDependency_NONDEPENDENTASSET_ORG = vParentAssetOrg;
                PositionDependency_NONDEPENDENTASSET_COSTROLLUP = vAssetCostRollup;
            }
            else
            {
                PositionDependency_NONDEPENDENTASSET_CODE = null;
                PositionDependency_NONDEPENDENTASSET_ORG = null;
                PositionDependency_NONDEPENDENTASSET_COSTROLLUP = null;
            }

            LocationDependency_DEPENDENTLOCATION_CODE = null;
            LocationDependency_DEPENDENTLOCATION_ORG = null;
            LocationDependency_DEPENDENTLOCATION_TYPE = null;

            LocationDependency_NONDEPENDENTASSET_CODE = null;
            LocationDependency_NONDEPENDENTASSET_ORG = null;
            LocationDependency_NONDEPENDENTASSET_COSTROLLUP = null;

            LocationDependency_NONDEPENDENTPOSITION_CODE = null;
            LocationDependency_NONDEPENDENTPOSITION_ORG = null;
            LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;

            //CLEAN UP NONDEPENDENT ASSET HIERARCHY
            NonDependentParents_NONDEPENDENTASSET_CODE = null;
            NonDependentParents_NONDEPENDENTASSET_ORG = null;
            NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = null;

            NonDependentParents_NONDEPENDENTPOSITION_CODE = null;
            NonDependentParents_NONDEPENDENTPOSITION_ORG = null;
            NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = null;

            //Asset Depends on
            AssetDependency_DEPENDENTASSET_CODE = null;
            AssetDependency_DEPENDENTASSET_ORG = null;
            AssetDependency_DEPENDENTASSET_COSTROLLUP = null;

            AssetDependency_NONDEPENDENTPOSITION_CODE = null;
            AssetDependency_NONDEPENDENTPOSITION_ORG = null;
            AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;
        }
    }

    /**
     *Initializes VMRS Fields for server updations
     */
    public void setVMRSCodesForServerUpload()
    {

        // Only three level patterns are handled: system and assembly without component, system
        // alone, and all three; any other mix, such as a blank system level or system and
        // component without assembly, matches no branch and leaves every output field at its
        // previous value.
        if(!GenericUtility.isStringBlank(OBJ_SYSLEVEL) && !GenericUtility.isStringBlank(OBJ_ASMLEVEL) && GenericUtility.isStringBlank(OBJ_COMPLEVEL))
        {
            // Example: SYSLEVEL "S", ASMLEVEL "A", COMPLEVEL blank gives VMRSASSEMBLYID_SYSLEVEL
            // "S" and VMRSASSEMBLYID_ASMLEVEL "A", with all component and system-level outputs
            // null.
            VMRSASSEMBLYID_SYSLEVEL = OBJ_SYSLEVEL;
            VMRSASSEMBLYID_ASMLEVEL = OBJ_ASMLEVEL;

            VMRSCOMPNENTID_SYSLEVEL = null;
            VMRSCOMPNENTID_ASMLEVEL = null;
            VMRSCOMPNENTID_COMPLEVEL = null;

            SYSTEMLEVELID_SYSLEVEL = null;
        }
        else if(!GenericUtility.isStringBlank(OBJ_SYSLEVEL) && GenericUtility.isStringBlank(OBJ_ASMLEVEL) && GenericUtility.isStringBlank(OBJ_COMPLEVEL))
        {
            VMRSASSEMBLYID_SYSLEVEL = null;
            VMRSASSEMBLYID_ASMLEVEL = null;

            VMRSCOMPNENTID_SYSLEVEL = null;
            VMRSCOMPNENTID_ASMLEVEL = null;
            VMRSCOMPNENTID_COMPLEVEL = null;

            // A system level on its own is sent only through SYSTEMLEVELID_SYSLEVEL, and both the
            // assembly and component sets are null.
            SYSTEMLEVELID_SYSLEVEL = OBJ_SYSLEVEL;
        }
        else if(!GenericUtility.isStringBlank(OBJ_SYSLEVEL) && !GenericUtility.isStringBlank(OBJ_ASMLEVEL) && !GenericUtility.isStringBlank(OBJ_COMPLEVEL))
        {
            VMRSASSEMBLYID_SYSLEVEL = null;
            VMRSASSEMBLYID_ASMLEVEL = null;

            // When all three levels are present, they go only into the component set, and the
            // assembly and system-level outputs are nulled.
            VMRSCOMPNENTID_SYSLEVEL = OBJ_SYSLEVEL;
            VMRSCOMPNENTID_ASMLEVEL = OBJ_ASMLEVEL;
            VMRSCOMPNENTID_COMPLEVEL = OBJ_COMPLEVEL;

            SYSTEMLEVELID_SYSLEVEL = null;
        }
    }

}
