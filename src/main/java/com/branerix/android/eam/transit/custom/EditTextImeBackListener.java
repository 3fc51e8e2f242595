/*
 * Callback receiving a CustomEditText and its text when an IME back event is reported.
 */
package com.branerix.android.eam.transit.custom;

public interface EditTextImeBackListener {
	void onImeBack(CustomEditText customEditText, String text);
}
