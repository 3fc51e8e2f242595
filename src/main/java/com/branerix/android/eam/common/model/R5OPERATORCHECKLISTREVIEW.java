/*
 * Same six public string fields as the perform record: the entity triple, SIGNATURETYPE, USERCODE
 * and PASSWORD, with no logic.
 */
package com.branerix.android.eam.common.model;

public class R5OPERATORCHECKLISTREVIEW extends RecordData {
    public String RENTITY;
    public String ENTITYCODE;
    public String ENTITYORG;
    public String SIGNATURETYPE;
    public String USERCODE;
    public String PASSWORD;
}
