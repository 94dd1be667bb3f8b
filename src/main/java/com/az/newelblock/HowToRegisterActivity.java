/*
 * Shows an account help menu. Each of the three text rows opens InToRegisterActivity with a
 * different string in the "data" extra, and the back image closes this screen.
 */
package com.az.newelblock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.activity.BaseActivity;

public class HowToRegisterActivity extends BaseActivity implements
		OnClickListener {
	private TextView tvRegister, tvRealName, tvChangeTel;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userall_account);
		initView();
	}

	/**
	 * This must run after setContentView so that findViewById can find these ids in the layout.
	 * Each view uses this activity as its listener, and onClick tells them apart by id.
	 */
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.image_back_userAllAccount);
		tvRegister = (TextView) findViewById(R.id.tv_about_register_all);
		tvRealName = (TextView) findViewById(R.id.tv_about_realName_all);
		tvChangeTel = (TextView) findViewById(R.id.tv_about_changePhoneNum);

		tvRegister.setOnClickListener(this);
		tvRealName.setOnClickListener(this);
		tvChangeTel.setOnClickListener(this);
		imgBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_userAllAccount:
			finish();
			break;
		case R.id.tv_about_register_all:
			// All three rows open the same activity, and only the "data" extra differs:
			// "register", "realName" or "changePhoneNum". The target activity has to handle each
			// of these strings to show the matching page.
			Intent register = new Intent(this, InToRegisterActivity.class);
			register.putExtra("data", "register");
			startActivity(register);
			break;

		case R.id.tv_about_realName_all:
			Intent realName = new Intent(this, InToRegisterActivity.class);
			realName.putExtra("data", "realName");
			startActivity(realName);
			break;

		case R.id.tv_about_changePhoneNum:
			Intent changePhoneNum = new Intent(this, InToRegisterActivity.class);
			changePhoneNum.putExtra("data", "changePhoneNum");
			startActivity(changePhoneNum);
			break;

		// A click from any other view id is ignored.
		default:
			break;
		}
	}
}
