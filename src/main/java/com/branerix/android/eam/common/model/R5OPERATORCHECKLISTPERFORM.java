/*
 * Carries RENTITY, ENTITYCODE and ENTITYORG plus SIGNATURETYPE, USERCODE and PASSWORD as plain
 * public strings, with no logic.
 */
package com.branerix.android.eam.common.model;

public class R5OPERATORCHECKLISTPERFORM extends RecordData {
    public String RENTITY;
    public String ENTITYCODE;
    public String ENTITYORG;
    public String SIGNATURETYPE;
    public String USERCODE;
    public String PASSWORD;
}
