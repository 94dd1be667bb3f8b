/*
 * Chooses one of several help layouts from the "data" string extra, then wires the back image to
 * close the screen.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.az.newelblock.R;

/**
 * 此界面用于各种帮助界面的显示
 */
public class ProblemActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imgBack;

	private String mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();

		// This lookup only works after getData has set a layout, so every layout chosen there must
		// contain image_back_about_problem, or setOnClickListener fails on null.
		imgBack = (ImageView) findViewById(R.id.image_back_about_problem);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 根据传入的问题类型选择对应的帮助布局
	private void getData() {
		// Matching is exact and case-sensitive: a missing extra, or a value such as "Login", falls
		// through to the general help layout at the end.
		mData = getIntent().getStringExtra("data");
		if (mData != null && mData.equals("register")) {// 注册相关帮助
			setContentView(R.layout.activity_problem_intent_register);
		} else if (mData != null && mData.equals("login")) {// 登录相关帮助
			setContentView(R.layout.activity_problem_intent_login);
		} else if (mData != null && mData.equals("rlFail")) {
			setContentView(R.layout.activity_problem_intent_rlfail);
		} else if (mData != null && mData.equals("scan")) {// 扫描ID相关帮助
			setContentView(R.layout.activity_problem_intent_scan);
		} else if (mData != null && mData.equals("scanFail")) {// 扫描ID出现问题
			setContentView(R.layout.activity_problem_intent_scan_fail);
		} else if (mData != null && mData.equals("nearbyBike")) {// 附近单车
			setContentView(R.layout.activity_problem_intent_nearby_bike);
		} else if (mData != null && mData.equals("gotoBike")) {// 前往单车
			setContentView(R.layout.activity_problem_intent_goto_bike);
		} else if (mData != null && mData.equals("lookCity")) {// 查看其他城市
			setContentView(R.layout.activity_problem_intent_other_city);
		} else if (mData != null && mData.equals("rechargeP")) {// 余额支付充值
			setContentView(R.layout.activity_problem_intent_payment);
		} else if (mData != null && mData.equals("rechargeB")) {// 余额充值没到账
			setContentView(R.layout.activity_problem_intent_balance);
		} else if (mData != null && mData.equals("rechargeErr")) {// 余额充值出错
			setContentView(R.layout.activity_problem_intent_balance_err);
		} else if (mData != null && mData.equals("changeIcon")) {// 更换头像失败
			setContentView(R.layout.activity_problem_intent_change_icon);
		} else if (mData != null && mData.equals("changeTel")) {// 更换手机号失败
			setContentView(R.layout.activity_problem_intent_change_tel);
		} else {// 一般问题跳到帮助页面
			setContentView(R.layout.activity_about_app_help);
		}
	}
}
