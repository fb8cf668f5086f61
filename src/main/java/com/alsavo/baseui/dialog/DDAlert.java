package com.alsavo.baseui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DDAlert {

	/**
	 * Shows a progress dialog with the text and returns it.
	 */
	public static Dialog showAlertProgress(Context context, String text, boolean cancelable) {
		// The caller must dismiss the returned dialog; the context has to be one that can show a
		// window.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(text);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
