/*
 * Stand-in for Alipay's PayTask (billing, not rebuilt): every payment answers unpaid
 * (resultStatus 6001, cancelled). Only a test's own call to setPaidForTest makes it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	public String pay(String orderInfo, boolean showPayLoading) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={6001};memo={用户取消};result={}";
	}
}
