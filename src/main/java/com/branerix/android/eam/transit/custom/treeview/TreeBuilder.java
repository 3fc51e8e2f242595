/*
 * Fills a TreeStateManager and remembers the last added id, so each sequential add can find its
 * parent by climbing from there.
 */
package com.branerix.android.eam.transit.custom.treeview;

/**
 * Fills a {@link TreeStateManager}, either in display order with levels or by parent/child
 * relation.
 */
public class TreeBuilder<T> {

	private final TreeStateManager<T> mManager;
	private T mLastAdded;

	public TreeBuilder(TreeStateManager<T> manager) {
		mManager = manager;
	}

	/**
	 * Adds id after the node added last, under the nearest node before it whose level is lower;
	 * level 0 makes it a top node.
	 */
	public void sequentiallyAddNextNode(T id, int level) {
		T vParent = mLastAdded;
		// Example: after A (0), A1 (1) and A1a (2), adding X at level 1 climbs from A1a to A1
		// (level 1 is not lower) to A (0), so X becomes A's child.
		while (vParent != null && mManager.getNodeInfo(vParent).getLevel() >= level) {
			vParent = mManager.getParent(vParent);
		}
		mManager.addNode(vParent, id);
		mLastAdded = id;
	}

	/** Adds child as the last child of parent, which must already be in the tree. */
	public void addRelation(T parent, T child) {
		mManager.addNode(parent, child);
		// Moving mLastAdded here lets a later sequential add continue from this child.
		mLastAdded = child;
	}
}
