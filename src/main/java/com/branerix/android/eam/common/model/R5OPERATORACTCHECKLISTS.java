/*
 * Extends R5ACTCHECKLISTS with three public string fields: ACK_RENTITYID, ACK_ENTITYKEY and
 * ACK_ENTITYORG.
 */
package com.branerix.android.eam.common.model;

public class R5OPERATORACTCHECKLISTS extends R5ACTCHECKLISTS {

    public String ACK_RENTITYID;
    public String ACK_ENTITYKEY;
    public String ACK_ENTITYORG;
}
