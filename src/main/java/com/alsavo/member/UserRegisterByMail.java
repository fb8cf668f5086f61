/*
 * Registers a new account by email and password from a fragment. Local checks run first, then
 * DDMemberRest.register is called. On success it stores the returned member, logs the user into
 * DDModuleController, broadcasts the user-info action, records a login event and finishes the host
 * activity. The @InjectByName fields are filled from the inflated layout in onCreateView, so
 * injection must run before the theme colour is applied and before initView wires the listeners.
 * One shared click listener sends each click either to registration or to the reset-by-email
 * screen, based on the view id.
 */
package com.alsavo.member;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.activity.DDBaseSimpleFragment;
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

public class UserRegisterByMail extends DDBaseSimpleFragment {

	@InjectByName
	private Button regist_enter;

	@InjectByName
	private TextView regist_forget_psw;

	@InjectByName
	private CheckBox regist_agree_check;

	@InjectByName
	private EditText regist_mail;

	@InjectByName
	private EditText regist_password;

	@InjectByName
	private TextView regist_agreement;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_register_mail,
				null);
		// Fills every @InjectByName field from this view. Each later use of those fields depends
		// on this call running first.
		Injection.init(this, view);
		// The cast requires the host activity to be a UserRegisterActivity, because its themeColor
		// tints the button. Any other host throws ClassCastException here.
		regist_enter.setBackgroundColor(((UserRegisterActivity) getActivity()).themeColor);
		initView();
		return view;
	}

	private void initView() {
		regist_agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(
						new Intent(getActivity(), UserRegisterAgreement.class));
			}
		});
		regist_enter.setOnClickListener(clicker);
		regist_forget_psw.setOnClickListener(clicker);
	}

	public void registEnter() {
		// Nothing is sent when checkData fails, since it has already shown a toast naming the
		// first problem.
		if (checkData()) {
			String password = regist_password.getText().toString();
			String mail = regist_mail.getText().toString();
			final Dialog dialog = DDAlert.showAlertProgress(mContext,
					getString(R.string.alsavo_string_28), false);
			// The mail string is passed both as the third and the fourth argument, and null as the
			// fifth.
			DDMemberRest.register(DDMemberRest.REGISTER_TYPE.EMAIL, mail, password, mail,
					null, new ObjectRCB<JSONObject>() {
						@Override
						public void onSuccess(JSONObject jo) {
							// A response that arrives while activityIsNULL() reports true is
							// dropped before the dialog, the toasts or getActivity() are touched.
							if (activityIsNULL()) {
								return;
							}
							if (dialog != null) {
								dialog.dismiss();
							}
							if (jo != null) {
								DDMemberBean member = DDMemberBean
										.parse(jo);
								// A non-null response that parse cannot turn into a member shows
								// an error and keeps the user on this screen.
								if (member == null) {
									DDToast.showToast(mContext,
											getString(R.string.alsavo_string_29));
									return;
								}
								// The login platform and the member are stored before the module
								// login, the broadcast and the event are sent.
								DDMemberManager
										.saveLoginPlat(DDMemberRest.REGISTER_TYPE.EMAIL
												.getType());
								DDMemberManager.saveMember(member);
								// Copies the member into a DDUser: the username goes to name and
								// the IM token goes to token.
								DDUser user = new DDUser();
								user.setId(member.getId());
								user.setAvatar(member.getAvatar());
								user.setName(member.getUsername());
								user.setToken(member.getIm_token());
								DDModuleController.userLogin(user);
								getActivity().sendBroadcast(
										new Intent(
												DDConstants.ACTION_USER_INFO));
								DDEventUtil
										.sendEventLoginSuccess(getContext());
								getActivity().finish();
							} else {
								DDToast.showToast(
										mContext,
										getString(R.string.alsavo_string_30));
							}
						}

						@Override
						public void onError(NetCode code) {
							if (activityIsNULL()) {
								return;
							}
							if (dialog != null) {
								dialog.dismiss();
							}
							DDToast.showToast(mContext, code.msg);
						}
					});
		}
	}

	/**
	 * Checks run in a fixed order: empty password, empty mail, mail without '@', agreement
	 * unchecked. The first failure shows its own toast and returns false. For example, mail "abc"
	 * with a password fails at the '@' check.
	 */
	private boolean checkData() {
		if (TextUtils.isEmpty(regist_password.getText().toString())) {
			DDToast.showToast(mContext,
					getString(R.string.alsavo_string_32));
			return false;
		}
		String mail = regist_mail.getText().toString();
		if (TextUtils.isEmpty(mail)) {
			DDToast.showToast(mContext,
					getString(R.string.alsavo_string_11));
			return false;
		}
		if (!mail.contains("@")) {
			DDToast.showToast(mContext,
					getString(R.string.alsavo_string_20));
			return false;
		}
		if (!regist_agree_check.isChecked()) {
			DDToast.showToast(mContext,
					getString(R.string.alsavo_string_40));
			return false;
		}
		return true;
	}

	/**
	 * Shared by the enter button and the forgot-password text. Clicks whose id matches neither are
	 * ignored.
	 */
	private View.OnClickListener clicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.regist_enter) {
				registEnter();
			} else if (id == R.id.regist_forget_psw) {
				Intent mailIntent = new Intent(mContext, UserCheckInput.class);
				mailIntent.putExtra("type",
						UserCheckInput.TYPE_RESET_BY_EMAIL);
				startActivity(mailIntent);
			}
		}
	};

}
