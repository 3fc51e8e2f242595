/*
 * Drives a two-level settings list. Each group row comes from a String[] in settings, with the
 * label at index 0 and the value at index 1. Its children are looked up in settingsCollection by
 * that label. Tapping a group row with children toggles its expansion, and onGroupExpanded
 * collapses the previously open group. Tapping a group row with no children, or any child row,
 * ends in handleEvent, which matches labels and calls the matching method on popup, so popup and
 * setListView must be set before rows are tapped.
 */
package com.branerix.android.eam.transit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.custom.SettingsPopup2;

import java.util.List;
import java.util.Map;

public class SettingsListAdapter extends BaseExpandableListAdapter implements View.OnClickListener, ExpandableListView.OnChildClickListener {

	/**
	 * Each entry is {label, value}; the label at index 0 is also the key into settingsCollection.
	 */
	private List<String[]> settings;
	/**
	 * Maps a group label to its child rows, each {name, value}; getChildrenCount returns 0 when
	 * this is null or has no entry for the label.
	 */
	private Map<String, List<String[]>> settingsCollection;
	private Context context;
	public SettingsPopup2 popup;
	private ExpandableListView listView;
	/**
	 * Position of the open group, or -1 when none is open; it picks the up or down arrow in
	 * getGroupView and decides collapse versus expand in onClick.
	 */
	int lastExpandedGroupPosition = -1;

	/**
	 * Also registers this adapter as the child-click listener; onClick and onGroupExpanded call
	 * into listView, so it must be set first.
	 */
	public void setListView(ExpandableListView listView) {
		this.listView = listView;
		this.listView.setOnChildClickListener(this);
	}

	public SettingsListAdapter(Context context, List<String[]> settings, Map<String, List<String[]>> settingsCollection) {
		this.context = context;
		this.settings = settings;
		this.settingsCollection = settingsCollection;
	}

	public String[] getChild(int groupPosition, int childPosition) {
		// A childPosition of -1 is what onClick passes for a group-level tap, and it yields null
		// instead of a lookup.
		return childPosition == -1 ? null : this.settingsCollection.get(this.settings.get(groupPosition)[0]).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,	boolean isLastChild, View view, ViewGroup parent) {
		String[] childSetting = getChild(groupPosition, childPosition);
		// The cast needs the adapter to be built with an Activity; a plain Context throws
		// ClassCastException here.
		LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();

		if (view == null) {
			view = inflater.inflate(R.layout.settings_child_item, null);
		}

		TextView childSettingName = (TextView) view.findViewById(R.id.childsettingname);
		childSettingName.setText(childSetting[0]);

		TextView childSettingValue = (TextView) view .findViewById(R.id.childsettingvalue);
		childSettingValue.setText(childSetting[1]);

		// Tag is "group-child", e.g. "2-0" for the first child of the third group; onChildClick
		// splits it on '-' to recover both positions.
		view.setTag(Integer.toString(groupPosition) + "-" + Integer.toString(childPosition));

		return view;
	}

	public int getChildrenCount(int groupPosition) {
		// A zero count hides the expand button and makes a tap on the group run its action
		// directly instead of expanding.
		if (this.settingsCollection != null && this.settingsCollection.containsKey(this.settings.get(groupPosition)[0]))
			return this.settingsCollection.get(this.settings.get(groupPosition)[0]).size();
		else
			return 0;
	}

	public String getGroup(int groupPosition) {
		return this.settings.get(groupPosition)[0];
	}

	public String getGroupValue(int groupPosition) {
		return this.settings.get(groupPosition)[1];
	}

