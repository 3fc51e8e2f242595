/*
 * Holds one operator checklist record as public fields on top of RecordData: codes and
 * organizations, the object and task it applies to, status values, dates with who performed or
 * reviewed it, audit stamps and descriptions.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

public class R5OPERATORCHECKLISTS extends RecordData {
	
	public String OCK_CODE;
	public String OCK_ORG;
	public String OCK_OBJECT;
	public String OCK_OBJECT_ORG;
	public String OCK_TASK;
	public String OCK_JOBPLAN ;
	public Number OCK_TASKREV;
	public String OCK_STATUS;
	public String OCK_RSTATUS;
	public Date OCK_PERFORMED;
	public Date OCK_STARTDATE;
	public Date OCK_ENDDATE;
	public Number OCK_PERFORMEDBY;
	public String OCK_PERFORMEDTYPE;
	public Date OCK_REVIEWED ;
	public String OCK_REVIEWEDBY ;
	public String OCK_REVIEWEDTYPE ;
	public String OCK_CLASS_ORG;
	public String OCK_CLASS;
	public Date OCK_UPDATED;
	public Date OCK_CREATED;
	public String OCK_UPDATEDBY ;
	public String OCK_CREATEDBY ;
	public String OCK_TASK_DESC;
	public String OCK_OBJECT_DESC;
	
	/**
	 * Boxed, so it reads null until set, which is distinct from an explicit false.
	 */
	public Boolean hasChildWoClosed;

}
