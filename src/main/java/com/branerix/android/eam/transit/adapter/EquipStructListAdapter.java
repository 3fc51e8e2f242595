/*
 * Tree-list adapter for an equipment structure, in which each node is an R5STRUCTURES record shown
 * as a text line and a type icon. Tapping a row or its expand indicator swaps the indicator
 * drawable and runs getChildren. getChildren moves the selected flag from the controller's current
 * node to the tapped node and toggles that node's expanded flag. Children not yet fetched are
 * requested from the EquipmentStructureDataController; once a node has its children, it becomes
 * the current node and the tree expands or collapses it. The adapter shares the fragment's data
 * controller and reads the fragment's equipment code, organization and type to choose icons.
 */
package com.branerix.android.eam.transit.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.model.R5STRUCTURES;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.EquipmentStructureDataController;
import com.branerix.android.eam.transit.custom.treeview.AbstractTreeViewAdapter;
import com.branerix.android.eam.transit.custom.treeview.TreeNodeInfo;
import com.branerix.android.eam.transit.custom.treeview.TreeStateManager;
import com.branerix.android.eam.transit.fragments.EquipmentStructurePanelFragment;

public class EquipStructListAdapter extends AbstractTreeViewAdapter<R5STRUCTURES> {

	private EquipmentStructurePanelFragment equipStructureFragment;
	private EAMBaseController mDataController;

	public EquipStructListAdapter(EAMBaseActivity treeViewListDemo, TreeStateManager<R5STRUCTURES> treeStateManager,	EquipmentStructurePanelFragment fragment) {
		super(treeViewListDemo, treeStateManager, 1);
		this.equipStructureFragment = fragment;
		// Keeps the fragment's controller reference; getChildren reads it again, so a controller
		// replaced on the fragment is still picked up.
		this.mDataController = this.equipStructureFragment.mDataController;
	}

	private String getDescription(R5STRUCTURES id) {
		// Example: type "A", equipment "PUMP1", description "Main pump" and organization "ORG"
		// give "A - PUMP1 - Main pump (ORG) ", including the trailing space; a null field appears
		// as "null".
		String description = id.type + " - " + id.equipment + " - " + id.description + " (" + id.organization +")"+" ";
		return description;
	}

	@Override
	public View getNewChildView(TreeNodeInfo<R5STRUCTURES> treeNodeInfo) {
		LinearLayout vViewLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.equip_struct_row, null);
		return updateView(vViewLayout, treeNodeInfo);
	}

	@Override
	public LinearLayout updateView(View view, TreeNodeInfo<R5STRUCTURES> treeNodeInfo) {
		LinearLayout vViewLayout = (LinearLayout) view;
		Utility.getSession().getR5objects();

		TextView descriptionView = (TextView) vViewLayout.findViewById(R.id.tvValue);
		descriptionView.setText(getDescription(treeNodeInfo.getId()));
		ImageView equipIcon = (ImageView) vViewLayout.findViewById(R.id.equip_type);
		

		// Nodes whose costRollup is "+" use their own rtype. Otherwise, the node matching the
		// fragment's equipment and organization uses the fragment's rtype, and every other node
		// gets the cost-rollup icon. An rtype other than A, P, S or L leaves the image unchanged.
		if(GenericUtility.isStringEqual(treeNodeInfo.getId().costRollup, "+")){
			if(GenericUtility.isStringEqual(treeNodeInfo.getId().rtype,"A")) {
				equipIcon.setImageResource(R.drawable.asset);
			}else if(GenericUtility.isStringEqual(treeNodeInfo.getId().rtype,"P")){
				equipIcon.setImageResource(R.drawable.position);
			}else if(GenericUtility.isStringEqual(treeNodeInfo.getId().rtype,"S")){
				equipIcon.setImageResource(R.drawable.system);
			}else if(GenericUtility.isStringEqual(treeNodeInfo.getId().rtype,"L")){
				equipIcon.setImageResource(R.drawable.location);
			}
		}else if(GenericUtility.isStringEqual(treeNodeInfo.getId().equipment, equipStructureFragment.mEquipmentCode) && 
				GenericUtility.isStringEqual(treeNodeInfo.getId().organization, equipStructureFragment.mEquipmentOrg)){
			if(GenericUtility.isStringEqual(equipStructureFragment.mEquipmentRType,"A")) {
				equipIcon.setImageResource(R.drawable.asset);
			}else if(GenericUtility.isStringEqual(equipStructureFragment.mEquipmentRType,"P")){
				equipIcon.setImageResource(R.drawable.position);
			}else if(GenericUtility.isStringEqual(equipStructureFragment.mEquipmentRType,"S")){
				equipIcon.setImageResource(R.drawable.system);
			}else if(GenericUtility.isStringEqual(equipStructureFragment.mEquipmentRType,"L")){
				equipIcon.setImageResource(R.drawable.location);
			}
		}else{
			equipIcon.setImageResource(R.drawable.costrollup);
		}
		
		// Replaces the inherited indicatorClickListener each time a row is bound; it expects the
		// clicked view's tag to hold that node's R5STRUCTURES.
		indicatorClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View pView) {

				// Compares Drawable instances by reference, so the indicator must have been given
				// these exact shared drawables.
				if (((ImageView) pView).getDrawable() == expandedDrawable) {
					((ImageView) pView).setImageDrawable(collapsedDrawable);
				} else {
					((ImageView) pView).setImageDrawable(expandedDrawable);
				}

				R5STRUCTURES id = (R5STRUCTURES) pView.getTag();
				getChildren(id);	            	        
			}
		};
		
		return vViewLayout;
	}
	
	@Override
	public void handleItemClick(View view, Object id) {
		// Finds the indicator image inside the row's abstracttreeview container; id must be an
		// R5STRUCTURES, or the cast below fails.
		View v = view.findViewById(R.id.abstracttreeview).findViewById(R.id.treeview_list_item_image);

		if (((ImageView) v).getDrawable() == collapsedDrawable) {
			((ImageView) v).setImageDrawable(expandedDrawable);
		} else {
			((ImageView) v).setImageDrawable(collapsedDrawable);
		}

		getChildren((R5STRUCTURES) id);
	}

	private void getChildren(R5STRUCTURES id) {
		
		getActivity().getFragmentManager();
		EquipmentStructurePanelFragment frgmnt = equipStructureFragment ;
		
		mDataController = frgmnt.mDataController;
		
		// If the controller's current node has left the tree, the fragment clears its focused
		// parent before the selection moves.
		if ( ! treeStateManager.isInTree( ((EquipmentStructureDataController) mDataController).getCurrentNode()))
		{ 
			frgmnt.clearFocusParent();
		}

		// A null current node means nothing is selected yet, so there is no flag to clear.
		if ( ((EquipmentStructureDataController) mDataController).getCurrentNode() != null )
		{
			((EquipmentStructureDataController) mDataController).getCurrentNode().selected = false;
		}
		
		id.selected = true;
		// The expanded flag flips on every call, including for nodes whose children have not been
		// fetched yet.
		id.expanded = ! id.expanded;
		
		// An unfetched node is passed to the controller with a null second argument, and
		// expandCollapse is not called on this path.
		if ( ! id.fetchedChildren )
		{
			((EquipmentStructureDataController) mDataController).getStructureForEquipment(id,null);
		}
		else
		{
			((EquipmentStructureDataController) mDataController).setCurrentNode(id);
			expandCollapse(id);	
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
}
