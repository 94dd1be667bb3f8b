/*
 * Shows a help menu for common problems and sends each tap to another screen. The back image
 * closes this activity, and each of the four text rows opens its own activity through
 * CommonUtil.gotoActivity, with false as the third argument.
 */
package com.az.newelblock;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.elbopenlock.MyCompanyActivity;
import com.az.newelblock.activity.BaseActivity;
import com.az.newelblock.utils.CommonUtil;

public class AllProblemActivity extends BaseActivity implements OnClickListener{

	private TextView tvAllPO,tvAllPD,tvAllPB,tvAllPA;
	private ImageView imgBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_problem);
		initView();
	}
	/**
	 * This must run after setContentView, because findViewById only finds views in the layout that
	 * is already set. Every view found here uses this activity as its click listener, and onClick
	 * tells them apart by view id.
	 */
	private void initView() {
		tvAllPO=(TextView)findViewById(R.id.tv_about_allproblem_order);
		tvAllPD=(TextView)findViewById(R.id.tv_about_allproblem_deposit);
		tvAllPB=(TextView)findViewById(R.id.tv_about_allproblem_backbike);
		tvAllPA=(TextView)findViewById(R.id.tv_about_allproblem_aboutbike);
		imgBack=(ImageView)findViewById(R.id.image_back_allprobelm);
		imgBack.setOnClickListener(this);
		tvAllPO.setOnClickListener(this);
		tvAllPD.setOnClickListener(this);
		tvAllPB.setOnClickListener(this);
		tvAllPA.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_allprobelm:
			finish();
			break;
		case R.id.tv_about_allproblem_order:
			CommonUtil.gotoActivity(this, InToMyOrderActivity.class, false);
			break;
		case R.id.tv_about_allproblem_deposit:
			CommonUtil.gotoActivity(this, InToDepositActivity.class, false);
			break;
		case R.id.tv_about_allproblem_backbike:
			CommonUtil.gotoActivity(this, InToBackBikeActivity.class, false);
			break;
		case R.id.tv_about_allproblem_aboutbike:
			// Unlike the other three rows, this one opens an activity from the com.az.elbopenlock
			// package.
			CommonUtil.gotoActivity(this, MyCompanyActivity.class, false);
			break;

		// A click from any other view id does nothing.
		default:
			break;
		}
	}
}
