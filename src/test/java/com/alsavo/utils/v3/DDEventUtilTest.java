/*
 * Registers listener configs under ids and fires events, then reads the started activities back to
 * see which uris opened. getNextStartedActivity returns the latest start first, so opened inserts
 * at index 0 to restore start order, and it checks each intent is ACTION_VIEW with NEW_TASK set
 * exactly when started from a non-activity context such as the application.
 */
package com.alsavo.utils.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

import com.alsavo.commons.v3.config.DDListenerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DDEventUtilTest {
	Application app = RuntimeEnvironment.getApplication();
	DDEventUtil util = DDEventUtil.getInstance();

	/**
	 * Shared with MemberTest, which builds its login listener with it.
	 */
	public static DDListenerConfig listener(String event, String... uris) {
		DDListenerConfig l = new DDListenerConfig();
		l.notification = event;
		l.uris = Arrays.asList(uris);
		return l;
	}

	private List<String> opened() {
		return opened(app, true);
	}

	private List<String> opened(ContextWrapper from, boolean newTask) {
		List<String> uris = new ArrayList<>();
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(newTask, (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			uris.add(0, i.getDataString());
		}
		return uris;
	}

	@Test
	public void loginSuccessOpensTheUrisOfMatchingListeners() {
		List<DDListenerConfig> ls = Arrays.asList(listener("login_success", "dd://a", "", "dd://b"),
				listener("logout_success", "dd://c"));
		util.registerEvent(app, "1", ls, new Object());
		util.registerEvent(null, "2", ls, new Object());
		DDEventUtil.sendEventLoginSuccess(null);
		assertTrue(opened().isEmpty());
		DDEventUtil.sendEventLoginSuccess(app);
		assertEquals(Arrays.asList("dd://a", "dd://b"), opened());
		util.unRegisterEvent(app, "1", ls);
	}

	@Test
	public void exactEventOnlyFirstRegistrationAndUnregister() {
		// comment_zan_success is not triggered by zan_success, so only exact event names match.
		List<DDListenerConfig> ls = Arrays.asList(listener("comment_zan_success", "dd://comment"));
		List<DDListenerConfig> zan = Arrays.asList(listener("zan_success", "dd://zan"));
		util.registerEvent(app, "10", ls, new Object());
		Activity page = Robolectric.buildActivity(Activity.class).create().get();
		util.registerEvent(app, "11", zan, page);
		// A second registration under id "11" is ignored: the zan uri opens once, from the page,
		// without NEW_TASK.
		util.registerEvent(app, "11", zan, new Object());
		DDEventUtil.sendEventZanSuccess(app);
		assertEquals(Arrays.asList("dd://zan"), opened(page, false));
		util.unRegisterEvent(app, "11", zan);
		// After unregistering "11" the zan event opens nothing, while the comment event still
		// opens from the application.
		DDEventUtil.sendEventZanSuccess(app);
		DDEventUtil.sendCommentZanSuccess(app);
		assertEquals(Arrays.asList("dd://comment"), opened());
		util.unRegisterEvent(app, "10", ls);
	}
}
