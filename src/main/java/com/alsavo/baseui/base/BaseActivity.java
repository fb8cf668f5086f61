/*
 * Every screen that extends it resolves the theme's colorPrimary into themeColor and takes the
 * action bar, and only then reports onCreate to DDModuleController. Each later lifecycle step
 * calls super first and then tells the modules with the same activity. activityIsNULL lets async
 * callbacks skip UI work once the screen is finishing or destroyed.
 */
package com.alsavo.baseui.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

import com.alsavo.module.sdk.base.DDModuleController;
import com.alsavo.view.DDPage;

/**
 * Base of every screen: reads the theme colour, sets up the action bar and reports each lifecycle
 * step to the modules.
 */
public class BaseActivity extends Activity implements DDPage {

	public int themeColor;

	protected Context mContext;

	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		TypedValue value = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
		// value.data holds the resolved colour; subclasses use it to tint their buttons.
		themeColor = value.data;
		initActionBar();
		DDModuleController.onCreate(this);
	}

	/**
	 * Subclasses may override this to configure the bar; getActionBar gives null when the theme
	 * has no action bar.
	 */
	protected void initActionBar() {
		actionBar = getActionBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DDModuleController.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DDModuleController.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DDModuleController.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DDModuleController.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DDModuleController.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DDModuleController.onDestroy(this);
	}

	/**
	 * For an activity this never sees null; it is true only while finishing or destroyed.
	 */
	public boolean activityIsNULL() {
		return isFinishing() || isDestroyed();
	}
}
