/*
 * Collects a user's full name and ID card number, checks the pair with one POST, and only when
 * that check passes submits them, signed, to a second endpoint. onCreate takes the phone number
 * from preferences, falls back to the number in the launching intent's extras, then wires the
 * views and a filter on the name field. The commit button trims both fields and calls
 * checkRealName. A JSON reply with code 10000 leads to commit, which builds a key-sorted string,
 * appends AppComm.Key, MD5-hashes it into the sign header and posts the same values as JSON. A
 * reply whose Message contains "成功" stores the ID number and name in preferences and opens
 * RechargePaymentActivity.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.az.newelblock.R;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证界面
 */
public class RealNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText edRealName, edCarId;
    private TextView btnCommit;
    private ImageView imgBack;
    private String edRealNameStr, edCarIdStr;
    /**
     * getData fills these from the launching extras; of the three, only telReStr is read
     * afterwards, as the fallback for userTel.
     */
    private String telReStr, pwdReStr,smsCodeStr;
    private String registerURL;
    /**
     * Kept across commit calls, but commit always puts the same five keys, so each call overwrites
     * the previous values and the map holds exactly those five entries.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private List<Map.Entry<String, String>> mapList = null;
    private String mapSort, subString, differentTime, sign32;
    /**
     * Seconds since the epoch; its string form is both signed and sent as the ts header, so both
     * must come from this one value.
     */
    private long time;
    private String mMessage,mResult,endResult;
    private String mCodeNum,userTel;
    String postJson;



    /**
     * 初始化一个Activity
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        // An empty result means no stored number, and only then is the number passed in by the
        // registration screen used.
        userTel = PreferenceUtil.getInstance(this).getUserTel("");
        mCodeNum=PreferenceUtil.getInstance(this).getString("edSmsCodeStr","");
        if (getIntent().getExtras() != null) {
            getData();//注册页传来的手机号
            if (userTel.equals("")) userTel = telReStr;
        }
        // initView must run before RealName, because RealName attaches its watcher to edRealName,
        // which initView looks up.
        initView();//初始化页面
        RealName();
    }


    //实名判断输入文字
    private void RealName() {
        edRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Replacing the text fires this watcher again; the loop ends once the filter
                // returns the text unchanged, so no further setText happens.
                String temp = edt.toString();
                String str = AppComm.stringFilter(temp);
                if (!temp.equals(str)) {
                    edRealName.setText(str);
                    // setText puts the cursor at the start, so it is moved back to the end of the
                    // filtered text.
                    edRealName .setSelection(str.length());
                }
            }
        });
    }

    private void getData() {
        Bundle b=getIntent().getExtras();
        telReStr=b.getString("edTelReStr");
        pwdReStr=b.getString("edPwdReStr");
        smsCodeStr=b.getString("edSmsCodeStr");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        edRealName = (EditText) this.findViewById(R.id.ed_name_real_name);
        edCarId = (EditText) this.findViewById(R.id.ed_carid_real_name);
        btnCommit = (TextView) this.findViewById(R.id.btn_commit_real_name);
        imgBack=(ImageView)this.findViewById(R.id.image_back_realname);
        btnCommit.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }

    /**
     * onclick
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back_realname:
                this.finish();
                break;
            case R.id.btn_commit_real_name:
                // Trimming here means surrounding spaces reach neither the check request nor the
                // signature built later in commit.
                edRealNameStr = edRealName.getText().toString().trim();
                edCarIdStr = edCarId.getText().toString().trim();
                checkRealName();
                break;
            default:
                break;
        }
    }

    private void checkRealName() {
        HttpUtils mUtils = null;
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", edRealNameStr);
        params.addBodyParameter("idCard", edCarIdStr);
        // A 10000 ms timeout with zero retries means a failed check is reported once through
        // onFailure and never repeated.
        mUtils = new HttpUtils(10000);
        mUtils.configCurrentHttpCacheExpiry(3000L);
        mUtils.configRequestRetryCount(0);
        mUtils.send(HttpRequest.HttpMethod.POST, HttpURL.URL_CHECKREALNAME, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(RealNameActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // Only replies containing the text "code" are parsed; any other reply is ignored
                // with no message to the user.
                if (!response.result.equals(null)&&response.result.contains("code")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        // optInt yields 0 when code is missing or not a number, so such a reply is
                        // treated as a mismatch.
                        if (jsonObject.optInt("code") == 10000) {
                            commit();
                        } else {
                            Toast.makeText(RealNameActivity.this, "您的姓名和身份证号不符合！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void commit() {
         // The same three values go out three ways: in this query string, in the signed string and
         // in the JSON body.
         registerURL = HttpURL.URL_REALNAME2 + "?username=" + userTel
                + "&fullname=" + edRealNameStr + "&cardnumber=" + edCarIdStr;
        String privateKey = AppComm.Key;
        time = System.currentTimeMillis() / 1000;    //获取系统时间
        differentTime = String.valueOf(time);
        map.put("ts", differentTime);
        map.put("uid", "110");
        map.put("username", userTel);
        map.put("fullname", edRealNameStr);
        map.put("cardnumber", edCarIdStr);
        // The entries are sorted by key so the signed string does not depend on HashMap iteration
        // order.
        mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        /*调用Collections的sort()方法，对list进行排序*/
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
        // The map always has five entries here, so mapAll is never empty and the substring bounds
        // hold.
        subString = mapAll.substring(0, mapAll.length() - 1);
        String all = subString + privateKey;
        sign32 = MyMD5.md5(all);    //32位MD5签名

        // The empty check runs only after signing, so the signature is computed even for input
        // that is then rejected and never sent.
        if (!edRealNameStr.equals("") && !edCarIdStr.equals("")) {
            // Only IDs shorter than 18 characters are rejected here; any longer value is sent as
            // is.
            if (edCarIdStr.length()<18){
                Toast.makeText(this,"输入的身份证号不符合！",Toast.LENGTH_SHORT).show();
            }else {
                //使用JSOBbject拼接
                RequestParams params = new RequestParams();
                // ts and uid headers must carry exactly the values that went into sign32, or the
                // signature will not match them.
                params.addHeader("sign", sign32);
                params.addHeader("ts", differentTime);
                params.addHeader("uid", "110");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("username",userTel);
                    obj.put("fullname",edRealNameStr);
                    obj.put("cardnumber",edCarIdStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // UTF-8 is named so the name's non-ASCII characters are encoded the same way
                    // the JSON text holds them.
                    params.setBodyEntity(new StringEntity(obj.toString(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.setContentType("application/json");
                //使用JSONObject 拼接进行Json传输
                HttpUtils mUtils = new HttpUtils();
                mUtils.send(HttpRequest.HttpMethod.POST, registerURL, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(RealNameActivity.this, "请求失败！请检查网络是否正常！", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        if (!response.result.equals(null)) {
                            try {
                                JSONObject eObject=new JSONObject(response.result);
                                mMessage=eObject.optString("Message");
                                // Success is judged by "成功" in Message; a missing Message gives ""
                                // and falls to the else branch.
                                if (mMessage.contains("成功")){
                                    Toast.makeText(RealNameActivity.this,mMessage,Toast.LENGTH_SHORT).show();
                                    //设置身份证号的值
                                    PreferenceUtil.getInstance(RealNameActivity.this).setUserCARID(edCarIdStr);
                                    //设置姓名
                                    PreferenceUtil.getInstance(getApplicationContext()).setString("mFullName",edRealNameStr) ;
                                    CommonUtil.gotoActivity(RealNameActivity.this,RechargePaymentActivity.class,true);
                                }else {
                                    try {
                                        // When the reply contains backslashes, they are removed
                                        // and the first and last characters dropped before parsing
                                        // it again for Message.
                                        if (response.result.contains("\\")){
                                            mResult=response.result.replace("\\","");
                                            endResult=mResult.substring(1,mResult.length()-1);
                                            JSONObject eMObject=new JSONObject(endResult);
                                            mMessage=eMObject.optString("Message");
                                            // The hint about the phone's time is added because ts
                                            // comes from the device clock.
                                            Toast.makeText(RealNameActivity.this,mMessage+"请检查手机是否为当前时间并重试！",Toast.LENGTH_SHORT).show();
                                        }else {
                                            JSONObject eMObject=new JSONObject(response.result);
                                            mMessage=eMObject.optString("Message");
                                            Toast.makeText(RealNameActivity.this,mMessage,Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } else {
            Toast.makeText(this, "姓名和证号不能为空", Toast.LENGTH_SHORT).show();
        }
    }

}
