/*
 * About screen that shows the installed version name and opens the scan-help or
 * register/login-help screen from their rows. Clicks from the back button and both rows all arrive
 * at onClick, which picks the action by view id.
 */
package com.az.newelblock.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.HowToRegisterActivity;
import com.az.newelblock.R;
import com.az.newelblock.utils.CommonUtil;

/**
 * 关于：版本号，注册登录帮助，扫码帮助。
 */
public class AboutAppActivity extends BaseActivity {
	private ImageView imgBack;
	private TextView tvVersion, tvScanHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app_help);
		imgBack = (ImageView) findViewById(R.id.image_back_about_app);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		tvScanHelp = (TextView) findViewById(R.id.tv_about_scan_help);
		imgBack.setOnClickListener(this);
		tvScanHelp.setOnClickListener(this);
		// This row is not kept in a field because only its click is needed.
		findViewById(R.id.tv_about_register_login_help).setOnClickListener(this);
		try {
			// The text is "版本 " followed by the versionName the package manager reports for this
			// app; if that lookup throws, the view keeps its layout text.
			tvVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_about_app:
			finish();
			break;
		case R.id.tv_about_scan_help:
			CommonUtil.gotoActivity(this, AboutScanActivity.class, false);
			break;
		case R.id.tv_about_register_login_help:
			CommonUtil.gotoActivity(this, HowToRegisterActivity.class, false);
			break;
		default:
			break;
		}
	}
}
