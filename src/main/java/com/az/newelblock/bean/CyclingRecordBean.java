/*
 * Carries one riding record, used both for the ride in progress and for past rides. All ten values
 * are plain strings with getters and setters, so the start and end points, the used time and the
 * money are kept exactly as received. Any arithmetic or display formatting has to parse them
 * first, and an unset field stays null.
 */
package com.az.newelblock.bean;

// 骑行记录（当前骑行与历史骑行）
public class CyclingRecordBean {
	private String seqno;
	private String createdate;
	private String equipmentName;
	private String deviceno;
	private String userid;
	/**
	 * status is raw text; this class gives its values no meaning.
	 */
	private String status;
	private String usedtime;
	private String startpoint;
	private String endpoint;
	/**
	 * The amount stays text, so "3.5" must be parsed before it can be summed.
	 */
	private String userMoney;

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getEquipmentName() {
		return equipmentName;
	}

	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsedtime() {
		return usedtime;
	}

	public void setUsedtime(String usedtime) {
		this.usedtime = usedtime;
	}

	public String getStartpoint() {
		return startpoint;
	}

	public void setStartpoint(String startpoint) {
		this.startpoint = startpoint;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}
}
