/*
 * Static red-packet FAQ page whose back button is its only clickable view.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;

import com.az.newelblock.R;

/**
 * 红包常见问题。
 */
public class RedBagProblemActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_problem);
		findViewById(R.id.image_back_redbag_problem).setOnClickListener(this);
	}

	/**
	 * Any click, which can only come from the back button, closes the page.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
