/*
 * Data holder for one flex rule, with no behaviour. Every field, the sequence and the statement
 * included, is text, so comparing FLX_SEQ with FLX_SEQ_OLD as numbers requires parsing.
 */
package com.branerix.android.eam.common.model;

/**
 * Flex business rule; fields mirror the FLX_ columns by name. FLX_SEQ_OLD keeps the
 * sequence the rule had before an edit.
 */
public class R5FLEXSQL extends RecordData {

	public String FLX_ABORTONFAILURE;
	public String FLX_ACTIVE;
	public String FLX_COMMENT;
	public String FLX_MSGFAILURE;
	public String FLX_MUSTEXIST;
	public String FLX_REVERSERETURN;
	public String FLX_SEQ;
	public String FLX_SEQ_OLD;
	public String FLX_STMT;
	public String FLX_TABLE;
	public String FLX_TRIGGER;
	public String FLX_TRIGGER_DESC;
}
