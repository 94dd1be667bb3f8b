package com.az.newelblock.utils;

/**
 * Values shared by the screens and the server: the signing key, the SMS types, the page size,
 * the query types and the cloud data table.
 */
public class AppComm {
	// 签名私钥：签名串末尾追加，不随请求发送
	public static final String Key = "ELB2017SIGNKEY";
	// 短信类型：登录、找回密码、更换手机号
	public static final String Type1 = "1";
	public static final String Type2 = "2";
	public static final String Type7 = "7";
	// 每页条数
	public static final String ItemNum = "10";
	// 服务器未给出时的押金金额
	public static final String dMoney = "199";
	public static final String DepositBackTip = "退押金";
	public static final String RechargeDepositTip = "充押金";
	// 手机号码：13x-19x 开头的 11 位
	public static final String MobileRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
	// 查询类型：全部、7天、30天、押金
	public static final String queryTypeAll = "0";
	public static final String queryType7 = "7";
	public static final String queryType30 = "30";
	public static final String queryDeposit = "4";
	// 云图数据
	public static final String mTableID = "elbbikes";
	public static final String mRadius = "3000";
	public static final String mGDKey = "elbcloudkey";

	// 只保留字母和汉字
	public static String stringFilter(String str) {
		return str.replaceAll("[^a-zA-Z\u4E00-\u9FA5]", "");
	}
}
