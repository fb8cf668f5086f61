package com.alsavo.ui.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The dialog of an input widget alert; its content is the alert's own layout.
 */
public class DDInputWidgetAlert extends Dialog {

	public DDInputWidgetAlert(Context context) {
		super(context);
		// This must come before any content is set, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
