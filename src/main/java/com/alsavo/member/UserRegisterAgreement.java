/*
 * Shows the agreement layout; beyond that it only has BaseActivity's lifecycle reports.
 */
package com.alsavo.member;

import android.os.Bundle;

import com.alsavo.baseui.base.BaseActivity;

/**
 * Shows the user agreement.
 */
public class UserRegisterAgreement extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_agreement);
	}
}
