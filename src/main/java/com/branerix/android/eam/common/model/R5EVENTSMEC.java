package com.branerix.android.eam.common.model;

/**
 * Equipment line of a multiple-equipment work order; same fields as the work order record.
 */
public class R5EVENTSMEC extends R5EVENTS {
}
