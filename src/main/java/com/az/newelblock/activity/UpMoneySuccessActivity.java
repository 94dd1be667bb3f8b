/*
 * Static page confirming a withdrawal request; its back button is the only clickable view.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;

import com.az.newelblock.R;

/**
 * 提现申请已提交。
 */
public class UpMoneySuccessActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_money_success);
		findViewById(R.id.image_back_upmoneysuccess).setOnClickListener(this);
	}

	/**
	 * Any click, which can only come from the back button, closes the page.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
