package com.alsavo.baseui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Base of the simple fragments: keeps the context and activity it is attached to.
 */
public class DDBaseSimpleFragment extends Fragment {

	protected Context mContext;

	protected Activity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mActivity = getActivity();
	}

	/**
	 * Checks the current activity, not mActivity, so this is true once the fragment is detached
	 * and getActivity() is null.
	 */
	public boolean activityIsNULL() {
		Activity activity = getActivity();
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}
}
