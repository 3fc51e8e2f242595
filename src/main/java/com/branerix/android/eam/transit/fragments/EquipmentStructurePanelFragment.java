/*
 * Shows an equipment's structure as a collapsible tree, with a header strip of its parent records
 * and a button for starting a work order. onCreateView wires an EquipmentStructureDataController
 * to this fragment as its observer. setViewData then takes the root equipment from the activity
 * intent and seeds the controller's root fields. AddRootNode puts the controller's root node at
 * level 0, and the controller is asked for the structure of the current node. Results return
 * through ShowChildren, which adds the children under the current node; at level 0 it also builds
 * the parent header rows, whose focus changes move the controller's current node. refreshPanel
 * repeats the same setup from scratch.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.R5STRUCTURES;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderUtility;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.adapter.EquipStructListAdapter;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.EquipmentPermissionController;
import com.branerix.android.eam.transit.controller.EquipmentStructureDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.custom.treeview.InMemoryTreeStateManager;
import com.branerix.android.eam.transit.custom.treeview.TreeBuilder;
import com.branerix.android.eam.transit.custom.treeview.TreeNodeInfo;
import com.branerix.android.eam.transit.custom.treeview.TreeStateManager;
import com.branerix.android.eam.transit.custom.treeview.TreeViewList;

import java.util.ArrayList;

public class EquipmentStructurePanelFragment extends BasePanelViewFragment {

	/**
	 * Declared as the base type but always assigned an EquipmentStructureDataController in
	 * onCreateView, which is why every use casts it.
	 */
	public EAMBaseController mDataController = null;

	private TreeStateManager<R5STRUCTURES> mTreeManager = null;
	private TreeBuilder<R5STRUCTURES> mTreeBuilder;
	private EquipStructListAdapter mEquipStructListAdapter;
	private TreeViewList mTreeView;
	/**
	 * These three values are copied from the root record in setViewData and refreshed on each
	 * refreshPanel.
	 */
	public String mEquipmentCode = null;
	public String mEquipmentOrg = null;
	public String mEquipmentRType = null;

	private Button mBtnCreateWO;
	private LinearLayout mEquipStructView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The controller must exist and have its observer set before setViewData writes its root
		// fields and before the structure request.
		mDataController = new EquipmentStructureDataController();
		mDataController.observer = this;

		mEquipStructView = (LinearLayout) inflater.inflate(
				R.layout.equip_structure, container, false);
		setupTexts(mEquipStructView);
		
		// The button must be looked up before setViewData runs, because setViewData hides it on
		// the work order screen.
		mBtnCreateWO = (Button) mEquipStructView.findViewById(R.id.btnCreateWO);
		mBtnCreateWO.setText(GenericUtility.getString("Create Work Order"));
		mBtnCreateWO.setBackgroundColor(Color.parseColor("#76B051"));

		mBtnCreateWO.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mBtnCreateWO.setTextColor(Color.WHITE);
		mBtnCreateWO.setTypeface(null, Typeface.BOLD);
		mBtnCreateWO.setGravity(Gravity.CENTER);
		mBtnCreateWO.setPadding(0, 0, 0, 10);
		mBtnCreateWO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A work order is only started once a tree node is the controller's current node;
				// otherwise the user gets an alert.
				if(((EquipmentStructureDataController) mDataController).getCurrentNode()!=null){
					addworkorder();
				}else{
					Utility.showAlertBox("Please select a equipment from tree");
				}
			}
		});
		
		
		// The order is fixed: setViewData builds the adapter and tree builder, setControlView
		// attaches that adapter, and AddRootNode needs the builder and the controller's root
		// fields.
		R5STRUCTURES vStructData = new R5STRUCTURES();
		setViewData(vStructData);
		setControlView(mEquipStructView);

		// The root node goes in at level 0, and then the controller is asked for that node's
		// structure; its answer later reaches ShowChildren.
		AddRootNode();
		((EquipmentStructureDataController) mDataController).getStructureForEquipment(((EquipmentStructureDataController) mDataController).getCurrentNode(),null);
		return mEquipStructView;
	}
	
	/**
	 * to setup texts
	 * 
	 * @param pView
	 */

	private void setupTexts(View pView) {
		GenericUtility.setLableText(pView, R.id.tvPageTitle, "Structure");
		GenericUtility.setButtonText(pView,R.id.btnCreateWO, "Create Work Order");
	}

	/**
	 * A fresh state manager, builder and adapter are made on every call, so refreshPanel drops the
	 * old tree along with its nodes.
	 */
	private void setViewData(R5STRUCTURES pStructData) {
		mTreeManager = new InMemoryTreeStateManager<R5STRUCTURES>();
		mTreeBuilder = new TreeBuilder<R5STRUCTURES>(mTreeManager);

		mEquipStructListAdapter = new EquipStructListAdapter(
				(EAMBaseActivity) getActivity(), mTreeManager, this);

		// On the work order screen the root comes from the event's object fields, and the button
		// is hidden. Otherwise an R5OBJECTS extra is used, and when there is none the R5STRUCTURES
		// extra replaces the passed-in record entirely.
		if (getActivity().getIntent().getStringExtra("SCREEN_NAME").equals(FunctionType.WORKORDER)) {
			R5EVENTS vEvents = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");			

			pStructData.description = vEvents.EVT_OBJECT_DESC;
			pStructData.equipment = vEvents.EVT_OBJECT;
			pStructData.rtype = vEvents.EVT_OBTYPE;
			pStructData.organization = vEvents.EVT_OBJECT_ORG;
			pStructData.type = vEvents.EVT_OBJECT_TYPE_DESC;
			
			mBtnCreateWO.setVisibility(View.GONE);
		} else {
			R5OBJECTS vObjects = (R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");
			
			if(vObjects == null){
				pStructData = (R5STRUCTURES) getActivity().getIntent().getSerializableExtra("R5STRUCTURES");
			}else{
				pStructData.description = vObjects.OBJ_DESC;
				pStructData.equipment = vObjects.OBJ_CODE;
				pStructData.rtype = vObjects.OBJ_OBRTYPE;
				pStructData.organization = vObjects.OBJ_ORG;
				pStructData.type = vObjects.OBJ_OBTYPE;
			}
		}

		// The values are read from pStructData after the branch, so they reflect the replaced
		// record when the R5STRUCTURES extra was used.
		mEquipmentRType = pStructData.rtype;
		mEquipmentCode = pStructData.equipment;
		mEquipmentOrg = pStructData.organization;

		((EquipmentStructureDataController) mDataController).rootEquipment = pStructData.equipment;
		((EquipmentStructureDataController) mDataController).rootEquipmentOrg = pStructData.organization;
		((EquipmentStructureDataController) mDataController).rootEquipmentDesc = pStructData.description;
		((EquipmentStructureDataController) mDataController).rootEquipmentType = pStructData.rtype;
		
	}

	private void setControlView(View view) {
		mTreeView = (TreeViewList) view
				.findViewById(R.id.mainTreeView);

		// Any adapter already on the tree is detached before the new one is set, as happens on
		// refreshPanel.
		if (mTreeView.getAdapter() != null) {
			mTreeView.clearAdapter();
		}

		mTreeView.setAdapter(mEquipStructListAdapter);
		mTreeView.setCollapsible(true);
	}

	public void AddRootNode() {
		mTreeBuilder
				.sequentiallyAddNextNode(
						((EquipmentStructureDataController) mDataController)
								.getRootNode(), 0);

	}

	/**
	 * Called with the controller's answer; the "children" entry of userInfo is expected to be a
	 * list of R5STRUCTURES under the current node.
	 */
	public void ShowChildren(NotificationData pData) {
		ArrayList<R5STRUCTURES> vArraylist = (ArrayList<R5STRUCTURES>) pData.userInfo
				.get("children");
		TreeNodeInfo<R5STRUCTURES> vTrndInfo = mTreeManager
				.getNodeInfo(((EquipmentStructureDataController) mDataController)
						.getCurrentNode());

		// The parent header strip is built only when the current node sits at level 0, which is
		// the root added by AddRootNode.
		if (vTrndInfo.getLevel() == 0)
			ShowParent(((EquipmentStructureDataController) mDataController)
					.getCurrentNode());

		for (int i = 0; i < vArraylist.size(); i++) {
			R5STRUCTURES vModel = vArraylist.get(i);

			mTreeBuilder
					.addRelation(
							((EquipmentStructureDataController) mDataController)
									.getCurrentNode(), vModel);

		}

		// An empty child list adds no relations, so the data set change is raised by hand to let
		// the tree redraw the current node anyway.
		if (vArraylist.size() == 0) {
			((InMemoryTreeStateManager<R5STRUCTURES>) mTreeManager)
					.internalDataSetChanged();

		}
	}

	/**
	 * Walks the header rows and clears focus from any row holding it, so the focus listener's loss
	 * branch resets its style.
	 */
	public void clearFocusParent(){
		LinearLayout vLlStructParent = (LinearLayout) getView().findViewById(
				R.id.llStructHeader);

		for (int i = 0; i < vLlStructParent.getChildCount(); i++) {
			if (vLlStructParent.getChildAt(i).hasFocus()) {
				vLlStructParent.getChildAt(i).clearFocus();
			}
		}
	}
	
	/* Clear the parent controls */
	private void clearParentNodes() {
		LinearLayout vLlStructParent = (LinearLayout) getView().findViewById(
				R.id.llStructHeader);
		
		// removeAllViewsInLayout removes the header rows without requesting a layout pass; it is
		// skipped when there are none.
		if (vLlStructParent.getChildCount() > 0)
			vLlStructParent.removeAllViewsInLayout();

	}

	@SuppressWarnings("deprecation")
	private void ShowParent(R5STRUCTURES pCurrentnode) {

		// All four margins go through ScreenRenderUtility.convertToDp with 5, 5, 2 and 1. A single
		// parent and several parents therefore get the same margins, because the single-parent
		// branch recomputes the top margin to the same 5.
		int vLeftMargin=ScreenRenderUtility.convertToDp(getActivity(), 5);
		int vTopMargin=ScreenRenderUtility.convertToDp(getActivity(), 5);
		int vRightMargin=ScreenRenderUtility.convertToDp(getActivity(), 2);
		int vBottomMargin=ScreenRenderUtility.convertToDp(getActivity(), 1);
				

		if (pCurrentnode.parent != null){

			LinearLayout vLlListHeader = (LinearLayout) getView().findViewById(
					R.id.llListHeader);
			LinearLayout vLlStructParent = (LinearLayout) getView().findViewById(
					R.id.llStructHeader);

			// With more than one parent, the list header is set to wrap its height instead of
			// keeping its layout-defined size.
			if (pCurrentnode.parent.size() > 1) {
				LinearLayout.LayoutParams vNewparams = new LinearLayout.LayoutParams(

						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);


				vLlListHeader.setLayoutParams(vNewparams);
			}

			for (int i = 0; i < pCurrentnode.parent.size(); i++) {

				LayoutInflater vInflator = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View vRlStruct = vInflator.inflate(
						R.layout.equip_struct_header, null);
				EditText vTxtStruct = (EditText) vRlStruct
						.findViewById(R.id.txtParent);
				ImageView vEquipIcon = (ImageView) vRlStruct
						.findViewById(R.id.equip_hdr_type);

				// The type icon is chosen only when costRollup is "+". For example, rtype "P"
				// gives the position icon, while an rtype other than A, P, S or L keeps the
				// layout's default image. Any other costRollup shows the cost roll-up icon.
				if (GenericUtility.isStringEqual(
						pCurrentnode.parent.get(i).costRollup, "+")) {
					if (GenericUtility
							.isStringEqual(pCurrentnode.parent.get(i).rtype, "A"))
						vEquipIcon
								.setImageResource(R.drawable.asset);
					else if (GenericUtility.isStringEqual(
							pCurrentnode.parent.get(i).rtype, "P"))
						vEquipIcon
								.setImageResource(R.drawable.position);
					else if (GenericUtility.isStringEqual(
							pCurrentnode.parent.get(i).rtype, "S"))
						vEquipIcon
								.setImageResource(R.drawable.system);
					else if (GenericUtility.isStringEqual(
							pCurrentnode.parent.get(i).rtype, "L"))
						vEquipIcon
								.setImageResource(R.drawable.location);

				} else
					vEquipIcon.setImageResource(R.drawable.costrollup);

				// For example, type "PUMP", equipment "E1", description "Main" and organization
				// "ORG" produce "PUMP - E1 - Main ( ORG ) ".
				String vParenttxt = pCurrentnode.parent.get(i).type + " - "
						+ pCurrentnode.parent.get(i).equipment + " - "
						+ pCurrentnode.parent.get(i).description + " ( "
						+ pCurrentnode.parent.get(i).organization + " ) ";

				LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(

						LinearLayout.LayoutParams.MATCH_PARENT,

						LinearLayout.LayoutParams.MATCH_PARENT);

				if (pCurrentnode.parent.size() > 1) {

					vParams.setMargins(vLeftMargin, vTopMargin,
							vRightMargin, vBottomMargin);
				} else {
					vTopMargin=ScreenRenderUtility.convertToDp(getActivity(), 5);
					vParams.setMargins(vLeftMargin, vTopMargin,
							vRightMargin, vBottomMargin);

				}

				vParams.weight = 1.0f;
				vRlStruct.setLayoutParams(vParams);
				vTxtStruct.setText(vParenttxt);
				// The tag holds the parent record itself, so the focus listener can make that
				// record the controller's current node.
				vTxtStruct.setTag(pCurrentnode.parent.get(i));

				vTxtStruct
						.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {

								// On gaining focus, the old current node's selected flag is
								// cleared and the tree is redrawn if that node is in it. Only then
								// is the tagged parent made current, so the previous highlight is
								// removed before the selection moves.
								if (hasFocus) {

									((EditText) v)
											.setTextColor(Utility
													.getResources()
													.getColor(
															R.color.treeNodeSelectedColor));
									((EditText) v)
											.setTypeface(null, Typeface.BOLD);

									((EquipmentStructureDataController) mDataController)
											.getCurrentNode().selected = false;
									if (mTreeManager
											.isInTree(((EquipmentStructureDataController) mDataController)
													.getCurrentNode())){
										((InMemoryTreeStateManager<R5STRUCTURES>) mTreeManager)
												.internalDataSetChanged();
									}
									((EquipmentStructureDataController) mDataController)
											.setCurrentNode((R5STRUCTURES) v
													.getTag());
								} else {
									((EditText) v)
											.setTypeface(null, Typeface.NORMAL);
									((EditText) v)
											.setTextColor(Utility
													.getResources()
													.getColor(
															R.color.inforGrayNRV));
								}


							}
						});
				vLlStructParent.addView(vRlStruct);

			}

			// With an empty parent list, one header row with no text is added, using margins of 2,
			// 10, 2 and 5.
			if (pCurrentnode.parent.size() == 0) {
				LayoutInflater inflator = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View rlstruct = inflator.inflate(R.layout.equip_struct_header,
						null);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(

						LinearLayout.LayoutParams.MATCH_PARENT,

						LinearLayout.LayoutParams.MATCH_PARENT);

				vLeftMargin=ScreenRenderUtility.convertToDp(getActivity(), 2);
				vTopMargin=ScreenRenderUtility.convertToDp(getActivity(), 10);
				vRightMargin=ScreenRenderUtility.convertToDp(getActivity(), 2);
				vBottomMargin=ScreenRenderUtility.convertToDp(getActivity(), 5);

				params.setMargins(vLeftMargin, vTopMargin,
						vRightMargin, vBottomMargin);

				params.weight = 1.0f;
				rlstruct.setLayoutParams(params);

				vLlStructParent.addView(rlstruct);

			}

		
		} else {
			// With no parent list at all, one header row with no text is added, using margins of
			// 2, 10, 2 and 10.
			LinearLayout vLlStructParent = (LinearLayout) getView().findViewById(
					R.id.llStructHeader);

			LayoutInflater vInflator = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View vRlstruct = vInflator
					.inflate(R.layout.equip_struct_header, null);

			LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(

					LinearLayout.LayoutParams.MATCH_PARENT,

					LinearLayout.LayoutParams.MATCH_PARENT);

			vLeftMargin=ScreenRenderUtility.convertToDp(getActivity(), 2);
			vTopMargin=ScreenRenderUtility.convertToDp(getActivity(), 10);
			vRightMargin=ScreenRenderUtility.convertToDp(getActivity(), 2);
			vBottomMargin=ScreenRenderUtility.convertToDp(getActivity(), 10);

			vParams.setMargins(vLeftMargin, vTopMargin,
					vRightMargin, vBottomMargin);

			vParams.weight = 1.0f;
			vRlstruct.setLayoutParams(vParams);

			vLlStructParent.addView(vRlstruct);

		}

	}


	@Override
	public void refreshPanel() {

		// The header rows are removed and the tree is emptied first, so the rebuilt root and the
		// later ShowChildren call don't stack onto the old content.
		clearParentNodes();
		mTreeManager.clear();
		R5STRUCTURES structData=new R5STRUCTURES();
		setViewData(structData);
		setControlView(mEquipStructView);
		AddRootNode();
		((EquipmentStructureDataController) mDataController).getStructureForEquipment(((EquipmentStructureDataController) mDataController).getCurrentNode(),null);

	}
	
	public void addworkorder(){
		R5OBJECTS vObjects = (R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");

		StringBuilder vErrorMessage = new StringBuilder();
		// Permission is checked against the R5OBJECTS extra from the intent, even when the tree
		// root came from R5STRUCTURES or R5EVENTS.
		PermissionsController vPermissionController = new EquipmentPermissionController(vObjects);
		
		// canInsert both returns the verdict and appends any reason to vErrorMessage, which the
		// alert below shows.
		Boolean vCanInsert = vPermissionController
				.canInsert(FunctionType.EQUIPMENT, vErrorMessage);

		// If the user may not insert a work order, show the
		// error in an alert dialog
		if (!vCanInsert) {
			DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(),
					GenericUtility.getString("OK"),
					GenericUtility.getString("EAM Mobile"));

		} else {
			Intent vIntent = new Intent(getActivity(),
					EAMBaseDialogActivity.class);
			
			// The selected tree node is passed in preference to the intent's equipment, so the new
			// work order targets the chosen node.
			if(((EquipmentStructureDataController) mDataController).getCurrentNode()!= null){
				R5STRUCTURES structures =((EquipmentStructureDataController) mDataController).getCurrentNode();
				vIntent.putExtra("R5STRUCTURES", structures);
			}else{
				vIntent.putExtra("R5OBJECTS", vObjects);
			}
			
			// Flags.WO_EDIT is shared state, cleared here before the edit fragment opens so that
			// it starts in add mode together with IS_ADD_MODE.
			Flags.WO_EDIT = false;
			vIntent.putExtra("IS_ADD_MODE", Boolean.TRUE);
			vIntent.putExtra("isEquipmentWorkOrder", Boolean.TRUE);
			vIntent.putExtra("FRAGMENT_TAG", "WorkOrderEditViewFragment");
			startActivity(vIntent);
		}
	}
}
