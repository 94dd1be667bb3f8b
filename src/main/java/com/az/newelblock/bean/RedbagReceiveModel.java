/*
 * Serializable record of one withdrawal request. It holds the requesting user, an account type
 * with the account identifiers to pay into, the amount, the creation time and the audit outcome.
 * Each of its twelve fields has a matching getter and setter with no validation. toString prints
 * every field.
 */
package com.az.newelblock.bean;

import java.io.Serializable;

public class RedbagReceiveModel implements Serializable {

    /**
     * 红包信息id
     */
    private String id;
    /**
     * 用户id
     */
    private String userid;
    /**
     * 提现账户类型
     */
    private String accountclass;
    /**
     * 支付宝账户
     */
    private String alipayaccount;
    /**
     * 微信号
     */
    private String wxaccount;
    /**
     * 微信id
     */
    private String wxappid;
    /**
     * 提现金额
     */
    private double money;
    /**
     * 创建时间
     */
    private String createtime;
    /**
     * 审核标记
     */
    private String auditmark;
    /**
     * 审核时间
     */
    private String audittime;
    private String auditmain;
    /**
     * 审核信息
     */
    private String auditremarks;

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

    /**
     * accountclass is a free String; nothing in this class ties its value to which of the account
     * identifier fields is filled in.
     */
    public String getAccountclass() {
        return accountclass;
    }

    public void setAccountclass(String accountclass) {
        this.accountclass = accountclass;
    }

    public String getAlipayaccount() {
        return alipayaccount;
    }

    public void setAlipayaccount(String alipayaccount) {
        this.alipayaccount = alipayaccount;
    }

    public String getWxaccount() {
        return wxaccount;
    }

    public void setWxaccount(String wxaccount) {
        this.wxaccount = wxaccount;
    }

    public String getWxappid() {
        return wxappid;
    }

    public void setWxappid(String wxappid) {
        this.wxappid = wxappid;
    }

    /**
     * The amount is a double, so a value like 0.1 is held only as a binary approximation; round or
     * format it before showing or comparing amounts.
     */
    public double getMoney() {
        return money;
    }

    /**
     * No range check: zero, negative or NaN amounts are stored exactly as given.
     */
    public void setMoney(double money) {
        this.money = money;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAuditmark() {
        return auditmark;
    }

    public void setAuditmark(String auditmark) {
        this.auditmark = auditmark;
    }

    /**
     * Audit times are plain Strings; any date parsing or ordering is up to the caller.
     */
    public String getAudittime() {
        return audittime;
    }

    public void setAudittime(String audittime) {
        this.audittime = audittime;
    }

    public String getAuditmain() {
        return auditmain;
    }

    public void setAuditmain(String auditmain) {
        this.auditmain = auditmain;
    }

    public String getAuditremarks() {
        return auditremarks;
    }

    public void setAuditremarks(String auditremarks) {
        this.auditremarks = auditremarks;
    }

    @Override
    public String toString() {
        // createtime is printed without quotes, unlike the other String fields, and money prints
        // in Java's double form. An amount of 12.5 prints as money=12.5, and a whole 10 prints as
        // money=10.0.
        return "RedbagReceiveModel{" +
                "id='" + id + '\'' +
                ", userid='" + userid + '\'' +
                ", accountclass='" + accountclass + '\'' +
                ", alipayaccount='" + alipayaccount + '\'' +
                ", wxaccount='" + wxaccount + '\'' +
                ", wxappid='" + wxappid + '\'' +
                ", money=" + money +
                ", createtime=" + createtime +
                ", auditmark='" + auditmark + '\'' +
                ", audittime='" + audittime + '\'' +
                ", auditmain='" + auditmain + '\'' +
                ", auditremarks='" + auditremarks + '\'' +
                '}';
    }
}
