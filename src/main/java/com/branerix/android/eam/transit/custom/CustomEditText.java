/*
 * Reports the back key to a listener, together with the field's current text, so a screen can
 * react when back closes the soft keyboard.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that tells its EditTextImeBackListener when the back key is released before the soft
 * keyboard handles it, i.e. when back closes the keyboard while this field has focus.
 */
public class CustomEditText extends EditText {

	private EditTextImeBackListener mOnImeBack;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key-up half of the press is reported, so one press calls the listener once. The
		// event still goes to super either way, so the keyboard closes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null) {
			mOnImeBack.onImeBack(this, getText().toString());
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
