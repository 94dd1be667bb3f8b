/*
 * Carries one booking record between server data and the screens. Each value, including the time
 * and the state, is held as a plain string with a getter and setter. Nothing here parses,
 * validates or converts them, so an unset field stays null and callers handle any format or
 * meaning of state.
 */
package com.az.newelblock.bean;

// 预约记录
public class BikeStateBean {
	private String deviceno;
	private String userid;
	private String gpsaddress;
	private String ordertime;
	private String pzname;
	private String seqno;
	private String state;

	public String getDeviceno() {
		return deviceno;
	}

	public void setDeviceno(String deviceno) {
		this.deviceno = deviceno;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getGpsaddress() {
		return gpsaddress;
	}

	public void setGpsaddress(String gpsaddress) {
		this.gpsaddress = gpsaddress;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getPzname() {
		return pzname;
	}

	public void setPzname(String pzname) {
		this.pzname = pzname;
	}

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
