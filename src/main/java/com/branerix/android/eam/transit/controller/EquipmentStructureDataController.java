/*
 * Drives a tree view of an equipment structure, one level at a time. getRootNode builds the top
 * node from the session's equipment record, or from the root fields when there is none, and makes
 * it the current node. getStructureForEquipment marks a node selected and starts an asynchronous
 * grid query for that equipment and organization. QueryOnComplete then splits the returned rows
 * into new child nodes and parents of the current node, and notifies listeners with ShowChildren.
 * currentNode and objOBRType are static, so every instance shares them. setEquipModel separately
 * copies one grid row into the session's equipment record.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.R5STRUCTURES;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class EquipmentStructureDataController  extends EAMBaseController implements QueryEventHandler
{
	public String currentEquipment;
    public String currentOrganization;
    public String rootEquipment;
    public String rootEquipmentDesc;
    public String rootEquipmentOrg;
    public String rootEquipmentType;
    public R5STRUCTURES currentParent = new R5STRUCTURES();
    public Integer currentLevel;
    /**
     * Static, so selecting a node through one instance changes the current node seen by all
     * others; the constructor resets it to an empty node.
     */
    public static R5STRUCTURES currentNode = null;
    public static String objOBRType;
    
    public EquipmentStructureDataController(){
    	currentNode = new R5STRUCTURES();
    	mFunctionType = FunctionType.EQUIPSTRUCTURE;
	}
    
    /**
     * The session record wins over the root fields; rootEquipment and its sibling fields are used
     * only when the session holds no record. The returned node starts expanded, unselected and
     * with its children not yet fetched.
     */
    public R5STRUCTURES getRootNode()
    {
    	R5STRUCTURES r5structure = new R5STRUCTURES();
    	R5OBJECTS equip = Utility.getSession().getR5objects();
    	if (equip == null)
    	{
    		r5structure.equipment = rootEquipment;
    		r5structure.description = rootEquipmentDesc;
    		r5structure.organization = rootEquipmentOrg;
    		r5structure.type = rootEquipmentType;
    	}
    	else
    	{
    		r5structure.equipment = equip.OBJ_CODE;
    		r5structure.organization = equip.OBJ_ORG;
    		r5structure.description = equip.OBJ_DESC;
    		r5structure.type = equip.OBJ_OBRTYPE;
    	}
    	
		r5structure.fetchedChildren = false;
		r5structure.selected = false;
		r5structure.expanded = true;
		currentNode = r5structure;
		return r5structure;
    }
    
    public void setCurrentNode(R5STRUCTURES curnode)
    {
    	currentNode = curnode;
    }
    
    public R5STRUCTURES getCurrentNode()
    {
    	return currentNode;
    }
    
    public enum NotificationType {
        ShowChildren
    }

    public void getStructureForEquipment(R5STRUCTURES curnode, R5STRUCTURES parent)
    {
    	// Only one node stays selected: the previous current node is cleared before the new one is
    	// marked.
    	if(currentNode!= null) 
    	{
    		currentNode.selected = false;
    	}
		currentNode = curnode;
		currentNode.selected = true;
    	currentEquipment = currentNode.equipment;
    	currentOrganization = currentNode.organization;
    	// A null parent keeps the previous currentParent.
    	if (parent != null)
    	{
    		currentParent = parent;
    	}
    	Query query = new Query();
    	QueryParameters parameters = new QueryParameters();
        parameters.addOptionalParameter("parameter.object", currentEquipment, "TEXT");
        parameters.addOptionalParameter("parameter.object_org", currentOrganization, "TEXT");
        // Results come back through QueryOnComplete on this object, which treats currentNode as
        // the node the query was made for.
        query.delegate = this;
        query.getGrid("OCSTRUCT_IPAD", "OCSTRUCT_IPAD", GridQueryType.GridQueryTypeList, 100, 1, parameters, "3289");
    }
    
    /**
     * Progress is hidden on every response, but only a successful OCSTRUCT_IPAD response changes
     * the tree or notifies listeners.
     */
    @Override
    public void QueryOnComplete(QueryResponse response)
    {
    	Utility.currentActivity.showHideProgress(false);
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			
			if (response.entityName.equals("OCSTRUCT_IPAD")) {				
				GridData gridData = response.gridData;
				ArrayList<R5STRUCTURES> children = new ArrayList<R5STRUCTURES>();
				
                if (gridData.fieldValues.size() > 0) {
                	for(int i = 0; i < gridData.fieldValues.size() ; i++)
                	{
                		String parent = gridData.getFieldAsString("STC_PARENT", i);
                		String parentOrg = gridData.getFieldAsString("STC_PARENT_ORG", i);
                		String parentDesc = gridData.getFieldAsString("STC_PARENT_DESC", i);
                		String parentType = gridData.getFieldAsString("STC_PARENTTYPE", i);
                		String parentRType = gridData.getFieldAsString("STC_PARENTRTYPE", i);
                		String child = gridData.getFieldAsString("STC_CHILD", i);
                		String childOrg = gridData.getFieldAsString("STC_CHILD_ORG", i);
                		String childType = gridData.getFieldAsString("STC_CHILDTYPE", i);
                		String childDesc = gridData.getFieldAsString("STC_CHILD_DESC", i);
                		String childRType = gridData.getFieldAsString("STC_CHILDRTYPE", i);
                		String costRollUp = gridData.getFieldAsString("STC_ROLLUP", i);
                		
                		// Each row links a parent to a child. A row whose child code and
                		// description both differ from the current node becomes a new child node
                		// carrying that row's parent. A row matching both adds its parent to the
                		// current node's parent list, and a row matching only one of the two is
                		// dropped. Example: with current node E1 "Pump", a row for child E2
                		// "Valve" becomes a child, and a row for child E1 "Pump" adds its parent
                		// to E1.
                		if (!(child.equals(currentNode.equipment)) && 
                				!(GenericUtility.isStringEqual(childDesc, currentNode.description)))
                		{
                			R5STRUCTURES chldEquip = new R5STRUCTURES();
                			chldEquip.equipment = child;
                			chldEquip.description = childDesc;
                			chldEquip.organization = childOrg;
                			chldEquip.type = childType;
                			chldEquip.rtype = childRType;
                			chldEquip.costRollup = costRollUp;
                			
                			R5STRUCTURES r5parent = new R5STRUCTURES();
                			r5parent.equipment = parent;
                			r5parent.description = parentDesc;
                			r5parent.organization = parentOrg;
                			r5parent.type = parentType;
                			r5parent.rtype = parentRType;
                			
                			chldEquip.parent.add(r5parent);
                			chldEquip.fetchedChildren = false;
                			chldEquip.selected = false;
                			chldEquip.expanded = false;
                			children.add(chldEquip);
                		}
                		else if (child.equals(currentNode.equipment) && (childDesc.equals(currentNode.description)))
                		{
                			R5STRUCTURES r5parent = new R5STRUCTURES();
                			r5parent.equipment = parent;
                			r5parent.description = parentDesc;
                			r5parent.organization = parentOrg;
                			r5parent.type = parentType;
                			r5parent.rtype = parentRType;
                			r5parent.costRollup = costRollUp;
                			
                			currentNode.parent.add(r5parent);
                		}
                		
                	}
                }
                // Set even when no rows came back, so an empty result still counts as fetched and
                // listeners receive an empty children list.
                currentNode.fetchedChildren = true;
                HashMap<String, Object> userInfo = new HashMap<String, Object>();
    			userInfo.put("children", children);
    			notify(userInfo, NotificationType.ShowChildren);
				
			}
           
		}
    }
    
    public void setEquipModel(GridData gridData, int position) {
    	
    	R5OBJECTS equip = new R5OBJECTS();
    	// Example: position 3 reads row 2 and position 1 reads row 0. Position 0 also reads row 0,
    	// because only positive values are reduced.
    	if (position > 0) {
    		position = position - 1;
    	}
    	equip.OBJ_MRC = gridData.getFieldAsString("OBJ_MRC", position);
		equip.OBJ_OBTYPE = gridData.getFieldAsString("OBJ_OBTYPE", position);
		equip.OBJ_CODE = gridData.getFieldAsString("OBJ_CODE", position);
		equip.OBJ_DESC = gridData.getFieldAsString("OBJ_DESC", position);
		equip.OBJ_STATUS = gridData.getFieldAsString("OBJ_STATUS", position);
		equip.OBJ_STATUS_DESC = gridData.getFieldAsString("OBJ_STATUS_DESC", position);
		equip.OBJ_OBRTYPE = gridData.getFieldAsString("OBJ_OBRTYPE", position);
		objOBRType = gridData.getFieldAsString("OBJ_OBRTYPE", position);
		equip.OBJ_ADDRESS = gridData.getFieldAsString("OBJ_ADDRESS", position);
		equip.OBJ_ORG = gridData.getFieldAsString("OBJ_ORG", position);
		
		if(equip.OBJ_XCOORDINATE != null)
		{
			equip.OBJ_XCOORDINATE = null;
		}
		if(equip.OBJ_YCOORDINATE != null)
		{
			equip.OBJ_YCOORDINATE = null;
		}
		
				
		String strLat = gridData.getFieldAsString("OBJ_XCOORDINATE", position);
		String strLon = gridData.getFieldAsString("OBJ_YCOORDINATE", position);
		
		// Coordinates that are not numbers are stored as null rather than parsed.
		if (GenericUtility.isNumber(strLat))
			equip.OBJ_XCOORDINATE = Double.parseDouble(strLat);
		else equip.OBJ_XCOORDINATE = null;
		if (GenericUtility.isNumber(strLon))
        equip.OBJ_YCOORDINATE = Double.parseDouble(strLon); 
		else equip.OBJ_YCOORDINATE = null;
		
    	objOBRType = gridData.getFieldAsString("OBJ_OBRTYPE", position);
    	
		// Replaces the session's equipment record, which getRootNode prefers over the root fields.
		Utility.getSession().setR5objects(equip);
	}
    
	@Override
	public RecordData getRecordData() {
		return null;
	}
}
