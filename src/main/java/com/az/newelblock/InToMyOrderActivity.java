/*
 * Order-help menu: four text rows open InToOrderDetailActivity with the extras "orderKeep",
 * "orderFind", "openLock" and "closeLock", and the back icon finishes the screen. This activity is
 * the single click listener for all five views, and onClick dispatches on view id.
 */
package com.az.newelblock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.activity.BaseActivity;

public class InToMyOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvOrderTime, tvOrderFind, tvCloseLock, tvOpenLock;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userall_order);
		intiView();
	}

	/**
	 * Binds views from activity_userall_order, so it has to be called after setContentView; each
	 * view gets this activity as its click listener.
	 */
	private void intiView() {
		imgBack = (ImageView) findViewById(R.id.image_back_userAllOrder);
		tvOrderTime = (TextView) findViewById(R.id.tv_aboutALL_orderKeep);
		tvOrderFind = (TextView) findViewById(R.id.tv_aboutALL_orderFind);
		tvCloseLock = (TextView) findViewById(R.id.tv_aboutALL_closeLock);
		tvOpenLock = (TextView) findViewById(R.id.tv_aboutALL_openLock);

		imgBack.setOnClickListener(this);
		tvOrderTime.setOnClickListener(this);
		tvOrderFind.setOnClickListener(this);
		tvCloseLock.setOnClickListener(this);
		tvOpenLock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each extra string must equal one of the four values InToOrderDetailActivity checks, or
		// the detail screen picks no layout. The case order differs from the field order without
		// effect, since every id is distinct.
		switch (v.getId()) {
		case R.id.image_back_userAllOrder:// 返回
			finish();
			break;
		case R.id.tv_aboutALL_orderKeep:// 订单保管
			Intent orderKeep = new Intent(this, InToOrderDetailActivity.class);
			orderKeep.putExtra("data", "orderKeep");
			startActivity(orderKeep);

			break;
		case R.id.tv_aboutALL_orderFind:// 订单查询
			Intent orderFind = new Intent(this, InToOrderDetailActivity.class);
			orderFind.putExtra("data", "orderFind");
			startActivity(orderFind);

			break;
		case R.id.tv_aboutALL_openLock:// 异常开锁
			Intent openLock = new Intent(this, InToOrderDetailActivity.class);
			openLock.putExtra("data", "openLock");
			startActivity(openLock);

			break;
		case R.id.tv_aboutALL_closeLock:// 作弊关锁
			Intent closeLock = new Intent(this, InToOrderDetailActivity.class);
			closeLock.putExtra("data", "closeLock");
			startActivity(closeLock);

			break;
		}
	}

}
