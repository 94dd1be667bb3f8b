/*
 * Carries one withdrawal record: a sequence number, the card number and bank name, the amount and
 * the time. Each is kept as the exact string it was set to, so a card number keeps any leading
 * zeros and the amount needs parsing before arithmetic.
 */
package com.az.newelblock.bean;

// 提现记录
public class QueryWithdrawBean {
	private String seqno;
	private String bankcardnumber;
	private String bankname;
	private String cashmoney;
	private String cashdatetime;

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getBankcardnumber() {
		return bankcardnumber;
	}

	public void setBankcardnumber(String bankcardnumber) {
		this.bankcardnumber = bankcardnumber;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getCashmoney() {
		return cashmoney;
	}

	public void setCashmoney(String cashmoney) {
		this.cashmoney = cashmoney;
	}

	public String getCashdatetime() {
		return cashdatetime;
	}

	public void setCashdatetime(String cashdatetime) {
		this.cashdatetime = cashdatetime;
	}
}
