/*
 * Tree node for display: besides the node's own values it keeps UI state, selection and expansion,
 * which start false.
 */
package com.branerix.android.eam.common.model;

import java.util.ArrayList;

/**
 * Node of the equipment structure tree, built from R5STRUCTURES rows. parent lists the node's
 * parents, one per structure link; costRollup is the link's roll-up flag.
 */
public class R5STRUCTURES extends RecordData {

	public String equipment;
	public String description;
	public String organization;
	public String type;
	public String rtype;
	public String costRollup;
	/**
	 * Created empty, so callers can add parents without a null check.
	 */
	public ArrayList<R5STRUCTURES> parent = new ArrayList<R5STRUCTURES>();
	public boolean selected;
	public boolean expanded;
	/** Whether the children of the node were already requested. */
	public boolean fetchedChildren;
}
