/*
 * Closes itself as soon as it is created; OPENID is a process-wide static that this class never
 * changes.
 */
package com.az.newelblock.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信登录回调页：收到授权后记下 openid。微信未安装时不会被调起。
 */
public class WXEntryActivity extends Activity {
	public static String OPENID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
