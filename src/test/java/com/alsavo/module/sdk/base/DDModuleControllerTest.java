/*
 * Checks that the controller exposes the module named "test" as a TestModule and nothing for other
 * names, forwards activity lifecycle steps and user and app events in order, passes a push on only
 * when module name and app id both match, and answers config and process queries. Every test reads
 * the shared TestModule.events, cleared before each.
 */
package com.alsavo.module.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alsavo.TestModule;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.member.UserRegisterAgreement;
import com.alsavo.module.sdk.module.DDUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DDModuleControllerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void clearEvents() {
		TestModule.events.clear();
	}

	@Test
	public void startLoadsTheDescribedModulesAndSkipsTheRest() throws Exception {
		// Reads the static controller by reflection and sets it to null to show lookups then
		// return null, then puts the started one back so later lookups and tests still work.
		Field controller = DDModuleController.class.getDeclaredField("mModuleController");
		controller.setAccessible(true);
		Object started = controller.get(null);
		controller.set(null, null);
		assertNull(DDModuleController.getModuleContext("test"));
		controller.set(null, started);

		DDModuleContext module = DDModuleController.getModuleContext("test");
		assertTrue(module instanceof TestModule);
		assertEquals("test", DDModuleController.getModuleName(module));
		assertNull(DDModuleController.getModuleContext("missing"));
		assertNull(DDModuleController.getModuleContext("other"));
		// A TestModule made here was not loaded by the controller, so it has no name.
		assertNull(DDModuleController.getModuleName(new TestModule()));

		// init calls the module's init once and keeps the same instance rather than loading a new
		// one.
		DDModuleController.init(app);
		assertEquals(Arrays.asList("init"), TestModule.events);
		assertTrue(module == DDModuleController.getModuleContext("test"));
	}

	@Test
	public void everyPageStepAndUserEventReachesTheModule() {
		Robolectric.buildActivity(UserRegisterAgreement.class).setup().pause().stop().restart().destroy();
		DDUser user = new DDUser();
		user.setId("7");
		DDModuleController.userLogin(user);
		DDModuleController.userLogout(user);
		DDModuleController.onAppTerminate();
		// "start" appears twice because restart is followed by start; the user has only an id, so
		// name and token print as null.
		assertEquals(Arrays.asList("create UserRegisterAgreement", "start", "resume", "pause", "stop", "restart", "start",
				"destroy", "login 7 null null", "logout 7", "terminate"), TestModule.events);
	}

	@Test
	public void pushReachesTheNamedModuleOfThisAppOnly() {
		// Only this first push names a known module and carries this app's guid; the later ones
		// carry another app id, no name, an unknown name, no extraData or no JSON at all, and once
		// the guid is set to "" even an empty app id is not delivered.
		String guid = DDConfig.getGUID();
		push("{moduleName: 'test', extraData: {appid: '" + guid + "'}}");
		assertEquals(Arrays.asList("push test"), TestModule.events);

		push("{moduleName: 'test', extraData: {appid: 'another app'}}");
		push("{extraData: {appid: '" + guid + "'}}");
		push("{moduleName: 'unknown', extraData: {appid: '" + guid + "'}}");
		push("{moduleName: 'test'}");
		push("not json");
		DDConfig.set("guid", "");
		push("{moduleName: 'test', extraData: {appid: ''}}");
		assertEquals(Arrays.asList("push test"), TestModule.events);
	}

	private void push(String data) {
		// The action and extra key the push receiver listens for; idling delivers the broadcast
		// before the caller asserts.
		app.sendBroadcast(new Intent("com.alsavo.module.PUSH").putExtra("com.avos.avoscloud.Data", data));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void moduleConfigIsNullWithoutRegistrationResourceOrDecoder() {
		assertNull(new TestModule().getModuleConfig(app));
		// Both a new module and the loaded one return null config.
		assertNull(DDModuleController.getModuleContext("test").getModuleConfig(app));
	}

	@Test
	public void processAnswersForTheRunningProcess() {
		DDModuleContext module = DDModuleController.getModuleContext("test");
		assertEquals(app.getPackageName(), module.getCurProcessName(app));
		assertTrue(module.isCurPackageProcess(app));
	}
}
