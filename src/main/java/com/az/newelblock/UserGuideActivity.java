/*
 * Help screen that sends each tapped row somewhere else. Four rows open HotProblemActivity with a
 * topic key, the broken-bike and all-problems rows open their own screens, and the hotline row
 * opens the dialer. onCreate binds the views and registers this activity as their one click
 * listener, and onClick picks the action by view id.
 */
package com.az.newelblock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.activity.BaseActivity;
import com.az.newelblock.utils.CommonUtil;

/**
 * 用户指南：常见问题各行打开对应的帮助页，故障上报打开 GetOutOfLineActivity，客服电话拨号。
 */
public class UserGuideActivity extends BaseActivity {
	private ImageView imgBack;
	private TextView tvLock, tvBadBike, tvDeposit, tvRecharge, tvNoBike, tvAll, tvCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		imgBack = (ImageView) findViewById(R.id.image_back_usergguide);
		tvLock = (TextView) findViewById(R.id.tv_about_howtoopenlock);
		tvBadBike = (TextView) findViewById(R.id.tv_about_findbadbike);
		tvDeposit = (TextView) findViewById(R.id.tv_about_depositsexplain);
		tvRecharge = (TextView) findViewById(R.id.tv_about_rechargeexplain);
		tvNoBike = (TextView) findViewById(R.id.tv_about_findnobike);
		tvAll = (TextView) findViewById(R.id.tv_about_allproblem);
		tvCall = (TextView) findViewById(R.id.tv_call_num);
		// Every bound view shares this one listener, so a view added here also needs a case in
		// onClick; otherwise its taps fall through to the default and do nothing.
		for (View v : new View[] { imgBack, tvLock, tvBadBike, tvDeposit, tvRecharge, tvNoBike, tvAll, tvCall }) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_usergguide:
			finish();
			break;
		case R.id.tv_about_howtoopenlock:
			hotProblem("lockIntent");
			break;
		case R.id.tv_about_depositsexplain:
			hotProblem("depositIntent");
			break;
		case R.id.tv_about_rechargeexplain:
			hotProblem("rechargeIntent");
			break;
		case R.id.tv_about_findnobike:
			hotProblem("fnbikeIntent");
			break;
		case R.id.tv_about_findbadbike:
			CommonUtil.gotoActivity(this, GetOutOfLineActivity.class, false);
			break;
		case R.id.tv_about_allproblem:
			CommonUtil.gotoActivity(this, AllProblemActivity.class, false);
			break;
		case R.id.tv_call_num:
			// The number dialled is whatever text the hotline view shows; ACTION_DIAL only fills
			// in the dialer, and the user still places the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvCall.getText().toString())));
			break;
		default:
			break;
		}
	}

	/**
	 * HotProblemActivity receives the topic key under "data", for example "lockIntent" for the
	 * how-to-unlock row.
	 */
	private void hotProblem(String data) {
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		CommonUtil.gotoActivityWithData(this, HotProblemActivity.class, bundle, false);
	}
}
