package com.alsavo;

import android.app.Application;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.module.sdk.base.DDModuleController;

/**
 * Loads the settings and the modules at start, and tells the modules when the app ends.
 */
public class DDApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Settings are loaded before the modules are set up, so anything read during module setup
		// already sees them.
		DDConfig.load(this);
		DDModuleController.init(this);
	}

	@Override
	public void onTerminate() {
		// Modules hear of the end before the application's own teardown runs.
		DDModuleController.onAppTerminate();
		super.onTerminate();
	}
}
