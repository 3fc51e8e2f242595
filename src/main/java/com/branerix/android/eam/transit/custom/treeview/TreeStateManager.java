/*
 * Contract between the tree adapter and the tree storage. The adapter reads node state and display
 * order through it, while addNode, setExpanded and clear change the tree.
 */
package com.branerix.android.eam.transit.custom.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Holds the nodes of a tree (any id type, compared by identity), their levels and which of them are
 * expanded, and tells its observers when the visible rows change.
 */
public interface TreeStateManager<T> {

	/** Returns the node's state, or null when the id is not in the tree. */
	TreeNodeInfo<T> getNodeInfo(T id);

	boolean isInTree(T id);

	void clear();

	/** Adds id as the last child of parent, or as the last top node when parent is null. */
	void addNode(T parent, T id);

	/**
	 * The in-memory manager returns null for a top node.
	 */
	T getParent(T id);

	void setExpanded(T id, boolean expanded);

	/** The ids shown, in display order: every top node, and the children of expanded nodes. */
	List<T> getVisibleList();

	/**
	 * The adapter registers here so it can redraw after every change.
	 */
	void registerDataSetObserver(DataSetObserver observer);
}
