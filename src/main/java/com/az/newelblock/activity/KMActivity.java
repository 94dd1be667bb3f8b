/*
 * Fare-standard screen that shows the fare text stored in preferences, with a fallback text when
 * none was saved.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.az.newelblock.R;
import com.az.newelblock.utils.PreferenceUtil;

/**
 * 收费标准说明。
 */
public class KMActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_km);
		findViewById(R.id.image_back_action_center).setOnClickListener(this);
		// 启动页取得的收费标准（地图页的单车信息栏也显示它）
		((TextView) findViewById(R.id.tv_km_standard))
				.setText(PreferenceUtil.getInstance(this).getString("mCSMessage", "以实际为主"));
	}

	/**
	 * Only the back button has this listener, so any click here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
