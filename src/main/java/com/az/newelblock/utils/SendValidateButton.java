/*
 * Disables itself for a 60-second countdown that shows the seconds left, then restores the text it
 * had when inflated.
 */
package com.az.newelblock.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

// 获取验证码按钮：发送后倒计时60秒，期间不可点击
public class SendValidateButton extends Button {
	private final CharSequence idleText;

	public SendValidateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		idleText = getText();
	}

	public void startTickWork() {
		setEnabled(false);
		new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long left) {
				// Shows whole seconds by integer division, so 59987 ms left shows as 59秒.
				setText(left / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				setText(idleText);
				setEnabled(true);
			}
		}.start();
	}
}
