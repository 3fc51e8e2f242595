package com.branerix.android.eam.common.model;

/**
 * Position record; same fields as any R5OBJECTS row.
 */
public class R5POSITIONEQUIPMENT extends R5OBJECTS {
}
