/*
 * Reads the reset type from the "type" extra, defaulting to the email reset 3, and sets the
 * account hint to match. On a click, checkData validates the account for that type and sendCode
 * asks the member server for a RESET_PASSWORD code. On success it starts UserCheckByPhone with the
 * same type and the account as "phone", then finishes, so Back from the next step skips this one.
 * Errors dismiss the dialog and toast the server's message.
 */
package com.alsavo.member;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.base.BaseActivity;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.rest.DDMemberRest;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;

import org.json.JSONObject;

/**
 * First step of a forgotten password: asks for the address or number, sends it a code and hands
 * on to UserCheckByPhone.
 */
public class UserCheckInput extends BaseActivity {

	/**
	 * Values of the "type" extra; both differ from SEND_TYPE.REGISTER's 1, so UserCheckByPhone
	 * resets rather than registers.
	 */
	public static final int TYPE_RESET_BY_EMAIL = 3;
	public static final int TYPE_RESET_BY_PHONE = 4;

	@InjectByName
	private EditText check_account;

	@InjectByName
	private Button check_enter;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_check_input);
		Injection.init(this);
		// Any value but 4 is handled as an email reset, including the default 3.
		type = getIntent().getIntExtra("type", TYPE_RESET_BY_EMAIL);
		check_account.setHint(type == TYPE_RESET_BY_PHONE ? R.string.check_hint_phone : R.string.check_hint_mail);
		check_enter.setBackgroundColor(themeColor);
		check_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkData()) {
					sendCode();
				}
			}
		});
	}

	private void sendCode() {
		final String account = check_account.getText().toString();
		final Dialog dialog = DDAlert.showAlertProgress(mContext, getString(R.string.alsavo_string_16), false);
		// Both types request the same RESET_PASSWORD code; only the account text differs.
		DDMemberRest.sendVerifyCode(DDMemberRest.SEND_TYPE.RESET_PASSWORD, account, new ObjectRCB<JSONObject>() {

			@Override
			public void onSuccess(JSONObject jo) {
				if (activityIsNULL()) {
					return;
				}
				dialog.dismiss();
				Intent intent = new Intent(mContext, UserCheckByPhone.class);
				intent.putExtra("type", type);
				intent.putExtra("phone", account);
				// Finishing after the start keeps this step off the back stack.
				startActivity(intent);
				finish();
			}

			@Override
			public void onError(NetCode code) {
				if (activityIsNULL()) {
					return;
				}
				dialog.dismiss();
				DDToast.showToast(mContext, code.msg);
			}
		});
	}

	/**
	 * The same checks as the register form of the type.
	 */
	private boolean checkData() {
		String account = check_account.getText().toString();
		if (type == TYPE_RESET_BY_PHONE) {
			if (TextUtils.isEmpty(account)) {
				DDToast.showToast(mContext, getString(R.string.alsavo_string_82));
				return false;
			}
			// Example: "13800" has 5 characters and is rejected with a message formatted with 11;
			// only exactly 11 characters pass, and digits are not checked.
			if (account.length() != 11) {
				DDToast.showToast(mContext, getString(R.string.alsavo_string_21, 11));
				return false;
			}
			return true;
		}
		if (TextUtils.isEmpty(account)) {
			DDToast.showToast(mContext, getString(R.string.alsavo_string_11));
			return false;
		}
		// Only the presence of '@' is tested, so "a@" passes.
		if (!account.contains("@")) {
			DDToast.showToast(mContext, getString(R.string.alsavo_string_20));
			return false;
		}
		return true;
	}
}
