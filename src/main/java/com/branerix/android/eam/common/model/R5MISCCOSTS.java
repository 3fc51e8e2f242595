package com.branerix.android.eam.common.model;

/**
 * Miscellaneous cost record; no fields of its own are used (see R5ADDCOSTS).
 */
public class R5MISCCOSTS extends RecordData {
}
