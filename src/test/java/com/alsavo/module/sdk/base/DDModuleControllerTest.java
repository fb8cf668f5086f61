package com.alsavo.module.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsavo.TestModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DDModuleControllerTest {

	@Test
	public void startLoadsTheDescribedModulesAndSkipsTheRest() {
		DDModuleContext module = DDModuleController.getModuleContext("test");
		assertTrue(module instanceof TestModule);
		assertEquals("test", DDModuleController.getModuleName(module));
		assertNull(DDModuleController.getModuleContext("missing"));
		assertNull(DDModuleController.getModuleContext("other"));
	}
}
