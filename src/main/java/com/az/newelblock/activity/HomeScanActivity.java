/*
 * Only shares a result-code constant and adds no behaviour beyond BaseActivity.
 */
package com.az.newelblock.activity;

/**
 * 扫码页的结果码：手动输入车号也以此码返回。
 */
public class HomeScanActivity extends BaseActivity {
	public static final int SCAN_RESULT_CODE = 161;
}
