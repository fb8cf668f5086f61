/*
 * The intent's "type" picks the path. REGISTER's 1, which is also the default, registers the phone
 * account with the code and password; any other value, such as the 3 or 4 that UserCheckInput
 * passes, resets that account's password instead. Once checkData passes, submit shows a modal
 * progress dialog and sends the request. The callback dismisses the dialog and then either toasts
 * and finishes after a reset, or hands the reply's member to login. login saves the member, logs
 * it in to the modules, broadcasts ACTION_USER_INFO, sends the login event and closes the screen.
 */
package com.alsavo.member;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.base.BaseActivity;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.rest.DDMemberRest;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.module.sdk.base.DDModuleController;
import com.alsavo.module.sdk.module.DDUser;
import com.alsavo.utils.v3.DDEventUtil;

import org.json.JSONObject;

/**
 * Takes the code sent to the account and a password: completes a phone registration ("type"
 * SEND_TYPE.REGISTER) or resets the password (UserCheckInput's types).
 */
public class UserCheckByPhone extends BaseActivity {

	/**
	 * Views bound by Injection by field name; check_account only displays the account.
	 */
	@InjectByName
	private TextView check_account;

	@InjectByName
	private EditText check_code;

	@InjectByName
	private EditText check_password;

	@InjectByName
	private Button check_enter;

	/**
	 * Compared with SEND_TYPE.REGISTER's value; only that value registers.
	 */
	private int type;

	/**
	 * The account from the "phone" extra; after an email reset request it holds an email address.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_check_by_phone);
		Injection.init(this);
		type = getIntent().getIntExtra("type", DDMemberRest.SEND_TYPE.REGISTER.getType());
		phone = getIntent().getStringExtra("phone");
		check_account.setText(phone);
		check_enter.setBackgroundColor(themeColor);
		check_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkData()) {
					submit();
				}
			}
		});
	}

	private void submit() {
		String code = check_code.getText().toString();
		String password = check_password.getText().toString();
		// Non-cancelable, so the user cannot leave the dialog while the request runs.
		final Dialog dialog = DDAlert.showAlertProgress(mContext, getString(R.string.alsavo_string_16), false);
		// Example: type 4 from UserCheckInput gives false, so submit calls passwordReset.
		final boolean register = type == DDMemberRest.SEND_TYPE.REGISTER.getType();
		ObjectRCB<JSONObject> callback = new ObjectRCB<JSONObject>() {

			@Override
			public void onSuccess(JSONObject jo) {
				// A reply that arrives after the screen finished returns here before touching the
				// dialog or views.
				if (activityIsNULL()) {
					return;
				}
				dialog.dismiss();
				if (!register) {
					DDToast.showToast(mContext, getString(R.string.check_reset_done));
					finish();
				} else if (jo == null) {
					DDToast.showToast(mContext, getString(R.string.alsavo_string_30));
				} else {
					// parse answers null when the reply has no "member" object; login handles that
					// case.
					login(DDMemberBean.parse(jo));
				}
			}

			@Override
			public void onError(NetCode code) {
				if (activityIsNULL()) {
					return;
				}
				dialog.dismiss();
				DDToast.showToast(mContext, code.msg);
			}
		};
		if (register) {
			// A phone registration sends no email; the null drops that field from the body.
			DDMemberRest.register(DDMemberRest.REGISTER_TYPE.PHONE, phone, password, null, code, callback);
		} else {
			DDMemberRest.passwordReset(phone, code, password, callback);
		}
	}

	/**
	 * Saves the registered member and logs it in, as the email registration does.
	 */
	private void login(DDMemberBean member) {
		// A reply without a member shows an error toast and keeps the screen open.
		if (member == null) {
			DDToast.showToast(mContext, getString(R.string.alsavo_string_29));
			return;
		}
		// Platform and member are saved first; then the modules, receivers and event are told, and
		// the screen closes last.
		DDMemberManager.saveLoginPlat(DDMemberRest.REGISTER_TYPE.PHONE.getType());
		DDMemberManager.saveMember(member);
		DDUser user = new DDUser();
		user.setId(member.getId());
		user.setAvatar(member.getAvatar());
		user.setName(member.getUsername());
		user.setToken(member.getIm_token());
		DDModuleController.userLogin(user);
		sendBroadcast(new Intent(DDConstants.ACTION_USER_INFO));
		DDEventUtil.sendEventLoginSuccess(mContext);
		finish();
	}

	/**
	 * Checks the code and then the password; only the first empty field is reported.
	 */
	private boolean checkData() {
		if (TextUtils.isEmpty(check_code.getText().toString())) {
			DDToast.showToast(mContext, getString(R.string.check_code_empty));
			return false;
		}
		if (TextUtils.isEmpty(check_password.getText().toString())) {
			DDToast.showToast(mContext, getString(R.string.alsavo_string_32));
			return false;
		}
		return true;
	}
}
