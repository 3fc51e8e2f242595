package com.branerix.android.eam.common.model;

/**
 * System record; same fields as any R5OBJECTS row.
 */
public class R5SYSTEMEQUIPMENT extends R5OBJECTS {
}
