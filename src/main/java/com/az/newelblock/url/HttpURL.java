/*
 * Collects the server endpoints as static strings, each built once when the class loads. The base
 * host comes from the elb.server system property when it is set, and from a built-in default
 * otherwise. Most endpoints are the base plus "api/" plus a path. The two Alipay endpoints hang
 * off the base without "api/", and the map-search and real-name endpoints have their own default
 * hosts unless the property overrides them. Fields initialise in textual order, so SERVER must
 * stay above every field that reads it.
 */
package com.az.newelblock.url;

/**
 * The fields are public and non-final, but each derived URL copies URL_COMM or URL_ALIPAY_TOP at
 * class load, so reassigning URL_COMM later changes none of them. URL_REGISTER and URL_CHECKCODE
 * resolve to the same endpoint. URL_GETCLOUDSDATA already ends in "?", so callers append query
 * parameters directly.
 */
public class HttpURL
{
    //服务器地址：系统属性 elb.server 设置时（如本机的服务端替身）所有服务都指向它
    private static final String SERVER = System.getProperty("elb.server");
    /**
     * Concatenation adds no separator, so the property value must end in a slash. A value "h/"
     * gives URL_LOGIN as "h/api/accounts/LoginUser", whereas "h" would give
     * "hapi/accounts/LoginUser". Setting the property also replaces the external map-search and
     * real-name hosts, so every endpoint then targets that one server.
     */
    public static String URL_COMM = (SERVER != null ? SERVER : "http://203.0.113.10:1010/") + "api/";
    //获取验证码
    public static String URL_GETCODE = URL_COMM + "sms/SendSmsMsg";
    //注册
    public static String URL_REGISTER = URL_COMM + "accounts/CheckVerifyCode";
    //提现
    public static String URL_WITHDRAW = URL_COMM + "accounts/UserCash";
    //查询提现
    public static String URL_QUERYWITHDRAW = URL_COMM + "accounts/QueryUserCash";
    //上报锁GPS信息
    public static String URL_LOCK = URL_COMM + "locks";
    //关锁上报状态
    public static String URL_CHECKLOCK = URL_COMM + "locks/CheckLockStatus";
    //登录
    public static String URL_LOGIN = URL_COMM + "accounts/LoginUser";
    //电子协议
    public static String URL_AGREEMENT = URL_COMM + "otherinfos/HyAgreement";
    //重置密码
    public static String URL_RESETPWD = URL_COMM + "accounts/ResetPassword";
    //验证码验证
    public static String URL_CHECKCODE = URL_COMM + "accounts/CheckVerifyCode";
    //获取个人信息
    public static String URL_USERDATA = URL_COMM + "accounts/GetUserInfo";
    //查询骑车记录
    public static String URL_QUERYCYCLING = URL_COMM + "ridingrecord/QueryRidingInfo";
    //查询消费记录
    public static String URL_QUERYEXPENSE = URL_COMM + "accounts/QueryConsumerInfo";
    //保存骑车记录
    public static String URL_UPDATACYCLING = URL_COMM + "ridingrecord/SaveRidingInfo";
    //修改手机号码
    public static String URL_CHANGETEL = URL_COMM + "accounts/ChangeMobileTel";
    //意见反馈
    public static String URL_FEEDBACK = URL_COMM + "accounts/SubmitUserFeedback";
    //支付宝接口根地址
    public static String URL_ALIPAY_TOP = SERVER != null ? SERVER : "http://203.0.113.10:1010/";
    //支付宝充值
    public static String URL_ALIPAY = URL_ALIPAY_TOP + "AlipayPayNotify/AlipayCallback";
    //支付宝押金交易
    public static String URL_ALIPAYD = URL_ALIPAY_TOP + "AlipayPayNotify/DepositAlipayNoticeHandle";
    //微信充值
    public static String URL_WXPAYD = URL_COMM + "payments/WxConfirmPay";
    //微信押金交易
    public static String URL_WXCASHPAYD = URL_COMM + "payments/DepositWxConfirmPay";
    //上传头像
    public static String URL_ICON = URL_COMM + "UploadFile/UploadImg";
    //获取头像
    public static String URL_GETICON = URL_COMM + "UploadFile/GetImg";
    //预约单车
    public static String URL_ORDERBIKE = URL_COMM + "Bespeak/InsertBespeak";
    //取消预约
    public static String URL_CANCELORDERBIKE = URL_COMM + "Bespeak/UpdateBespeak";
    //获取当前预约
    public static String URL_GetORDERBIKEB = URL_COMM + "Bespeak/QueryBespeakNow";
    //获取以往预约
    public static String URL_GetORDERBIKEA = URL_COMM + "Bespeak/QueryBespeakBeforew";
    //极光推送登录
    public static String URL_JPUSH_LOGIN = URL_COMM + "JpushUser/InsertJpushUser";
    //寻车响铃
    public static String URL_RING = URL_COMM + "locks/Sound";
    //开锁
    public static String URL_CLOSELOCK = URL_COMM + "locks/Unlock";
    //骑车轨迹
    public static String URL_USINGBIKE = URL_COMM + "ridingrecord/QueryRidingInfoNow";
    //超时骑行
    public static String URL_OVERTIMEBIKE = URL_COMM + "ridingrecord/ModifyStopTime";
    //行驶轨迹
    public static String URL_MYWAY = URL_COMM + "ridingrecord/GetRidingGps";
    //解绑
    public static String URL_CANCELJP = URL_COMM + "JpushUser/DeleteJpushUser";
    //开锁地点上报
    public static String URL_UPCLOSEADDRESS = URL_COMM + "locks/UploadAddress";
    //退订押金
    public static String URL_DEPOSITLOOK = URL_COMM + "Refund/RetreatDeposit";
    //退款
    public static String URL_DEPOSITBACK = URL_COMM + "Refund/RefundDeposit";
    //上传意见反馈
    public static String URL_UPBACK = URL_COMM + "UploadFile/SubmitUserFeedback";
    //定制骑车数量
    public static String URL_GETCUSTOMDEPOSIT = URL_COMM + "accounts/GetRulesDeposit";
    //定制骑车标准
    public static String URL_GETCUSTOMSTANDARD = URL_COMM + "accounts/GetFreightBasis";
    //实名认证
    public static String URL_REALNAME2 = URL_COMM + "accounts/CheckRealName";
    //获取轨迹点
    public static String URL_GETCLOUDSDATA = (SERVER != null ? SERVER : "http://yuntuapi.amap.com/") + "datasearch/around?";
    //实名认证
    public static String URL_CHECKREALNAME = (SERVER != null ? SERVER : "http://api.chinadatapay.com/") + "communication/personal/1707?key=YOUR_API_KEY";
    //骑行中上传经纬度
    public static String URL_UPLOADLATLNG = URL_COMM + "ridingrecord/UploadLatLng";
    //当前骑行记录
    public static String URL_GETRECORDINFO = URL_COMM + "ridingrecord/GetRecordInfo";
    //手动上报停车位置
    public static String URL_PUTBADBIKEDATA = URL_COMM + "locks/PutBadBikeData";
    //骑行红包余额
    public static String URL_RIDINGREDBAGBALANCE = URL_COMM + "RedBag/GetBalance";
    //红包提现排行前100
    public static String URL_RIDINGREDBAGWITHDRAWALSRECORD100 = URL_COMM + "RedBag/WithdrawalsRecord100";
    //我的排名
    public static String URL_MYTOP100 = URL_COMM + "RedBag/MyTop100";
    //可用的提现账号类型
    public static String URL_ACCOUNTTYPE = URL_COMM + "RedBag/AccountType";
    //用户的提现账号
    public static String URL_GETUSERINFO = URL_COMM + "RedBag/GetUserInfo";
    //红包提现
    public static String URL_RIDINGREDBAGINSERT = URL_COMM + "RedBag/Insert";
}
