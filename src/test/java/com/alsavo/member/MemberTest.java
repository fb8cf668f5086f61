/*
 * Drives the member screens in Robolectric against a MemberServer started for each test, whose
 * address goes into DDConfig as member_server before any activity is built. Each test types and
 * clicks through run, which waits while the latest dialog shows and returns the latest toast, then
 * checks the stored member, login platform, TestModule events, broadcasts and next started
 * activities. Steps inside a test depend on each other: an earlier registration is the account
 * that later duplicate, reset and change checks act on.
 */
package com.alsavo.member;

import static com.alsavo.member.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.TestModule;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.commons.v3.config.DDListenerConfig;
import com.alsavo.utils.v3.DDEventUtil;
import com.alsavo.utils.v3.DDEventUtilTest;
import com.sun.net.httpserver.HttpServer;

import memberserver.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	/**
	 * M is a mail account and P an eleven-digit phone; a three-digit phone instead fails the
	 * length check that reports 11.
	 */
	static final String M = "a@b.c", P = "13800138000";
	MemberServer server;

	@Before
	public void start() throws Exception {
		server = new MemberServer(0);
		// The URL uses the port the server reports, so the screens reach whatever port it got.
		DDConfig.set("member_server", "http://127.0.0.1:" + server.getPort());
		// Clearing keeps login entries from earlier tests out of the contains checks below.
		TestModule.events.clear();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Types the text that follows an id, clicks an id with none; waits for the reply; returns the last toast. */
	static String run(Activity a, Object... f) throws Exception {
		// Example: run(a, regist_mail, M, regist_enter) sets the mail field to M, the ++i skips
		// that consumed string, then regist_enter is clicked.
		for (int i = 0; i < f.length; i++) {
			View v = a.findViewById((Integer) f[i]);
			if (i + 1 < f.length && f[i + 1] instanceof String) ((TextView) v).setText((String) f[++i]);
			else v.performClick();
		}
		Dialog d = ShadowDialog.getLatestDialog();
		// Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper so
		// the server reply can be handled and close the dialog; with no dialog showing the loop
		// does not run at all.
		for (int i = 0; d != null && d.isShowing() && i < 1000; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// When this call showed no toast, the result is the one left by an earlier call.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerByMail() throws Exception {
		List<DDListenerConfig> ls = Arrays.asList(DDEventUtilTest.listener("login_success", "app://in"));
		Activity a = Robolectric.setupActivity(UserRegisterActivity.class);
		DDEventUtil.getInstance().registerEvent(a, "t", ls, a);
		run(a, regist_agree_check, regist_mail, M, regist_password, "pw", regist_enter);
		DDEventUtil.getInstance().unRegisterEvent(a, "t", ls);
		assertTrue(a.isFinishing());
		DDMemberBean m = DDMemberManager.getMember();
		assertEquals(M, m.getUsername());
		assertFalse(m.getId().isEmpty() || m.getIm_token().isEmpty());
		// A mail registration gives login platform 1; the phone path below gives 2.
		assertEquals(1, DDMemberManager.getLoginPlat());
		assertTrue(TestModule.events.contains("login " + m.getId() + " " + M + " " + m.getIm_token()));
		assertEquals(DDConstants.ACTION_USER_INFO, shadowOf(a.getApplication()).getBroadcastIntents().get(0).getAction());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("app://in", i.getDataString());
		a = Robolectric.setupActivity(UserRegisterActivity.class);
		// The same mail again is refused by the server, whose message becomes the toast, and the
		// screen stays open.
		assertEquals(M + " is already registered", run(a, regist_agree_check, regist_mail, M, regist_password, "pw", regist_enter));
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerByPhone() throws Exception {
		Activity a = Robolectric.setupActivity(UserRegisterActivity.class);
		// register_switch puts the form in phone mode; the screen then opens UserCheckByPhone with
		// type 1 and the phone instead of logging in directly.
		run(a, register_switch, regist_agree_check, regist_phone, P, regist_enter);
		assertTrue(a.isFinishing());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(UserCheckByPhone.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("type", 0));
		assertEquals(P, i.getStringExtra("phone"));
		a = Robolectric.buildActivity(UserCheckByPhone.class, i).setup().get();
		assertEquals("Wrong verification code", run(a, check_code, "x", check_password, "pw", check_enter));
		// Same activity, so the password field still holds "pw" from the call above; only the code
		// the server issued for P is typed.
		run(a, check_code, server.codeSentTo(P), check_enter);
		assertTrue(a.isFinishing());
		DDMemberBean m = DDMemberManager.getMember();
		assertEquals(2, DDMemberManager.getLoginPlat());
		assertTrue(TestModule.events.contains("login " + m.getId() + " " + P + " " + m.getIm_token()));
		assertEquals(DDConstants.ACTION_USER_INFO, shadowOf(a.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void forgottenPassword() throws Exception {
		Activity a = Robolectric.setupActivity(UserRegisterActivity.class);
		// Switching to phone mode and clicking the link, then back to mail mode and clicking
		// again, starts a phone reset and then a mail reset.
		run(a, register_switch, regist_forget_psw, register_switch, regist_forget_psw); // the last started comes first
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(UserCheckInput.class.getName(), i.getComponent().getClassName());
		assertEquals(UserCheckInput.TYPE_RESET_BY_EMAIL, i.getIntExtra("type", 0));
		assertEquals(UserCheckInput.TYPE_RESET_BY_PHONE, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
		// Registers M so the mail reset below has an account to act on.
		run(a, regist_agree_check, regist_mail, M, regist_password, "pw", regist_enter);
		a = Robolectric.buildActivity(UserCheckInput.class, i).setup().get();
		run(a, check_account, M, check_enter);
		assertTrue(a.isFinishing());
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(UserCheckByPhone.class.getName(), i.getComponent().getClassName());
		// Even for a mail account the next screen receives it in the "phone" extra.
		assertEquals(M, i.getStringExtra("phone"));
		a = Robolectric.buildActivity(UserCheckByPhone.class, i).setup().get();
		assertEquals(a.getString(R.string.check_reset_done), run(a, check_code, server.codeSentTo(M), check_password, "new", check_enter));
		assertTrue(a.isFinishing());
		a = Robolectric.setupActivity(UserResetPassword.class);
		// Logging in with "new" as old password succeeds, showing the reset took effect.
		assertEquals(a.getString(R.string.alsavo_string_27), run(a, reset_psw_old, "new", reset_psw_new, "n", reset_psw_confirm, "n", reset_enter));
	}

	@Test
	public void agreement() throws Exception {
		Activity a = Robolectric.setupActivity(UserRegisterActivity.class);
		run(a, regist_agreement, register_switch, regist_agreement);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Both agreement links, one per mode, open the same component.
		assertEquals(i.getComponent(), shadowOf(a).getNextStartedActivity().getComponent());
		assertEquals(UserRegisterAgreement.class.getName(), i.getComponent().getClassName());
		a = Robolectric.buildActivity(UserRegisterAgreement.class, i).setup().get();
		assertEquals(a.getString(R.string.agreement_text), ((TextView) ((ViewGroup) shadowOf(a).getContentView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void changePassword() throws Exception {
		Activity a = Robolectric.setupActivity(UserRegisterActivity.class);
		run(a, regist_agree_check, regist_mail, M, regist_password, "pw", regist_enter);
		a = Robolectric.setupActivity(UserResetPassword.class);
		assertEquals("Wrong old password", run(a, reset_psw_old, "x", reset_psw_new, "n", reset_psw_confirm, "n", reset_enter));
		assertFalse(a.isFinishing());
		// New and confirm still hold "n" from the call above, so only the correct old password is
		// typed.
		assertEquals(a.getString(R.string.alsavo_string_27), run(a, reset_psw_old, "pw", reset_enter));
		assertTrue(a.isFinishing());
	}

	@Test
	public void checkOrders() throws Exception {
		Activity a = Robolectric.setupActivity(UserRegisterActivity.class);
		// Each following call fills one more field, so the toasts reveal the order of the local
		// checks; a valid phone reaches the same check as a well-formed mail.
		assertEquals(a.getString(R.string.alsavo_string_32), run(a, regist_enter));
		assertEquals(a.getString(R.string.alsavo_string_11), run(a, regist_password, "p", regist_enter));
		assertEquals(a.getString(R.string.alsavo_string_20), run(a, regist_mail, "ab", regist_enter));
		assertEquals(a.getString(R.string.alsavo_string_40), run(a, regist_mail, "a@b", regist_enter));
		assertEquals(a.getString(R.string.alsavo_string_82), run(a, register_switch, regist_enter));
		assertEquals(a.getString(R.string.alsavo_string_21, 11), run(a, regist_phone, "123", regist_enter));
		assertEquals(a.getString(R.string.alsavo_string_40), run(a, regist_phone, P, regist_enter));
		a = Robolectric.setupActivity(UserResetPassword.class);
		assertEquals(a.getString(R.string.alsavo_string_36), run(a, reset_enter));
		assertEquals(a.getString(R.string.alsavo_string_37), run(a, reset_psw_old, "o", reset_enter));
		assertEquals(a.getString(R.string.alsavo_string_38), run(a, reset_psw_new, "n", reset_enter));
		assertEquals(a.getString(R.string.alsavo_string_39), run(a, reset_psw_confirm, "m", reset_enter));
		// After the mismatch the old password stays while new and confirm are cleared.
		assertEquals("o", ((TextView) a.findViewById(reset_psw_old)).getText().toString());
		assertEquals("", ((TextView) a.findViewById(reset_psw_new)).getText().toString() + ((TextView) a.findViewById(reset_psw_confirm)).getText());
		// With TYPE_RESET_BY_PHONE the account is checked as a phone; without the extra it is
		// checked as a mail, as the "ab" case shows.
		a = Robolectric.buildActivity(UserCheckInput.class, new Intent().putExtra("type", UserCheckInput.TYPE_RESET_BY_PHONE)).setup().get();
		assertEquals(a.getString(R.string.alsavo_string_82), run(a, check_enter));
		assertEquals(a.getString(R.string.alsavo_string_21, 11), run(a, check_account, "1", check_enter));
		a = Robolectric.setupActivity(UserCheckInput.class);
		assertEquals(a.getString(R.string.alsavo_string_20), run(a, check_account, "ab", check_enter));
		// None of these checks opened a dialog, so none waited on a server reply.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedConnectionAndRepliesWithoutMember() throws Exception {
		// With the server stopped the request fails and the toast carries the exception name.
		server.stop();
		Activity a = Robolectric.setupActivity(UserRegisterActivity.class);
		assertTrue(run(a, regist_agree_check, regist_mail, M, regist_password, "pw", regist_enter).contains("ConnectException"));
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Paths ending in register get 200 with the two-byte body "{}", all others 500 with no
		// body (length -1).
		s.createContext("/", e -> {
			boolean r = e.getRequestURI().getPath().endsWith("register");
			e.sendResponseHeaders(r ? 200 : 500, r ? 2 : -1);
			if (r) e.getResponseBody().write("{}".getBytes());
			e.close();
		});
		s.start();
		DDConfig.set("member_server", "http://127.0.0.1:" + s.getAddress().getPort());
		// The fields from the failed try remain, so a reply of "{}" without a member gives
		// string_29.
		assertEquals(a.getString(R.string.alsavo_string_29), run(a, regist_enter));
		// The phone request's path does not end in register, so it gets 500 and the toast shows
		// the status text.
		assertEquals("Internal Server Error", run(a, register_switch, regist_agree_check, regist_phone, P, regist_enter));
		s.stop(0);
		assertFalse(a.isFinishing());
	}
}
