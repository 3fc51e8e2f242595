/*
 * Record of three public strings, RENTITY, ENTITYCODE and ENTITYORG, with no behaviour of its own.
 */
package com.branerix.android.eam.common.model;

public class R5OPERATORCHECKLISTCREATEWO extends RecordData {
    public String RENTITY;
    public String ENTITYCODE;
    public String ENTITYORG;
}
