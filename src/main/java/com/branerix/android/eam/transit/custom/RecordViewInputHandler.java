package com.branerix.android.eam.transit.custom;

/**
 * Defines an interface for delegate which associated with classes that needs to
 * handle input received from a picker.
 * 
 */
public interface RecordViewInputHandler
{
	/**
	 * Handle the input received from picker.
	 */
	public void notifyValueChange(String pickerId, String[] pickerval);
}
