/*
 * A fragment screen that gates opening a bike lock and routes the user to related screens. Help
 * and usage buttons open directly, while station, city and scan buttons first check for a stored
 * phone number. The scan button fetches the user's balance and deposit with a signed GET and, if
 * both are high enough, opens the scanner for result code 0. onActivityResult then sends a signed
 * lock request that carries the scanned code and the latest location, which an AMap client started
 * in onCreateView keeps updating until onDestroyView. Each request is signed the same way:
 * parameters sorted by key, joined as key=value pairs with &, the key appended, hashed with MyMD5,
 * and sent as sign, ts and uid headers.
 */
package com.az.newelblock.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.az.elbopenlock.UsingBikeActivity;
import com.az.newelblock.MyApplication;
import com.az.newelblock.R;
import com.az.newelblock.activity.AboutScanActivity;
import com.az.newelblock.activity.AliPayRechargeCustomActivity;
import com.az.newelblock.activity.DialogActivity;
import com.az.newelblock.activity.LoginActivity;
import com.az.newelblock.activity.NearByActivity;
import com.az.newelblock.activity.OrderBikeActivity;
import com.az.newelblock.activity.RechargePaymentActivity;
import com.az.newelblock.scantwocode.CaptureActivity;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.PreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoCodeFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView looks up every button through it, so initView
     * must run after the inflate.
     */
    private View v;
    private ImageView imgScan, imgStation, imgCity,imgUseBike,imgHelp;//二维码扫描和用车指南
    /**
     * Set from the capture result in onActivityResult; the manual-entry path forwards it to
     * DialogActivity as it stands, so there it holds the last scanned code, or null if nothing was
     * scanned.
     */
    private String scanResult;//扫码结果
    private String userTel;//用户手机号
    private String lockURL, userDataURL, lockOpenOrClose, inputLockURL;
    /**
     * Hash of the sorted parameter string plus the key, sent as the sign header of the user-data
     * request.
     */
    private String sign32;//截取到的加密串
    /**
     * Read from the user-data response; limitsOfScan compares deposit with 100 and balance with 12
     * before it allows scanning.
     */
    private int balance, mDeposit;
    /**
     * privateKey is appended with no separator to the sorted parameter string before hashing, so
     * the server must hold the same AppComm.Key to check the sign header.
     */
    private String subStr, subString, privateKey =AppComm.Key,
            mMessage, mapTSort, mapSort;
    /**
     * Seconds since the epoch. Each request reads the clock once and puts that value both into the
     * signed string and into the ts header, so the two always match.
     */
    long time, mTime;//现在的时间戳
    private String differentTime, diffTime;//将获取的时间戳转为字符串类型
    /**
     * The map and its sorted entry list are rebuilt for every request and shared by all three
     * request paths, so each new request overwrites whatever the previous one left.
     */
    private Map<String, String> map = null;//存键值对的map
    private List<Map.Entry<String, String>> mapList = null;//获取list
    private String mSign32, mResult, endResult;
    private EditText edNum;
    private String mNum;
    private String isLogin;
    /**
     * Read from preferences each time the manual-entry dialog opens; true selects the /Onlock path
     * and false selects /Unlock.
     */
    boolean lockFlag =true;
    /**
     * 0 lets the scan button start limitsOfScan. The click sets it to 1 and both callbacks set it
     * back to 0, so a second tap while the user-data request is pending does nothing.
     */
    private int chickFlag = 0;//设置按钮只可以被点击一次
    private String mBikeAddress;
    /**
     * Stay 0.0 until the first successful fix, and are sent unsigned as the Lon and Lat query
     * values of the scan lock request.
     */
    double mlat,mlon;

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener;

    /**
     * Steps run in this order: inflate, read the stored phone number (empty string when absent),
     * bind the buttons, then start location updates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_twocode, container, false);
        userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");//取出手机号
        initView();
        myLocation();//获取定位
        return v;
    }

    //获取位置信息
    private void myLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位回调监听
        //声明定位回调监听器
        mLocationListener = new AMapLocationListener() {
            // Called by the AMap client about once a second once startLocation has run.
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // A non-zero error code leaves the previous coordinates in place; only a null
                    // location resets them to zero.
                    if (amapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        mlat = amapLocation.getLatitude();//获取纬度
                        mlon = amapLocation.getLongitude();//获取经度
                        mBikeAddress = amapLocation.getAddress();
                        //将其赋值给全局变量，给其他类使用
                        MyApplication.Latitude = amapLocation.getLatitude();//获取纬度
                        MyApplication.Longitude = amapLocation.getLongitude();//获取经度
                    }
                } else {
                    //定位失败
                    mlat=0.00;//获取纬度
                    mlon=0.00;//获取经度
                    // A null location sets the address to the text "0.00" and both coordinates to
                    // 0.0, so a later lock request sends Lon=0.0 and Lat=0.0.
                    mBikeAddress ="0.00";
                }
            }
        };
        // The listener is attached before startLocation, so no update is delivered before it is in
        // place.
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        //开启是否需要位置描述
        mLocationOption.setNeedAddress(true);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(8001);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Pairs with myLocation in onCreateView. Each view creation makes a new client, and this stops
     * and releases it when the view goes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

    /**
     * isLogin is assigned only here, so it is a snapshot taken when the view is built; a login
     * completed on another screen takes effect only once this view is rebuilt.
     */
    private void initView() {
        //接收到存取的信息，如果不为空，跳转至对应的跳转Activity
        isLogin = PreferenceUtil.getInstance(getActivity()).getUserTel("");
        imgScan = (ImageView) v.findViewById(R.id.image_twocode_scan);
        imgStation = (ImageView) v.findViewById(R.id.img_station);
        imgCity = (ImageView) v.findViewById(R.id.img_city);
        imgHelp = (ImageView)v.findViewById(R.id.image_help_about_app);//用车指南
        imgScan.setOnClickListener(this);
        imgStation.setOnClickListener(this);
        imgCity.setOnClickListener(this);
        imgHelp.setOnClickListener(this);
        imgUseBike = (ImageView) v.findViewById(R.id.img_use_bike);//使用车辆
        imgUseBike.setOnClickListener(this);
    }

    /**
     * 二维码扫描
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // 处理扫描结果
        if (requestCode == 0) {
            // Request code 0 is used by both limitsOfScan and the choice dialog. Cancelled results
            // and other request codes are ignored.
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                // The capture activity is expected to return the decoded text under the extra key
                // "result".
                scanResult = bundle.getString("result");
                // Codes shorter than 14 characters are rejected with the toast in the else branch,
                // so a 13-character scan sends nothing.
                if(scanResult.length()>=14){
                    Log.i("扫码结果为：",scanResult);
                    lockOpenOrClose = "/Onlock";
                    // deviceno is URL-encoded in the query but goes raw into the signed map, so
                    // the server must verify the signature against the decoded value. Lon and Lat
                    // are in the URL but not in the signature.
                    lockURL = HttpURL.URL_LOCK + lockOpenOrClose + "?userid=" + userTel + "&deviceno=" + encodeQueryValue(scanResult)+"&Lon="+mlon+"&Lat="+mlat;
                    mTime = System.currentTimeMillis() / 1000;
                    diffTime = String.valueOf(mTime);
                    map = new HashMap<String, String>();
                    map.put("userid", userTel);
                    map.put("deviceno", scanResult);
                    map.put("ts", diffTime);
                    map.put("uid", "110");
                    // The entries are sorted by key with String.compareTo, so the signed text does
                    // not depend on HashMap order. Example: "deviceno=D&ts=T&uid=110&userid=U".
                    mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
                    Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
                        @Override
                        public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
                            return mapping1.getKey().compareTo(mapping2.getKey());
                        }
                    });
                    String mapSum = "";
                    for (Map.Entry<String, String> mapping : mapList) {
                        mapTSort = mapping.getKey() + "=" + mapping.getValue();
                        String element = mapTSort + "&";
                        mapSum += element;
                    }
                    // Drops the trailing "&". The map always holds four entries here, so the
                    // string is never empty at this point.
                    subStr = mapSum.substring(0, mapSum.length() - 1);
                    String mAll = subStr + privateKey;
                    mSign32 = MyMD5.md5(mAll);
                    RequestParams params = new RequestParams();
                    params.addHeader("sign",mSign32);
                    params.addHeader("ts", diffTime);
                    params.addHeader("uid", "110");
                    HttpUtils mUtils = new HttpUtils();
                    // Both timeouts are 5 s and retries are 0, so a failed lock request is
                    // reported once and never re-sent on its own.
                    mUtils.configTimeout(5000);//设置连接超时时间
                    mUtils.configSoTimeout(5000);//设置等待数据超时时间
                    mUtils.configCurrentHttpCacheExpiry(1000);//设置缓存时间
                    mUtils.configRequestRetryCount(0);//设置失败重连次数
                    mUtils.send(HttpRequest.HttpMethod.GET, lockURL, params,  new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException exception, String message) {
                            // The callback can arrive after the fragment has been detached, when
                            // getActivity() is null and no toast or navigation is possible.
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (getActivity() == null) {
                                return;
                            }
                            // A body containing "0037" is treated as the success case; anything
                            // else falls through to the error handling.
                            if (!responseInfo.result.equals(null) && responseInfo.result.contains("0037")) {
                                try {
                                    JSONObject mObject = new JSONObject(responseInfo.result);
                                    mMessage = mObject.optString("Message");
                                    Toast.makeText(getActivity(),"下发开锁指令成功！",Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Handles a body that arrives as a quoted JSON string with
                                    // escaped quotes. Example: "{\"Message\":\"x\"}" loses its
                                    // backslashes, then its first and last characters, leaving
                                    // {"Message":"x"}.
                                    if (responseInfo.result.contains("\\")) {
                                        mResult = responseInfo.result.replace("\\", "");
                                        endResult = mResult.substring(1, mResult.length() - 1);//截取掉下标为0的元素， 剪掉第1个字符和最后1个字符，
                                        JSONObject eObject = new JSONObject(endResult);
                                        mMessage = eObject.optString("Message");
                                        Toast.makeText(getActivity(), mMessage + "请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
                                    } else if(responseInfo.result.contains("BalanceF")){
                                        CommonUtil.gotoActivity(getActivity(),AliPayRechargeCustomActivity.class,false);
                                    }else if(responseInfo.result.contains("DepositF")){
                                        CommonUtil.gotoActivity(getActivity(),RechargePaymentActivity.class,false);
                                    }else  {
                                        // Plain JSON error body; its Message is shown as is. Parse
                                        // errors here and above are only printed, and the user
                                        // sees nothing.
                                        JSONObject eObject = new JSONObject(responseInfo.result);
                                        mMessage = eObject.optString("Message");
                                        Toast.makeText(getActivity(), mMessage, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                else {
                    Toast.makeText(getActivity(), "扫码错误，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Help and vehicle-usage open without a login check; station, city and scan require a
        // non-empty stored phone number.
        switch (v.getId()) {
            case R.id.image_help_about_app:
                CommonUtil.gotoActivity(getActivity(),AboutScanActivity.class,false);
                break;
            case R.id.img_use_bike:
                CommonUtil.gotoActivity(getActivity(), UsingBikeActivity.class, false);
                break;
            case R.id.img_station:
                if (isLogin.equals("")) {
                    Toast.makeText(getActivity(), "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
                    CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
                } else {
                    Intent twoScanIn = new Intent(getActivity(), NearByActivity.class);
                    // The only difference from a plain launch of NearByActivity is this extra,
                    // changeCity set to "twoScan".
                    twoScanIn.putExtra("changeCity","twoScan");
                    startActivity(twoScanIn);
                }
                break;
            case R.id.img_city:
                if (isLogin.equals("")) {
                    Toast.makeText(getActivity(), "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
                    CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
                } else {
                    CommonUtil.gotoActivity(getActivity(), OrderBikeActivity.class, false);
                }
                break;
            case R.id.image_twocode_scan:
                if (isLogin.equals("")) {
                    Toast.makeText(getActivity(), "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
                    CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
                } else {
                    // Ignores repeat taps until the pending user-data request finishes and resets
                    // the flag.
                    if(chickFlag ==0){
                        chickFlag =1;//设为1 按钮不可点击
                        limitsOfScan();
                    }
                }
                break;
        }
    }

    /**
     * Sends a signed GET for the user's account data and decides from Balance and Deposit whether
     * to open the scanner, the deposit payment screen or the balance recharge screen.
     */
    private void limitsOfScan() {
        userDataURL = HttpURL.URL_USERDATA + "?userid=" + userTel;//用户个人信息一包括押金等
        time = System.currentTimeMillis() / 1000;//当前时间戳（秒）
        differentTime = String.valueOf(time);
        map = new HashMap<String, String>();//创建map集合
        map.put("userid", userTel);//保存userid值
        map.put("ts", differentTime);
        map.put("uid", "110");
        // Same signing scheme as the lock request, with three keys. Example:
        // "ts=T&uid=110&userid=U" followed by the key, then hashed.
        mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());
            }
        });
        String mapAll = "";
        for (Map.Entry<String, String> mapping : mapList) {
            mapSort = mapping.getKey() + "=" + mapping.getValue();
            String element = mapSort + "&";
            mapAll += element;
        }
        subString = mapAll.substring(0, mapAll.length() - 1);
        String all = subString + privateKey;
        sign32 = MyMD5.md5(all);
        RequestParams params = new RequestParams();
        params.addHeader("sign", sign32);
        params.addHeader("ts", differentTime);
        params.addHeader("uid", "110");
        // The constructor argument is an 8000 ms connection timeout; retry count is left at the
        // xUtils default.
        HttpUtils mUtils = new HttpUtils(8000);//(xUtils）设置链接超时8000毫秒
        mUtils.configCurrentHttpCacheExpiry(1000);//设置缓存时间
        mUtils.send(HttpRequest.HttpMethod.GET, userDataURL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // The flag is reset before the detached check, so the button works again even if
                // the fragment left in the meantime.
                chickFlag = 0;//设为0 按钮可点击
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                chickFlag = 0;//设为0 按钮可点击
                if (getActivity() == null) {
                    return;
                }
                // A body containing "Balance" is taken as account data; any other body goes to the
                // error branch.
                if (!responseInfo.result.equals(null) && responseInfo.result.contains("Balance")) {
                    try {
                        JSONObject mObject = new JSONObject(responseInfo.result);
                        balance = mObject.optInt("Balance");
                        mDeposit = mObject.optInt("Deposit");
                        // Example: Deposit 50 opens RechargePayment whatever the balance; Deposit
                        // 150 with Balance 10 shows the toast and opens the recharge screen;
                        // Deposit 150 with Balance 12 opens the scanner. optInt gives 0 for a
                        // missing key, which leads to the deposit screen.
                        if (mDeposit >= 100) {
                            if (balance <12) {
                                Toast.makeText(getActivity(), "您余额不足12元，请先充值！", Toast.LENGTH_SHORT).show();
                                CommonUtil.gotoActivity(getActivity(), AliPayRechargeCustomActivity.class, false);
                            } else {
                                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                // Request code 0 routes the scanned text back to onActivityResult.
                                startActivityForResult(intent, 0);
                            }
                        } else {
                            CommonUtil.gotoActivity(getActivity(), RechargePaymentActivity.class, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Same quote-and-backslash unwrapping as in the lock callback.
                        if (responseInfo.result.contains("\\")) {
                            mResult = responseInfo.result.replace("\\", "");
                            endResult = mResult.substring(1, mResult.length() - 1);//截取掉下标为0的元素， 剪掉第1个字符和最后1个字符，
                            JSONObject eObject = new JSONObject(endResult);
                            mMessage = eObject.optString("Message");
                            Toast.makeText(getActivity(), mMessage + "请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
                            Log.i("开锁提示信息：", "开锁提示信息：" + mMessage);
                        }
                        else {
                            // Any non-escaped error body only gets a generic retry toast; its
                            // content is not parsed.
                            Toast.makeText(getActivity(), "请失败请重试！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Encodes for a query value with UTF-8. Example: "AB 12" becomes "AB+12" and "a&b" becomes
     * "a%26b". Java platforms must support UTF-8, so the checked exception is rethrown as
     * unchecked.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    //选择开锁方式
    private void showChoosePicDialog() {
        // Offers two choices: index 0 opens the scanner with request code 0, and index 1 opens a
        // field for a typed device name that is sent without a scan.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择方式");
        String[] items = { "扫描二维码", "输入设备码"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // 扫描二维码
                    case 0:
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        startActivityForResult(intent, 0);
                        break;
                    // 输入设备码
                    case 1:
                        // Defaults to true, so the first manual request on a device uses /Onlock.
                        lockFlag = PreferenceUtil.getInstance(getActivity()).getLockFlag(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        LayoutInflater factory = getActivity().getLayoutInflater();
                        View view = factory.inflate(R.layout.choose_scan, null);
                        edNum = (EditText) view.findViewById(R.id.ed_input_number);
                        builder.setTitle("输入设备码");
                        builder.setView(view);
                        builder.setPositiveButton("开锁", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                mNum = edNum.getText().toString();//获取输入框中的车牌编号
                                // Empty input only shows a toast; no request is built.
                                if (!mNum.equals("")) {
                                    if (lockFlag) {
                                        lockOpenOrClose = "/Onlock";
                                    }
                                    if (!lockFlag) {
                                        lockOpenOrClose = "/Unlock";
                                    }
                                    // deviceno is empty in both the URL and the signed map.
                                    // devicename is encoded in the URL but raw in the map. Sorted,
                                    // this gives "devicename=N&deviceno=&ts=T&uid=110&userid=U".
                                    inputLockURL = HttpURL.URL_LOCK + lockOpenOrClose + "?userid=" + userTel + "&deviceno=" + "" + "&devicename=" + encodeQueryValue(mNum);
                                    mTime = System.currentTimeMillis() / 1000;
                                    diffTime = String.valueOf(mTime);
                                    map = new HashMap<String, String>();
                                    map.put("userid", userTel);
                                    map.put("deviceno", "");
                                    map.put("devicename", mNum);
                                    map.put("ts", diffTime);
                                    map.put("uid", "110");
                                    // Five entries here, so the trailing-"&" trim below always has
                                    // text to work on.
                                    mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
                                    //按照传入的比较器规则进行数据重新排列。
                                    Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
                                        @Override
                                        public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
                                            return mapping1.getKey().compareTo(mapping2.getKey());
                                        }
                                    });
                                    String mapSum = "";
                                    for (Map.Entry<String, String> mapping : mapList) {
                                        mapTSort = mapping.getKey() + "=" + mapping.getValue();
                                        String element = mapTSort + "&";
                                        mapSum += element;
                                    }
                                    subStr = mapSum.substring(0, mapSum.length() - 1);
                                    String mAll = subStr + privateKey;
                                    mSign32 = MyMD5.md5(mAll);
                                    RequestParams params = new RequestParams();
                                    params.addHeader("sign", mSign32);
                                    params.addHeader("ts", diffTime);
                                    params.addHeader("uid", "110");
                                    // 8 s connection timeout, with the cache expiry set as in the
                                    // other requests.
                                    HttpUtils mUtils = new HttpUtils(8000);//(xUtils）设置链接超时8秒
                                    mUtils.configCurrentHttpCacheExpiry(1000);//设置缓存时间
                                    mUtils.send(HttpRequest.HttpMethod.GET, inputLockURL, params, new RequestCallBack<String>() {
                                        @Override
                                        public void onFailure(HttpException exception, String message) {
                                            Toast.makeText(getActivity(), "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            if (!responseInfo.result.equals(null) && responseInfo.result.contains("0037")) {
                                                try {
                                                    JSONObject mObject = new JSONObject(responseInfo.result);
                                                    mMessage = mObject.optString("Message");
                                                    // A success message containing "开锁" stores false, so
                                                    // the next manual request goes to /Unlock; any other
                                                    // success message stores true, so it goes back to
                                                    // /Onlock.
                                                    if (mMessage.contains("开锁")) {
                                                        PreferenceUtil.getInstance(getActivity()).setLockFlag(false);
                                                    } else {
                                                        PreferenceUtil.getInstance(getActivity()).setLockFlag(true);
                                                    }
                                                    // DialogActivity receives the scanned code under
                                                    // "time", the typed number under "mPZ" and the
                                                    // server message under "lockFlag".
                                                    Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
                                                    dialogIntent.putExtra("time", scanResult);
                                                    dialogIntent.putExtra("mPZ", mNum);
                                                    System.out.println("输入牌照号的值" +scanResult);
                                                    dialogIntent.putExtra("lockFlag", mMessage);
                                                    startActivity(dialogIntent);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    if (responseInfo.result.contains("\\")) {
                                                        mResult = responseInfo.result.replace("\\", "");
                                                        endResult = mResult.substring(1, mResult.length() - 1);//截取掉下标为0的元素， 剪掉第1个字符和最后1个字符，
                                                        JSONObject eObject = new JSONObject(endResult);
                                                        mMessage = eObject.optString("Message");
                                                        Toast.makeText(getActivity(), mMessage + "请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        JSONObject eObject = new JSONObject(responseInfo.result);
                                                        mMessage = eObject.optString("Message");
                                                        // A message containing "重复开锁" also stores false, so
                                                        // the next manual request uses /Unlock. Every other
                                                        // plain error resets the flag to true.
                                                        if (mMessage.contains("重复开锁")) {
                                                            PreferenceUtil.getInstance(getActivity()).setLockFlag(false);
                                                        } else {
                                                            PreferenceUtil.getInstance(getActivity()).setLockFlag(true);
                                                        }
                                                        Toast.makeText(getActivity(), mMessage, Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(getActivity(), "输入的编码不能为空!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                            }
                        });
                        // The entry dialog is built fresh on each choice of index 1, and edNum is
                        // rebound to its new field, so the positive button reads the current
                        // input.
                        AlertDialog mDialog = builder.create();
                        mDialog.show();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }
}
