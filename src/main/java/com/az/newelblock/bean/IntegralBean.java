/*
 * Plain holder for one points record: string fields for ids, score, creation and report times,
 * type and an up/down marker, each with a getter and setter. IntegralAdapter reads the creation
 * time, score, type and marker to fill a row, but not reporttime.
 */
package com.az.newelblock.bean;

//积分
public class IntegralBean {
	private String id;
	private String userid;
	/**
	 * The score is kept as a String and the adapter shows it as-is; arithmetic on it needs parsing
	 * first, and a non-numeric value would fail to parse.
	 */
	private String creditscore;
	private String createtime;
	private String credittype;
	private String reporttime;
	private String upordown;

	public String getUpordown() {
		return upordown;
	}

	public void setUpordown(String upordown) {
		this.upordown = upordown;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCreditscore() {
		return creditscore;
	}

	public void setCreditscore(String creditscore) {
		this.creditscore = creditscore;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCredittype() {
		return credittype;
	}

	public void setCredittype(String credittype) {
		this.credittype = credittype;
	}

	public String getReporttime() {
		return reporttime;
	}

	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}

}
