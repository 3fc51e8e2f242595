/*
 * ListView that keeps a typed reference to its tree adapter so that row clicks and the collapsible
 * setting reach it. The setting is stored here and copied into the adapter on setAdapter and
 * whenever it changes.
 */
package com.branerix.android.eam.transit.custom.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list showing the visible nodes of an {@link AbstractTreeViewAdapter}; a row click goes to the
 * adapter's handleItemClick with the row's node id.
 */
public class TreeViewList extends ListView {

	private AbstractTreeViewAdapter<?> mTreeAdapter;
	private boolean mCollapsible = true;

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem gives the node id at this visible position, which handleItemClick
				// receives as the id.
				mTreeAdapter.handleItemClick(view, mTreeAdapter.getItem(position));
			}
		});
	}

	public void setAdapter(AbstractTreeViewAdapter<?> adapter) {
		mTreeAdapter = adapter;
		// Copied before the adapter is attached, so an adapter set after setCollapsible follows
		// that setting.
		adapter.collapsible = mCollapsible;
		super.setAdapter(adapter);
	}

	public void clearAdapter() {
		mTreeAdapter = null;
		super.setAdapter(null);
	}

	public void setCollapsible(boolean collapsible) {
		mCollapsible = collapsible;
		if (mTreeAdapter != null) {
			mTreeAdapter.collapsible = collapsible;
		}
	}
}
