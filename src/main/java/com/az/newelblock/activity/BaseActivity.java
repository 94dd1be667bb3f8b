/*
 * Common parent for the app's screens. It keeps each instance whose onCreate reaches here in a
 * shared static list until its onDestroy. It also supplies an empty click handler, so subclasses
 * can register themselves as a listener and override it only when needed.
 */
package com.az.newelblock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	// 打开中的界面
	protected static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
}
