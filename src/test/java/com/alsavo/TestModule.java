/*
 * Each hook appends one tag to a static list in call order, so a test can compare the whole
 * sequence the controller delivered. Page creation records the page's simple class name, login
 * records id, name and token, logout the id, and push the module name.
 */
package com.alsavo;

import com.alsavo.module.sdk.base.DDModuleContext;
import com.alsavo.module.sdk.context.DDContext;
import com.alsavo.module.sdk.module.DDPushMessage;
import com.alsavo.module.sdk.module.DDUser;
import com.alsavo.view.DDPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The module that the tests hand in (src/test/assets/modules/test.json): records what it is told.
 */
public class TestModule extends DDModuleContext {
	/**
	 * Static, so it is shared by the instance the controller loads and any made by a test; tests
	 * clear it before each run.
	 */
	public static final List<String> events = new ArrayList<>();

	@Override
	public void init(DDContext context) {
		events.add("init");
	}

	@Override
	public void onPageCreate(DDContext context, DDPage page) {
		events.add("create " + page.getClass().getSimpleName());
	}

	@Override
	public void onPageStart(DDContext context, DDPage page) {
		events.add("start");
	}

	@Override
	public void onPageRestart(DDContext context, DDPage page) {
		events.add("restart");
	}

	@Override
	public void onPageResume(DDContext context, DDPage page) {
		events.add("resume");
	}

	@Override
	public void onPagePause(DDContext context, DDPage page) {
		events.add("pause");
	}

	@Override
	public void onPageStop(DDContext context, DDPage page) {
		events.add("stop");
	}

	@Override
	public void onPageDestroy(DDContext context, DDPage page) {
		events.add("destroy");
	}

	@Override
	public void onAppTerminate(DDContext context) {
		events.add("terminate");
	}

	@Override
	public void userLogin(DDContext context, DDUser user) {
		// Fields never set print as "null", e.g. a user with only id 7 gives "login 7 null null".
		events.add("login " + user.getId() + " " + user.getName() + " " + user.getToken());
	}

	@Override
	public void userLogout(DDContext context, DDUser user) {
		events.add("logout " + user.getId());
	}

	@Override
	public void onReceivePushMessage(DDContext context, DDPushMessage message) {
		events.add("push " + message.getModuleName());
	}
}
