/*
 * Stores each node in an IdentityHashMap under its id, with its parent, level, expanded flag and
 * ordered children, and keeps the top nodes in order. Every change clears the cached visible list
 * and notifies the observers. getVisibleList rebuilds that list lazily with a depth-first walk
 * that enters only expanded nodes.
 */
package com.branerix.android.eam.transit.custom.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the tree in memory. Ids are compared by identity, so mutable records can serve as ids. A
 * node that receives a child is expanded, because children are added when a node is opened.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private class Node {
		T parent;
		int level;
		boolean expanded;
		final List<T> children = new ArrayList<T>();
	}

	private final Map<T, Node> mNodes = new IdentityHashMap<T, Node>();
	private final List<T> mTopNodes = new ArrayList<T>();
	/**
	 * Kept across clear, so an adapter stays registered when the tree is refilled.
	 */
	private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();
	/** Rebuilt on demand after every change. */
	private List<T> mVisibleList;

	@Override
	public TreeNodeInfo<T> getNodeInfo(T id) {
		Node vNode = mNodes.get(id);
		// withChildren reflects whether the node has children at all, whether or not it is
		// expanded.
		return vNode == null ? null : new TreeNodeInfo<T>(id, vNode.level, !vNode.children.isEmpty(), vNode.expanded);
	}

	@Override
	public boolean isInTree(T id) {
		return mNodes.containsKey(id);
	}

	@Override
	public void clear() {
		mNodes.clear();
		mTopNodes.clear();
		internalDataSetChanged();
	}

	@Override
	public void addNode(T parent, T id) {
		Node vNode = new Node();
		vNode.parent = parent;
		if (parent == null) {
			mTopNodes.add(id);
		} else {
			Node vParent = mNodes.get(parent);
			// The parent must already be in the tree; otherwise vParent is null.
			vNode.level = vParent.level + 1;
			vParent.children.add(id);
			vParent.expanded = true;
		}
		// Adding an id that is already present replaces its node, while the earlier entry stays in
		// its parent's or the top list.
		mNodes.put(id, vNode);
		internalDataSetChanged();
	}

	@Override
	public T getParent(T id) {
		// Null for a top node; an id not in the tree gives a NullPointerException.
		return mNodes.get(id).parent;
	}

	@Override
	public void setExpanded(T id, boolean expanded) {
		mNodes.get(id).expanded = expanded;
		internalDataSetChanged();
	}

	@Override
	public List<T> getVisibleList() {
		if (mVisibleList == null) {
			mVisibleList = new ArrayList<T>();
			// Example: top nodes A and B, A expanded with children A1 and A2, B collapsed with
			// child B1, gives [A, A1, A2, B].
			addVisible(mTopNodes);
		}
		return mVisibleList;
	}

	private void addVisible(List<T> ids) {
		for (T id : ids) {
			mVisibleList.add(id);
			Node vNode = mNodes.get(id);
			if (vNode.expanded) {
				addVisible(vNode.children);
			}
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	/** Drops the cached visible rows and tells the observers, so the list is redrawn. */
	public void internalDataSetChanged() {
		mVisibleList = null;
		for (DataSetObserver vObserver : mObservers) {
			vObserver.onChanged();
		}
	}
}
