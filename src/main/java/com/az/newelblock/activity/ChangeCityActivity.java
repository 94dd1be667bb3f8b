/*
 * Shows the city-change layout, with no behavior of its own beyond what BaseActivity provides.
 */
package com.az.newelblock.activity;

import android.os.Bundle;

import com.az.newelblock.R;

/**
 * @package com.az.newelblock.activity
 * @filename ChangeCityActivity.java
 */
public class ChangeCityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_city);
	}

}
