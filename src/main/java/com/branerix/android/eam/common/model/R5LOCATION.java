package com.branerix.android.eam.common.model;

/**
 * Location record; same fields as any R5OBJECTS row.
 */
public class R5LOCATION extends R5OBJECTS {
}
