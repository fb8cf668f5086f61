/*
 * Each public call builds a JSON body from its arguments and hands it to post. post queues the
 * request on one background thread, so requests run one at a time in call order. It sends the body
 * to DDConfig.getMemberServer() plus the path and parses the reply as JSON. The outcome is posted
 * to the main looper, where exactly one of onSuccess or onError runs. passwordModify takes the
 * member id from DDMemberManager, so it needs a saved member.
 */
package com.alsavo.baseui.rest;

import android.os.Handler;
import android.os.Looper;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.utils.DDStreamUtil;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.v2.bean.DDMemberBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls of the member server: JSON posted off the main thread, callbacks on it.
 */
public class DDMemberRest {

	/**
	 * getType is sent as "type" in register; UserCheckByPhone also saves PHONE's 2 as the login
	 * platform.
	 */
	public enum REGISTER_TYPE {
		EMAIL(1), PHONE(2);

		private final int type;

		REGISTER_TYPE(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * getType is sent as "type" in sendVerifyCode; UserCheckByPhone compares its intent type with
	 * REGISTER's 1 to choose register over reset.
	 */
	public enum SEND_TYPE {
		REGISTER(1), RESET_PASSWORD(2);

		private final int type;

		SEND_TYPE(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * One thread keeps requests in order and off the main thread, where network access is
	 * forbidden.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Callbacks go through this handler so they may touch views.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void register(REGISTER_TYPE type, String account, String password, String email,
			String code, ObjectRCB<JSONObject> callback) {
		JSONObject body = new JSONObject();
		put(body, "type", type.getType());
		put(body, "account", account);
		put(body, "password", password);
		// JSONObject.put with a null value removes the key, so a phone registration with no email
		// sends no "email" field at all.
		put(body, "email", email);
		put(body, "code", code);
		post("/member/register", body, callback);
	}

	public static void sendVerifyCode(SEND_TYPE type, String account, ObjectRCB<JSONObject> callback) {
		JSONObject body = new JSONObject();
		put(body, "type", type.getType());
		put(body, "account", account);
		post("/member/verify_code", body, callback);
	}

	public static void passwordReset(String account, String code, String password,
			ObjectRCB<JSONObject> callback) {
		JSONObject body = new JSONObject();
		put(body, "account", account);
		put(body, "code", code);
		put(body, "password", password);
		post("/member/password_reset", body, callback);
	}

	/**
	 * Changes the password of the saved member.
	 */
	public static void passwordModify(String oldPassword, String newPassword,
			ObjectRCB<JSONObject> callback) {
		DDMemberBean member = DDMemberManager.getMember();
		JSONObject body = new JSONObject();
		// With no saved member the id is null, so the "id" key is left out.
		put(body, "id", member == null ? null : member.getId());
		put(body, "old_password", oldPassword);
		put(body, "new_password", newPassword);
		post("/member/password_modify", body, callback);
	}

	/**
	 * JSONObject.put throws only for a null key or a non-finite number; that exception then
	 * reaches the caller unchecked instead of going to a callback.
	 */
	private static void put(JSONObject body, String key, Object value) {
		try {
			body.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static void post(final String path, final JSONObject body,
			final ObjectRCB<JSONObject> callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = null;
				NetCode error;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(
							DDConfig.getMemberServer() + path).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream os = connection.getOutputStream();
					os.write(body.toString().getBytes("UTF-8"));
					os.close();
					int status = connection.getResponseCode();
					// Statuses of 400 and up give their body through the error stream, which can
					// be null; a null stream is parsed as an empty object.
					InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					// A body that is not a JSON object throws JSONException and ends in the -1
					// error, even with a success status.
					JSONObject jo = new JSONObject(is == null ? "{}" : DDStreamUtil.readStream(is));
					if (status < 400) {
						reply = jo;
						error = null;
					} else {
						// Example: status 404 with body {"msg":"no account"} gives NetCode(404,
						// "no account"); with body {} the message is the HTTP reason phrase.
						error = new NetCode(status, jo.optString("msg", connection.getResponseMessage()));
					}
				} catch (IOException | JSONException e) {
					// -1 marks a failure before any usable reply and carries the exception's text.
					error = new NetCode(-1, e.toString());
				}
				// Copied to finals so the main-thread runnable can capture them; error is null
				// only after a status below 400.
				final JSONObject result = reply;
				final NetCode code = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (code == null) {
							callback.onSuccess(result);
						} else {
							callback.onError(code);
						}
					}
				});
			}
		});
	}
}
