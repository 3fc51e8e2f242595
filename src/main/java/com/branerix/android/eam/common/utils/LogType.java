/*
 * Names the two log modes a build can be set to.
 */
package com.branerix.android.eam.common.utils;

/**
 * Kind of build the log is written for: Debug writes every tag, Exception only exceptions.
 */
public enum LogType {
	Debug,
	Exception
}
