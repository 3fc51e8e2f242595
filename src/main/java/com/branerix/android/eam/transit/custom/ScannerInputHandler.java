package com.branerix.android.eam.transit.custom;

/**
 * Defines an interface for delegate which associated with classes that needs to
 * handle input received from the barcode reader.
 * 
 */
public interface ScannerInputHandler 
{
	/**
	 * Notify the handler about the barcode data received from the scanner
	 */
	public void notifyScannerInput(String controlTag, String[] scannerData);

}
