/*
 * Scan-help menu: each of the two topic rows opens ProblemActivity with a key naming the help page
 * to show, and the back button closes the screen.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.R;
import com.az.newelblock.utils.CommonUtil;

/**
 * 扫码帮助：如何扫码、扫码失败，各打开 ProblemActivity 的对应页。
 */
public class AboutScanActivity extends BaseActivity {
	private ImageView imgBack;
	private TextView tvScan, tvScanFail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_scan);
		imgBack = (ImageView) findViewById(R.id.image_back_about_scan);
		tvScan = (TextView) findViewById(R.id.tv_about_scan);
		tvScanFail = (TextView) findViewById(R.id.tv_about_scan_fail);
		imgBack.setOnClickListener(this);
		tvScan.setOnClickListener(this);
		tvScanFail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh Bundle per click carries the topic under "data": "scan" for how to scan and
		// "scanFail" for a failed scan; the back and default cases leave it unused.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.image_back_about_scan:
			finish();
			break;
		case R.id.tv_about_scan:
			bundle.putString("data", "scan");
			CommonUtil.gotoActivityWithData(this, ProblemActivity.class, bundle, false);
			break;
		case R.id.tv_about_scan_fail:
			bundle.putString("data", "scanFail");
			CommonUtil.gotoActivityWithData(this, ProblemActivity.class, bundle, false);
			break;
		default:
			break;
		}
	}
}
