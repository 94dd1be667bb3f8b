/*
 * Carries one top-up or deposit payment row with its sequence number, date, type, amount and
 * status. All five are plain strings with a getter and setter each, so an amount such as "10"
 * stays text until a caller converts it.
 */
package com.az.newelblock.bean;

// 充值、押金记录
public class ExpenseRecordBean {
	private String seqno;
	private String paydate;
	private String paytype;
	private String payamount;
	private String paystatus;

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getPaydate() {
		return paydate;
	}

	public void setPaydate(String paydate) {
		this.paydate = paydate;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getPayamount() {
		return payamount;
	}

	public void setPayamount(String payamount) {
		this.payamount = payamount;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}
}
