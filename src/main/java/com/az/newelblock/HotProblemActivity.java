/*
 * Shows one of four static help pages, chosen by the string extra "data" on the starting Intent,
 * with a back image that closes the screen.
 */
package com.az.newelblock;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.az.newelblock.activity.BaseActivity;

public class HotProblemActivity extends BaseActivity {
	private ImageView imgBack;
	private String mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData has to run first because it is what calls setContentView. The back image lookup
		// depends on one of the four layouts already being set.
		getData();
		imgBack = (ImageView) findViewById(R.id.image_back_hot_problem);
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		mData = getIntent().getStringExtra("data");
		// Only the exact values lockIntent, rechargeIntent, depositIntent and fnbikeIntent select
		// a layout. A null or other value sets no layout at all.
		if (mData != null && mData.equals("lockIntent")) {
			setContentView(R.layout.activity_hot_problem_lock);
		} else if (mData != null && mData.equals("rechargeIntent")) {
			setContentView(R.layout.activity_hot_problem_recharge);
		} else if (mData != null && mData.equals("depositIntent")) {
			setContentView(R.layout.activity_hot_problem_deposit);
		} else if (mData != null && mData.equals("fnbikeIntent")) {
			setContentView(R.layout.activity_hot_problem_findnobike);
		}
	}

}
