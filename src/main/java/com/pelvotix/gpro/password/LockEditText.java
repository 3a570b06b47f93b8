package com.pelvotix.gpro.password;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The code field of InputCodeDialog; layout password_dialog makes it a 4-digit numeric password
 * field holding the focus.
 */
public class LockEditText extends EditText {

	public LockEditText(Context context) {
		super(context);
	}

	/**
	 * Needed to inflate the view from a layout.
	 */
	public LockEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
