/*
 * One ranking row of user id and amount, readable but with no setters.
 */
package com.az.newelblock.bean;

// 红包提现排行的一行
public class Top100Bean {
	private String UserId;
	private double Money;

	public String getUserId() {
		return UserId;
	}

	public double getMoney() {
		return Money;
	}
}
