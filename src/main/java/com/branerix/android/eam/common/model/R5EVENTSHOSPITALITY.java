package com.branerix.android.eam.common.model;

/**
 * Hospitality work order record; no fields of its own are used.
 */
public class R5EVENTSHOSPITALITY extends RecordData {
}
