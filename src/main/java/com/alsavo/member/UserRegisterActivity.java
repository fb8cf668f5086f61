/*
 * Starts on the email form. Each click of register_switch flips byPhone and replaces the
 * container's fragment with a new form, so text typed in the form being left is lost. The button's
 * label always names the other form.
 */
package com.alsavo.member;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alsavo.baseui.base.BaseActivity;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;

/**
 * Hosts the registration forms; one button switches between email and phone.
 */
public class UserRegisterActivity extends BaseActivity {

	@InjectByName
	private Button register_switch;

	/**
	 * True while the phone form is shown; the click handler toggles from it.
	 */
	private boolean byPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		Injection.init(this);
		register_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showForm(!byPhone);
			}
		});
		showForm(false);
	}

	private void showForm(boolean phone) {
		byPhone = phone;
		Fragment form = phone ? new UserRegisterByPhone() : new UserRegisterByMail();
		// commitNow applies the replacement at once rather than on a later pass.
		getFragmentManager().beginTransaction().replace(R.id.register_container, form).commitNow();
		register_switch.setText(phone ? R.string.register_by_mail : R.string.register_by_phone);
	}
}
