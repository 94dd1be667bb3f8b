/*
 * Serializable record of one red-packet entry. It holds the owning user, the riding record it was
 * redeemed against, an account type, the amount, a time and an equipment name, each with a getter
 * and setter that perform no checks. The Serializable form lets it pass between Android components
 * in a Bundle.
 */
package com.az.newelblock.bean;

import java.io.Serializable;

public class RedbagRecordModel implements Serializable {

    /**
     * 红包id
     */
    private String id;
    /**
     * 用户id
     */
    private String userid;
    /**
     * 兑换红包记录的骑行记录id
     */
    private String ridseqno;
    /**
     * 账户类型
     */
    private Object accountclass;
    /**
     * 红包金额
     */
    private double redbagmoney;
    /**
     * 红包时间(记录)
     */
    private String redbagtime;
    /**
     * 设备名称
     */
    private String equipmentname;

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

    public String getRidseqno() {
        return ridseqno;
    }

    public void setRidseqno(String ridseqno) {
        this.ridseqno = ridseqno;
    }

    /**
     * accountclass is typed Object here, while RedbagReceiveModel uses String for the same name.
     * Code moving the value between the two must check or convert its type.
     */
    public Object getAccountclass() {
        return accountclass;
    }

    public void setAccountclass(Object accountclass) {
        this.accountclass = accountclass;
    }

    /**
     * The amount is a double, so sums drift: 0.1 plus 0.2 gives 0.30000000000000004. Round the
     * result, or total with BigDecimal, before showing it.
     */
    public double getRedbagmoney() {
        return redbagmoney;
    }

    public void setRedbagmoney(double redbagmoney) {
        this.redbagmoney = redbagmoney;
    }

    public String getRedbagtime() {
        return redbagtime;
    }

    public void setRedbagtime(String redbagtime) {
        this.redbagtime = redbagtime;
    }

    public String getEquipmentname() {
        return equipmentname;
    }

    public void setEquipmentname(String equipmentname) {
        this.equipmentname = equipmentname;
    }

    @Override
    public String toString() {
        // accountclass and redbagmoney print unquoted. A null accountclass shows as
        // accountclass=null, and an amount of 5 shows as redbagmoney=5.0.
        return "RedbagRecordModel{" +
                "id='" + id + '\'' +
                ", userid='" + userid + '\'' +
                ", ridseqno='" + ridseqno + '\'' +
                ", accountclass=" + accountclass +
                ", redbagmoney=" + redbagmoney +
                ", redbagtime='" + redbagtime + '\'' +
                ", equipmentname='" + equipmentname + '\'' +
                '}';
    }
}
