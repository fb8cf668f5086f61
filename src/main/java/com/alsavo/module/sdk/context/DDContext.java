package com.alsavo.module.sdk.context;

import android.content.Context;

/**
 * The app's context as handed to every module.
 */
public class DDContext {
	private Context mContext;

	public DDContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