	public int getGroupCount() {
		return this.settings.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View view,	ViewGroup parent) {
		String groupSetting = getGroup(groupPosition);
		String groupSettingValue = getGroupValue(groupPosition);

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.context	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.settings_item, null);
			// The listener is attached only on fresh inflation; recycled views already carry it,
			// and onClick reads the position tag set further down.
			view.setOnClickListener(this);
		}

		final TextView tvSettingName = (TextView) view.findViewById(R.id.settingname);
		final TextView tvSettingValue  = (TextView) view.findViewById(R.id.settingvalue);
		final TextView btnLogout  = (TextView) view.findViewById(R.id.logoutbtn);
		btnLogout.setText(GenericUtility.getString("Sign Out"));

		final ImageButton btnExpand  = (ImageButton) view.findViewById(R.id.expandbtn);

		// With children, the arrow points up only for the group recorded as expanded, down for all
		// others.
		if (getChildrenCount(groupPosition) == 0)
			btnExpand.setVisibility(View.GONE);
		else 
		{
			btnExpand.setVisibility(View.VISIBLE);
			if (groupPosition == lastExpandedGroupPosition)
				btnExpand.setImageResource(R.drawable.up);
			else
				btnExpand.setImageResource(R.drawable.down);
		}

		// The sign-out row shows only the logout button
		if(GenericUtility.isStringEqual(groupSetting, GenericUtility.getString("Sign Out")))
		{
			btnLogout.setVisibility(View.VISIBLE);
			tvSettingName.setVisibility(View.GONE);
			tvSettingValue.setVisibility(View.GONE);
		}
		else
		{
			btnLogout.setVisibility(View.GONE);
			tvSettingName.setVisibility(View.VISIBLE);
			tvSettingValue.setVisibility(View.VISIBLE);
		}

		tvSettingName.setTypeface(null, Typeface.BOLD);
		tvSettingName.setText(groupSetting);
		tvSettingValue.setTypeface(null, Typeface.BOLD);
		tvSettingValue.setText(groupSettingValue);
		// The tag holds only the group position as text, which onClick parses back with
		// Integer.parseInt.
		view.setTag(Integer.toString(groupPosition));

		return view;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Child rows are checked first. A child labelled Full Sync, Upload Only or Transaction Log
	 * triggers its action under any group. Any other child under the Organization group passes its
	 * own label to changeOrganization. Only when there is no child (childPosition -1) is the group
	 * label matched. Labels are compared with the GenericUtility.getString result for each key,
	 * and a label that matches nothing does nothing.
	 */
	private void handleEvent(int groupPoisition, int childPosition)
	{
		String groupSetting = getGroup(groupPoisition);
		String childSetting = null;
		String[] child = getChild(groupPoisition, childPosition);
		if(child != null) 
		{                
			childSetting = getChild(groupPoisition, childPosition)[0];
		}
		if (childSetting != null)
		{
			if (childSetting.equals(GenericUtility.getString("Full Sync")))
			{
				popup.syncData();
			}
			else if (childSetting.equals(GenericUtility.getString("Upload Only"))) 
			{
				popup.uploadData();
			}
			else if (childSetting.equals(GenericUtility.getString("Transaction Log"))) 
			{
				popup.openTransactionLog();
			}
			else if (groupSetting.equals(GenericUtility.getString("Organization")))
			{
				popup.changeOrganization(childSetting);
			}
		}
		else if (groupSetting != null)
		{
			if (groupSetting.equals(GenericUtility.getString("Sync Data"))) 
			{
				popup.syncData();
			}
			else if (groupSetting.equals(GenericUtility.getString("Sync Config")))
			{
				popup.openSyncConfig();
			} 
			else if (groupSetting.equals(GenericUtility.getString("Screen Designer")))
			{
				popup.openScreenDesigner();
			}
			else if (groupSetting.equals(GenericUtility.getString("Flex Business Rules")))
			{
				popup.openFlex();
			}
			else if (groupSetting.equals(GenericUtility.getString("Sign Out")))
			{
				popup.logOut();
			}
			else if (groupSetting.equals(GenericUtility.getString("Change Background Image")))
			{
				popup.changeBackgroundImage();
			}
			else if (groupSetting.equals(GenericUtility.getString("Decrypt Database")))
			{
				popup.decryptDatabase();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Example: group 1 is open and group 3 is tapped, so expandGroup(3) leads to
		// onGroupExpanded(3), which collapses group 1 and records 3. Tapping 3 again collapses it
		// and resets the record to -1.
		int pos = Integer.parseInt((String) v.getTag());
		if (getChildrenCount(pos) == 0)
		{
			handleEvent(pos, -1);
		}
		else if (pos == lastExpandedGroupPosition) 
		{
			listView.collapseGroup(lastExpandedGroupPosition);
			lastExpandedGroupPosition = -1;
		} 
		else
		{
			listView.expandGroup(pos);
		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		if (groupPosition != lastExpandedGroupPosition) {
			listView.collapseGroup(lastExpandedGroupPosition);
		}
		super.onGroupExpanded(groupPosition);
		// Recorded after super so that the next tap on this same group collapses it instead of
		// expanding it again.
		lastExpandedGroupPosition = groupPosition;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) {
		// Positions come from the tag written in getChildView rather than from the method
		// parameters.
		String[] pos = ((String) v.getTag()).split("-");
		int groupPoisition  = Integer.parseInt(pos[0]); 
		int childPoisition = Integer.parseInt(pos[1]);
		handleEvent(groupPoisition, childPoisition);
		// Returning false reports the click as unhandled, so the list's default child-click
		// handling still runs.
		return false;
	}
}
