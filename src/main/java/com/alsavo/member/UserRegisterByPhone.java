/*
 * Starts phone registration from a fragment. After local checks pass, it asks the server to send a
 * registration verification code to the number. On success it opens UserCheckByPhone with the type
 * and phone and finishes the current activity. Fields are injected from the inflated layout before
 * initView applies the host's theme colour and attaches the shared click listener.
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
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;

import org.json.JSONObject;

public class UserRegisterByPhone extends DDBaseSimpleFragment {

	@InjectByName
	private Button regist_enter;

	@InjectByName
	private TextView regist_forget_psw;

	@InjectByName
	private CheckBox regist_agree_check;

	@InjectByName
	private EditText regist_phone;

	@InjectByName
	private TextView regist_agreement;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_register_phone, null);
		Injection.init(this, view);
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
		// The host must be a UserRegisterActivity, or this cast throws ClassCastException.
		regist_enter
				.setBackgroundColor(((UserRegisterActivity) getActivity()).themeColor);
		regist_enter.setOnClickListener(clicker);
		regist_forget_psw.setOnClickListener(clicker);
	}

	public void registEnter() {
		if (checkData()) {
			String phone = regist_phone.getText().toString();
			final Dialog dialog = DDAlert.showAlertProgress(mContext,
					getString(R.string.alsavo_string_16), false);
			// Only the phone number and the REGISTER send type go to the server here.
			DDMemberRest.sendVerifyCode(DDMemberRest.SEND_TYPE.REGISTER, phone,
					new ObjectRCB<JSONObject>() {
						@Override
						public void onSuccess(JSONObject jo) {
							if (activityIsNULL()) {
								return;
							}
							if (dialog != null) {
								dialog.dismiss();
							}
							// Moving on to the code-check screen happens only after the send
							// succeeds. On error the user stays here and sees the server's
							// message.
							goToNextCheck();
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
	 * Reads the phone from the field at call time, not the value captured in registEnter. It
	 * passes it with the "type" and "phone" extras that UserCheckByPhone receives.
	 */
	public void goToNextCheck() {
		Intent intent = new Intent(mActivity, UserCheckByPhone.class);
		intent.putExtra("type", DDMemberRest.SEND_TYPE.REGISTER.getType());
		intent.putExtra("phone", regist_phone.getText().toString());
		startActivity(intent);
		// Finishing after startActivity removes this screen, so going back from the check screen
		// does not return here.
		getActivity().finish();
	}

	private boolean checkData() {
		String phone = regist_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			DDToast.showToast(mContext,
					getString(R.string.alsavo_string_82));
			return false;
		}
		// The length is counted in characters and must be exactly 11. For example, "1380000000"
		// has 10 and fails; 11 is passed as the argument to the formatted message.
		if (phone.length() != 11) {
			DDToast.showToast(mContext,
					getString(R.string.alsavo_string_21, 11));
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
	 * Dispatches by view id, either to registration or to the reset-by-phone input screen.
	 */
	private View.OnClickListener clicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.regist_enter) {
				registEnter();
			} else if (id == R.id.regist_forget_psw) {
				Intent phoneIntent = new Intent(mContext, UserCheckInput.class);
				phoneIntent.putExtra("type",
						UserCheckInput.TYPE_RESET_BY_PHONE);
				startActivity(phoneIntent);
			}
		}
	};

}
