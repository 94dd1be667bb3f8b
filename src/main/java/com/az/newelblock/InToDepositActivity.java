/*
 * Deposit-help menu: each of three text rows opens InToDepositDetailActivity with its own "data"
 * extra, and the back icon finishes the screen. The activity is the one click listener for all
 * four views, so onClick tells them apart by view id.
 */
package com.az.newelblock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.activity.BaseActivity;

public class InToDepositActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvJDeposit,tvgetoutB,tvUse;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userall_cost);
		initView();
	}
	
	/**
	 * Must run after setContentView in onCreate, since these ids are looked up in
	 * activity_userall_cost.
	 */
	private void initView(){
		tvJDeposit = (TextView) findViewById(R.id.tv_aboutALL_costWhy);
		tvgetoutB = (TextView) findViewById(R.id.tv_aboutALL_costBalance);
		tvUse = (TextView) findViewById(R.id.tv_aboutALL_costCharge);
		imgBack = (ImageView) findViewById(R.id.image_back_userAllCost);
		
		imgBack.setOnClickListener(this);
		tvJDeposit.setOnClickListener(this);
		tvgetoutB.setOnClickListener(this);
		tvUse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The extras sent here, "costWhy", "costBalance" and "costCharge", must match the strings
		// InToDepositDetailActivity compares against exactly, or that screen picks no layout.
		switch (v.getId()) {
		case R.id.image_back_userAllCost://返回
			finish();
			break;
		case R.id.tv_aboutALL_costWhy://为什么押金
			Intent costWhy = new Intent(this, InToDepositDetailActivity.class);
			costWhy.putExtra("data", "costWhy");
			startActivity(costWhy);
			break;
		case R.id.tv_aboutALL_costBalance://提取押金
			Intent costBalance = new Intent(this, InToDepositDetailActivity.class);
			costBalance.putExtra("data", "costBalance");
			startActivity(costBalance);
			break;
		case R.id.tv_aboutALL_costCharge://使用费用及充值
			Intent costCharge = new Intent(this, InToDepositDetailActivity.class);
			costCharge.putExtra("data", "costCharge");
			startActivity(costCharge);
			break;
		}
	}
	
}
