/*
 * Sets a view's layout height to WRAP_CONTENT or MATCH_PARENT and asks for a new layout pass.
 */
package com.alsavo.utils.v3;

import android.view.View;
import android.view.ViewGroup;

public class DDViewUtils {

	public static void requestLayoutViewWrapContent(View view) {
		requestLayoutViewHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static void requestLayoutViewMatchParent(View view) {
		requestLayoutViewHeight(view, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private static void requestLayoutViewHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view with no params yet gets new ones with MATCH_PARENT width; existing params keep
		// their width.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height;
		view.setLayoutParams(params);
		view.requestLayout();
	}
}
