/*
 * Reacts to two push actions and ignores every other action. A received custom message is
 * rebroadcast under MainActivity's action with its text, plus its extras only when they are not
 * blank. When MainActivity.isForeground is false, the message is dropped. An opened notification
 * starts LockSuccessActivity with every extra of the push.
 */
package com.az.newelblock.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.az.newelblock.activity.LockSuccessActivity;
import com.az.newelblock.activity.MainActivity;

/**
 * 推送接收：自定义消息在首页在前台时转给它的 MessageReceiver；打开通知（关锁成功）进入结算页。
 */
public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			if (MainActivity.isForeground) {
				Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
				msgIntent.putExtra(MainActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				if (!ExampleUtil.isEmpty(extras)) {
					msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
				}
				context.sendBroadcast(msgIntent);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent open = new Intent(context, LockSuccessActivity.class);
			open.putExtras(bundle);
			// NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP
			// closes any screens above an existing LockSuccessActivity.
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(open);
		}
	}
}
