package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;

import com.az.newelblock.R;

/**
 * 收费标准说明。
 */
public class KMActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_km);
		findViewById(R.id.image_back_action_center).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
