package com.alsavo.ui.component;

import android.content.Context;
import android.view.View;

import com.alsavo.commons.v2.bean.DDComponentBean;

/**
 * Base of an extension widget that a page adds to a component.
 */
public abstract class DDComponentWidget {
	protected Context mContext;

	public DDComponentWidget(Context context) {
		mContext = context;
	}

	public abstract View getView();

	public abstract void setData(DDComponentBean bean);
}
