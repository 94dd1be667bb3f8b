/*
 * Signs a user in by phone number and SMS code. The get-code button posts a signed request for a
 * code, and the commit button verifies the number and code. On success the activity fetches the
 * user's profile to choose the next screen, and uploads the push registration ID. Every request is
 * signed the same way: sort the key/value pairs by key, join them as key=value with '&', append
 * privateKey, take the MD5 of that text, and send the hash in a sign header alongside ts and uid.
 * Receivers and the EventBus subscription added in onCreate are released in onDestroy, and request
 * state lives in shared fields that each call overwrites.
 */
package com.az.newelblock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.az.newelblock.R;
import com.az.newelblock.jpush.ExampleUtil;
import com.az.newelblock.receiver.NetReceiver;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.NetEvent;
import com.az.newelblock.utils.NetUtils;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.SendValidateButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles the three clickable views bound in initView, dispatching on view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private SendValidateButton btnCode;
    private EditText edTelRe;
    private EditText edPwdRe;
    private EditText edRePwdRe;
    private EditText edSmsCode;
    private TextView btnReCommit;
    private String edTelReStr;
    private String edPwdReStr;
    private String edRePwdReStr;
    private String edSmsCodeStr;
    /**
     * map holds the signed pairs for getRealNameData and getCode, mapNext those for register, and
     * mapList is rebuilt from one of them on every call. Each signature is finished synchronously
     * before its request is sent.
     */
    private Map<String, String> map = null;
    private Map<String, String> mapNext = null;
    private List<Map.Entry<String, String>> mapList = null;
    /**
     * time and differentTime are whole seconds since the epoch, shared by getRealNameData and
     * getCode; register keeps its own pair in timeNext and dNextTime.
     */
    private long time;
    private long timeNext;
    private String differentTime;
    private String dNextTime;
    private String sign32;
    /**
     * Appended to the joined pairs just before hashing; it is never sent as a header or parameter
     * itself.
     */
    private String privateKey = AppComm.Key;
    private String codeURL;
    private String mMessage;
    private String telStr;
    private String mapSort;
    private String subString;
    private String subNextString;
    private String mResult;
    private String endResult;
    private LinearLayout linAgree;
    private String checkCodeURL;
    private String myJPushID;
    /**
     * Target of the form POST that register's success callback sends with the push registration
     * ID.
     */
    private String jPushURL = HttpURL.URL_JPUSH_LOGIN;
    private String userDataURL;
    /**
     * Filled from the profile JSON; optDouble yields NaN when a key is absent, and that NaN is
     * then stored as text.
     */
    double balance;
    double integral;
    double deposit;
    private String userTel;
    private String mRealName;
    private String realname;
    private RelativeLayout no_network;
    private NetReceiver mReceiver;
    private String getout;
    /**
     * Static flag set true in onResume and false in onPause.
     */
    public static boolean isForeground = false;
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * The only action MessageReceiver accepts; KEY_MESSAGE and KEY_EXTRAS are the extra names it
     * reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        // Cached values are read from preferences before any request runs; each falls back to an
        // empty string.
        userTel = PreferenceUtil.getInstance(getApplicationContext()).getUserTel("");
        mRealName = PreferenceUtil.getInstance(getApplicationContext()).getString("mFullName", "");
        // The push SDK is initialised here, before onClick asks it for a registration ID.
        JPushInterface.init(getApplicationContext());
        // Each of these three registrations is undone in onDestroy; unregistering a receiver that
        // was never registered would throw.
        initReceive();
        EventBus.getDefault().register(this);
        registerMessageReceiver();
        initView();
    }

    /**
     * 获取个人身份信息
     */
    private void getRealNameData() {
        // Reads the number again from preferences, because register stores the verified number
        // just before calling this method.
        userTel = PreferenceUtil.getInstance(getApplicationContext()).getUserTel("");
        // userid must be the same in the query string and in the signed map, or the signature will
        // not match the request.
        userDataURL = HttpURL.URL_USERDATA+"?userid="+userTel;
        // Integer division drops milliseconds, e.g. 1234567 ms becomes 1234 s.
        time=System.currentTimeMillis()/1000L;
        differentTime=String.valueOf(time);

        map=new HashMap<String, String>();
        map.put("userid",userTel);
        map.put("ts", differentTime);
        map.put("uid", "110");

        mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        // String.compareTo orders keys by character code, so the pairs come out as ts, uid,
        // userid.
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> mapping1,
                               Map.Entry<String, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());
            }
        });

        // With ts=1000 and userid=T, the joined text is ts=1000&uid=110&userid=T& before trimming.
        String mapAll="";
        for(Map.Entry<String, String> mapping:mapList){
            mapSort=mapping.getKey() + "="+mapping.getValue();
            String element=mapSort+"&";
            mapAll=mapAll+element;
        }
        // Drops the trailing '&'. The map always holds three entries, so mapAll is never empty
        // here.
        subString=mapAll.substring(0, mapAll.length()-1);
        String all=subString+privateKey;
        // The MD5 of the sorted pairs plus the key is sent as the sign header, together with the
        // same ts and uid values.
        sign32 = MyMD5.md5(all);
        RequestParams params = new RequestParams();
        params.addHeader("sign",sign32);
        params.addHeader("ts",differentTime);
        params.addHeader("uid","110");

        // Uses a 3000 ms connection timeout and caches GET results for only 1000 ms, so a repeated
        // profile fetch returns fresh data.
        HttpUtils mUtils=new HttpUtils(3000);
        mUtils.configCurrentHttpCacheExpiry(1000);
        mUtils.send(HttpRequest.HttpMethod.GET, userDataURL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(LoginActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply mentioning Balance is treated as a profile; any other reply is parsed as
                // an error carrying a Message field.
                if (!responseInfo.result.equals(null)&&responseInfo.result.contains("Balance")) {
                    try {
                        JSONObject mObject = new JSONObject(responseInfo.result);
                        balance = mObject.optDouble("Balance");
                        integral = mObject.optDouble("Integral");
                        deposit = mObject.optDouble("Deposit");
                        PreferenceUtil.getInstance(getApplicationContext()).setString("mBalanceMoney",balance+"");
                        PreferenceUtil.getInstance(getApplicationContext()).setString("mDepositMoney",deposit+"");
                        String mCardNumber = mObject.optString("CardNumber");
                        String mFullName=mObject.optString("FullName");
                        // A card number that is empty or the text null counts as not yet verified,
                        // so the user goes to RealNameActivity instead of NearByActivity.
                        if (!mCardNumber.equals("")&&mCardNumber!=null&&!mCardNumber.equals("null")){
                            PreferenceUtil.getInstance(getApplicationContext()).setString("mFullName", mFullName);
                            PreferenceUtil.getInstance(getApplicationContext()).setUserCARID(mCardNumber);
                            CommonUtil.gotoActivity(LoginActivity.this, NearByActivity.class, true);
                        }else {
                            CommonUtil.gotoActivity(LoginActivity.this, RealNameActivity.class, true);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        // Handles a reply that arrives as an escaped JSON string:
                        // "{\"Message\":\"x\"}" loses its backslashes and then its outer quotes,
                        // leaving {"Message":"x"} to parse.
                        if (responseInfo.result.contains("\\")) {
                            mResult = responseInfo.result.replace("\\", "");
                            endResult = mResult.substring(1, mResult.length() - 1);
                            JSONObject eObject = new JSONObject(endResult);
                            mMessage = eObject.optString("Message");
                            // The extra hint points at the device clock, since the signed ts comes
                            // from System.currentTimeMillis.
                            Toast.makeText(LoginActivity.this, mMessage + "请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject iObject = new JSONObject(responseInfo.result);
                            mMessage = iObject.optString("Message");
                            Toast.makeText(LoginActivity.this, mMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Binds the form views and makes this activity the click listener for the agreement row,
     * commit button and code button.
     */
    private void initView() {
        edTelRe = (EditText) findViewById(R.id.ed_tel_register);
        edPwdRe = (EditText) findViewById(R.id.ed_pwd_register);
        edRePwdRe = (EditText) findViewById(R.id.ed_re_pwd_register);
        edSmsCode = (EditText) findViewById(R.id.ed_smscode_register);
        btnReCommit = (TextView) findViewById(R.id.btn_commit_register);
        btnCode = (SendValidateButton) findViewById(R.id.getcode_btn_register);
        linAgree = (LinearLayout) findViewById(R.id.lin_agree_data);
        linAgree.setOnClickListener(this);
        btnReCommit.setOnClickListener(this);
        btnCode.setOnClickListener(this);
    }
    /**
     * Listens for system connectivity changes for as long as the activity lives.
     */
    private void initReceive() {
        mReceiver = new NetReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
    }

    /**
     * EventBus delivers each posted NetEvent to this method on the main thread, because the
     * activity registered itself in onCreate.
     */
    public void onEventMainThread(NetEvent event) {
        setNetState(event.isNet());
    }

    /**
     * Does nothing while no_network is null. Otherwise it shows the banner when offline and hides
     * it when online, and a tap opens network settings.
     */
    public void setNetState(boolean netState) {
        if (no_network != null) {
            no_network.setVisibility(netState ? View.GONE : View.VISIBLE);
            no_network.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetUtils.startToSettings(LoginActivity.this);
                }
            });
        }
    }
    private void getData() {
        // Falls back to a fixed label when the launching intent carries no getout extra.
        getout = getIntent().getStringExtra("getout");
        if (getout == null) {
            getout = "其他界面返回";
        }
    }
    /**
     * Time of the last back press in ms; starting at 0 makes the first press always show the hint.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int kCode, KeyEvent kEvent) {
        if (kCode == KeyEvent.KEYCODE_BACK) {
            // Double-press exit. A press at 10000 ms shows the hint; a second press at 11500 ms
            // (1500 ≤ 2000) exits; a second press at 12500 ms shows the hint again and resets the
            // timer.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Finishes every non-null activity in activityList before the process ends.
                for (int i = 0; i < activityList.size(); i++) {
                    if (null != activityList.get(i)) {
                        activityList.get(i).finish();
                    }
                }
                System.exit(0);
            }
            // Returns true so the system does not also handle the back press.
            return true;
        }
        return super.onKeyDown(kCode, kEvent);
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority puts this dynamic receiver early among receivers for the same ordered
        // broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any intent whose action is not MESSAGE_RECEIVED_ACTION.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        isForeground = true;
        // Lifecycle hooks for the push SDK, paired between onResume and onPause.
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        JPushInterface.onPause(this);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the two receivers and the EventBus subscription added in onCreate.
        unregisterReceiver(mMessageReceiver);
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getcode_btn_register:
                // The trimmed number must fully match AppComm.MobileRegex (matches, not find)
                // before a code is requested; telStr keeps it for getCode.
                telStr = edTelRe.getText().toString().trim();
                Pattern p = Pattern.compile(AppComm.MobileRegex);
                Matcher myNum = p.matcher(telStr);
                if (myNum.matches()) {
                    getCode();
                } else {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号码后再尝试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lin_agree_data:
                CommonUtil.gotoActivity(LoginActivity.this, AgreementActivity.class, false);
                break;
            case R.id.btn_commit_register:
                // The registration ID is read before register, because register's success callback
                // uploads it.
                myJPushID = JPushInterface.getRegistrationID(getApplicationContext());
                register();
                break;
            default:
                break;
        }
    }
    /**
     * 验证成功点击进行注册
     */
    private void register() {
        edTelReStr = edTelRe.getText().toString().trim();
        edSmsCodeStr = edSmsCode.getText().toString().trim();
        edPwdReStr = edSmsCodeStr;
        edRePwdReStr = edSmsCodeStr;
        // The query string carries the same values as mapNext; the server checks the signature
        // against them.
        checkCodeURL = HttpURL.URL_REGISTER+"?mobiletel=" + edTelReStr + "&verifycode=" + edSmsCodeStr + "&smstype=" + AppComm.Type1+"&ischangemobile=0";
        timeNext=System.currentTimeMillis()/1000L;
        dNextTime=String.valueOf(timeNext);

        // The keys sort as ischangemobile, mobiletel, smstype, ts, uid, verifycode before joining.
        mapNext=new HashMap<String, String>();
        mapNext.put("ischangemobile", "0");
        mapNext.put("mobiletel", edTelReStr);
        mapNext.put("ts", dNextTime);
        mapNext.put("uid", "110");
        mapNext.put("verifycode", edSmsCodeStr);
        mapNext.put("smstype", AppComm.Type1);

        mapList = new ArrayList<Map.Entry<String, String>>(mapNext.entrySet());
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> mapping1,
                               Map.Entry<String, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());
            }
        });

        String mapAll="";
        for(Map.Entry<String, String> mapping:mapList){
            mapSort=mapping.getKey() + "="+mapping.getValue();
            String element=mapSort+"&";
            mapAll=mapAll+element;
        }
        // mapNext always has six entries, so trimming the last '&' is always valid.
        subNextString=mapAll.substring(0, mapAll.length()-1);
        String allNext=subNextString+privateKey;
        sign32 = MyMD5.md5(allNext);
        // The signature is built first, but nothing is sent unless both the number and the code
        // are non-empty.
        if (!edTelReStr.equals("") && !edSmsCodeStr.equals("")) {
            RequestParams params = new RequestParams();
            params.addHeader("sign",sign32);
            params.addHeader("ts",dNextTime);
            params.addHeader("uid","110");
            HttpUtils mUtils = new HttpUtils();
            mUtils.send(HttpRequest.HttpMethod.GET, checkCodeURL, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    Toast.makeText(LoginActivity.this, "请求失败！请检查网络是否正常！", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The reply counts as success only if its text contains the success marker;
                    // otherwise the Message field is shown.
                    if (!responseInfo.result.equals(null)&&responseInfo.result.contains("成功")) {
                        try {
                            JSONObject mObject = new JSONObject(responseInfo.result);
                            System.out.println(mObject);
                            // The number must be saved before getRealNameData, which reads userTel
                            // back from preferences to build its URL and signature.
                            PreferenceUtil.getInstance(LoginActivity.this).setUserTel(edTelReStr);
                            PreferenceUtil.getInstance(LoginActivity.this).setString("edSmsCodeStr", edSmsCodeStr);
                            // Starts the profile fetch, whose callback decides the next screen;
                            // the push upload below runs in parallel with it.
                            getRealNameData();
                            telStr = edTelRe.getText().toString().trim();
                            RequestParams params = new RequestParams();
                            // Sent form-encoded with no signature headers, unlike the other
                            // requests.
                            params.addBodyParameter("JpushId", myJPushID);
                            params.addBodyParameter("UserId",telStr);
                            params.setContentType("application/x-www-form-urlencoded");
                            HttpUtils mUtils = new HttpUtils();
                            mUtils.send(HttpRequest.HttpMethod.POST, jPushURL, params, new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException e, String s) {
                                    Toast.makeText(LoginActivity.this, "上传失败无法获得推送！", Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    System.out.println(responseInfo.result + "222222223333333");
                                }
                            });
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        try {
                            // Same escaped-string unwrapping as in getRealNameData: strip the
                            // backslashes, then drop the first and last characters.
                            if (responseInfo.result.contains("\\")){
                                mResult = responseInfo.result.replace("\\", "");
                                endResult = mResult.substring(1,mResult.length() - 1);
                                JSONObject eObject = new JSONObject(endResult);
                                mMessage = eObject.optString("Message");
                                Toast.makeText(LoginActivity.this, mMessage + "请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
                            }else {
                                JSONObject myObject = new JSONObject(responseInfo.result);
                                mMessage = myObject.optString("Message");
                                Toast.makeText(LoginActivity.this, mMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(LoginActivity.this, "手机号和验证码都不能为空", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 获取验证码
     */
    private void getCode() {
        // getCode reuses the time, differentTime and map fields that getRealNameData also writes.
        time= System.currentTimeMillis()/1000L;
        differentTime=String.valueOf(time);
        codeURL = HttpURL.URL_GETCODE+"?smssenduser=" + telStr + "&smstype=" + AppComm.Type1;
        map=new HashMap<String, String>();
        map.put("smssenduser", telStr);
        map.put("ts", differentTime);
        map.put("uid", "110");
        map.put("smstype", AppComm.Type1);

        mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        // The keys sort as smssenduser, smstype, ts, uid, because 's' comes before 't' at the
        // third character.
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> mapping1,
                               Map.Entry<String, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());
            }
        });

        String mapAll="";
        for(Map.Entry<String, String> mapping:mapList){
            mapSort=mapping.getKey() + "="+mapping.getValue();
            String element=mapSort+"&";
            mapAll=mapAll+element;
        }
        subString=mapAll.substring(0, mapAll.length()-1);
        String all=subString+privateKey;
        sign32 = MyMD5.md5(all);
        // telStr has already passed the regex in onClick; this check still stops an empty value.
        if (!telStr.equals("")) {
            RequestParams params = new RequestParams();
            params.addHeader("sign",sign32);
            params.addHeader("ts",differentTime);
            params.addHeader("uid","110");
            // The same two values go both in the query string and in a UTF-8 JSON body. A
            // JSONException or encoding error is only printed, so the request is still sent.
            JSONObject obj=new JSONObject();
            try {
                obj.put("smssenduser",telStr);
                obj.put("smstype", AppComm.Type1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                params.setBodyEntity(new StringEntity(obj.toString(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.setContentType("application/json");

            HttpUtils mUtils = new HttpUtils();
            // POST with a JSON content type; the signature headers cover smssenduser, smstype, ts
            // and uid.
            mUtils.send(HttpRequest.HttpMethod.POST, codeURL, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    Toast.makeText(LoginActivity.this, "请求失败！请检查网络是否正常！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (!responseInfo.result.equals(null)&&responseInfo.result.contains("成功")) {
                        try {
                            JSONObject mObject = new JSONObject(responseInfo.result);
                            mMessage = mObject.optString("Message");
                            // startTickWork runs only when the reply contains the success marker;
                            // on failure a toast shows the server's Message.
                            btnCode.startTickWork();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        try {
                            // Unwraps an escaped JSON string reply the same way as the other
                            // callbacks before reading Message.
                            if (responseInfo.result.contains("\\")){
                                mResult = responseInfo.result.replace("\\", "");
                                endResult = mResult.substring(1,mResult.length() - 1);
                                JSONObject eObject = new JSONObject(endResult);
                                mMessage = eObject.optString("Message");
                                Toast.makeText(LoginActivity.this, mMessage+"请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
                            }else {
                                JSONObject  mTipObject = new JSONObject(responseInfo.result);
                                mMessage = mTipObject.optString("Message");
                                Toast.makeText(LoginActivity.this, mMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }else {
            Toast.makeText(LoginActivity.this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
        }
    }

}
