/*
 * Each change kind keeps its queue letter in queueFlag, which code in this package can read.
 */
package com.branerix.android.eam.common.queries.services;

/**
 * Kind of a local change waiting for upload. Each kind is stored in R5QUEUE.QUE_DMLFLAG as its
 * letter: A (add), M (modify), D (delete).
 */
public enum DMLType {
	DMLTypeAdd("A"),
	DMLTypeModfied("M"),
	DMLTypeDelete("D");

	final String queueFlag;

	DMLType(String queueFlag) {
		this.queueFlag = queueFlag;
	}
}
