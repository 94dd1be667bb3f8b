/*
 * Registers a phone number in two steps: requests an SMS code, then verifies it and passes the
 * data on to RealNameActivity. getCode runs only after the number fully matches
 * AppComm.MobileRegex; it signs smssenduser, smstype, ts and uid and posts them as JSON, and on a
 * reply containing "成功" starts the code button's tick work. register trims all four fields, signs
 * mobiletel, smstype, ts, uid and verifycode, and after the empty and password checks sends a GET
 * carrying the values in the query string. A reply containing "成功" opens RealNameActivity with the
 * phone, the code and an MD5 of the password. Both requests share one signing scheme: key-sorted
 * pairs joined with '&', then AppComm.Key appended and MD5-hashed. They also reuse fields such as
 * mapList, sign32 and mMessage, so each call overwrites what the last one left.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.SendValidateButton;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private EditText edTelRe,edPwdRe,edRePwdRe,edSmsCode;
    private TextView btnReCommit;
    private SendValidateButton btnCode;
    private String edTelReStr,edPwdReStr,edRePwdReStr,edSmsCodeStr;
    private String telStr,codeURL,differentTime,sign32,subString,endResult,mMessage,mResult;
    /**
     * Both maps are rebuilt with new HashMap in each call, so no entry from an earlier request
     * ever carries over.
     */
    private Map<String, String> map = null;
    private Map<String, String> mapNext= null;
    private List<Map.Entry<String, String>> mapList = null;
    /**
     * privateKey is copied from AppComm.Key when the activity is constructed and is appended to
     * every signed string.
     */
    private String privateKey = AppComm.Key,mapSort,checkCodeURL,dNextTime;
    /**
     * Seconds since the epoch, one for each request; each is turned into the ts header and signed
     * value.
     */
    private  long time,timeNext;
    private String subNextString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        edTelRe=(EditText)this.findViewById(R.id.ed_tel_register);
        edPwdRe=(EditText)this.findViewById(R.id.ed_pwd_register);
        edRePwdRe=(EditText)this.findViewById(R.id.ed_re_pwd_register);
        edSmsCode=(EditText)this.findViewById(R.id.ed_smscode_register);
        btnReCommit=(TextView) this.findViewById(R.id.btn_commit_register);
        btnCode=(SendValidateButton)this.findViewById(R.id.getcode_btn_register);
        btnReCommit.setOnClickListener(this);
        btnCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.getcode_btn_register:
                telStr=edTelRe.getText().toString().trim();
                // matches() needs the whole trimmed text to fit the pattern, not just a part of
                // it.
                Pattern p=Pattern.compile(AppComm.MobileRegex);  //正则表达式
                Matcher myNum=p.matcher(telStr);
                if (myNum.matches()){
                    getCode();
                }else {
                    Toast.makeText(this,"请输入正确的手机号码后再尝试！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_commit_register:
                // register does not apply the phone pattern; it checks only that the number is
                // non-empty.
                register();
                break;
        }
    }

    private void register() {
        edTelReStr = edTelRe.getText().toString().trim();
        edPwdReStr = edPwdRe.getText().toString().trim();
        edRePwdReStr = edRePwdRe.getText().toString().trim();
        edSmsCodeStr = edSmsCode.getText().toString().trim();

        // The values signed below must match this query string, since the GET carries them only
        // here.
        checkCodeURL=HttpURL.URL_CHECKCODE+"?mobiletel="+edTelReStr+"&verifycode="+edSmsCodeStr+"&smstype="+AppComm.Type1;
        timeNext=System.currentTimeMillis()/1000;//系统时间
        dNextTime=String.valueOf(timeNext);
        mapNext=new HashMap<String,String>();
        mapNext.put("mobiletel",edTelReStr);//将值放入到我们的map结构当中，通过（赋值）
        mapNext.put("ts",dNextTime);
        mapNext.put("uid","110");
        mapNext.put("verifycode",edSmsCodeStr);
        mapNext.put("smstype",AppComm.Type1);
        // Sorted by key, the signed string becomes
        // "mobiletel=P&smstype=S&ts=T&uid=110&verifycode=C" once the trailing '&' is cut.
        mapList = new ArrayList<Map.Entry<String, String>>(mapNext.entrySet());
        /*调用Collections的sort()方法，对list进行排序*/
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());//进行返回排序
            }
        });
        String mapAll=  "";
        for (Map.Entry<String,String> mapping:mapList){
            mapSort =   mapping.getKey()+"="+mapping.getValue();
            String element=mapSort+"&";
            mapAll+=element;
        }
        // mapNext always holds five entries, so mapAll is non-empty and removing its last
        // character is within bounds.
        subNextString=mapAll.substring(0,mapAll.length()-1);//截取最后一位元素
        String allNext=subNextString+ privateKey;
        sign32= MyMD5.md5(allNext);

        // All four fields must be non-empty before the passwords are compared; signing has already
        // happened either way.
        if (edTelReStr.equals("")||edSmsCodeStr.equals("")||edPwdReStr.equals("")||edRePwdReStr.equals("")){
            Toast.makeText(this,"四项内容都不能为空",Toast.LENGTH_SHORT).show();
        }else if (!edPwdReStr.equals(edRePwdReStr)){
            Toast.makeText(this,"输入的两次密码不一致",Toast.LENGTH_SHORT).show();
        }else {
            RequestParams params = new RequestParams();
            // The sign, ts and uid headers must match the values hashed above, so dNextTime is
            // reused rather than read again.
            params.addHeader("sign", sign32);//添加头部信息
            params.addHeader("ts", dNextTime);
            params.addHeader("uid", "110");
            HttpUtils mUtils = new HttpUtils();
            mUtils.send(HttpRequest.HttpMethod.GET, checkCodeURL, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(RegisterActivity.this, "请求失败！请检查网络是否正常！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    // Success is judged by "成功" anywhere in the raw reply text, not by a parsed
                    // field.
                    if (!response.result.equals(null)&&response.result.contains("成功")) {
                        try {
                            JSONObject mObject=new JSONObject(response.result);
                            System.out.println(mObject);
                            Bundle mBundle=new Bundle();
                            mBundle.putString("edTelReStr",edTelReStr);
                            mBundle.putString("edSmsCodeStr",edSmsCodeStr);
                            // Only an MD5 hash of the password is passed on; the plain password
                            // stays in this screen.
                            mBundle.putString("edPwdReStr", MyMD5.md5(edPwdReStr));
                            CommonUtil.gotoActivityWithData(RegisterActivity.this,RealNameActivity.class,mBundle,false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // A reply such as "{\"Message\":\"x\"}" wrapped in quotes loses its
                            // backslashes, then its first and last quote, leaving {"Message":"x"}
                            // to parse.
                            if (response.result.contains("\\")) {
                                mResult=response.result.replace("\\","");
                                endResult=mResult.substring(1,mResult.length()-1);
                                JSONObject eObject=new JSONObject(endResult);
                                mMessage=eObject.optString("Message");
                                Toast.makeText(RegisterActivity.this,mMessage+"请检查手机是否为当前时间并重试！",Toast.LENGTH_SHORT).show();
                            } else {
                                // A reply without backslashes and without "成功" is not parsed; the
                                // user only sees a generic retry toast.
                                Toast.makeText(RegisterActivity.this,"请重试！",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void getCode() {
        time=System.currentTimeMillis()/1000;//系统时间
        differentTime=String.valueOf(time);
        // The same two values go both in this query string and in the JSON body below.
        codeURL=HttpURL.URL_GETCODE+"?smssenduser="+telStr+"&smstype="+AppComm.Type1;
        map=new HashMap<String,String>();
        //将值放入到我们的map结构当中，通过（赋值）
        map.put("smssenduser",telStr);
        map.put("ts",differentTime);
        map.put("uid","110");
        map.put("smstype",AppComm.Type1);

        // Sorted, the signed string becomes "smssenduser=P&smstype=S&ts=T&uid=110" after the
        // trailing '&' is removed.
        mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        /*调用Collections的sort()方法，对list进行排序*/
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());//进行返回排序
            }
        });

        String mapAll=  "";
        for (Map.Entry<String,String> mapping:mapList){
            mapSort =   mapping.getKey()+"="+mapping.getValue();
            String element=mapSort+"&";
            mapAll+=element;
        }
        subString=mapAll.substring(0,mapAll.length()-1);//截取最后一位元素
        String all=subString+ privateKey;
        sign32= MyMD5.md5(all);

        // The empty check comes after signing; onClick has already required a regex match before
        // calling getCode.
        if (!telStr.equals("")){
            //使用JSOBbject拼接
            RequestParams params = new RequestParams();
            params.addHeader("sign", sign32);
            params.addHeader("ts", differentTime);
            params.addHeader("uid", "110");
            JSONObject obj = new JSONObject();
            try {
                obj.put("smssenduser", telStr);
                obj.put("smstype", AppComm.Type1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // UTF-8 is named so the body bytes match the JSON text that is sent.
                params.setBodyEntity(new StringEntity(obj.toString(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.setContentType("application/json");
            //使用JSONObject 拼接进行Json传输
            HttpUtils mUtils = new HttpUtils();
            mUtils.send(HttpRequest.HttpMethod.POST, codeURL, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(RegisterActivity.this, "请求失败！请检查网络是否正常！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    if (!response.result.equals(null)&&response.result.contains("成功")) {
                        try {
                            JSONObject mObject=new JSONObject(response.result);
                            mMessage=mObject.optString("Message");
                            // startTickWork is called only after a reply containing "成功", so a
                            // failed send leaves the button as it was.
                            btnCode.startTickWork();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (response.result.contains("\\")) {
                                mResult=response.result.replace("\\","");
                                endResult=mResult.substring(1,mResult.length()-1);
                                JSONObject eObject=new JSONObject(endResult);
                                mMessage=eObject.optString("Message");
                                Toast.makeText(RegisterActivity.this,mMessage+"请检查手机是否为当前时间并重试！",Toast.LENGTH_SHORT).show();
                            } else {
                                // Replies without backslashes are parsed as they are, and their
                                // Message is shown unchanged.
                                JSONObject mTipObject=new JSONObject(response.result);
                                mMessage=mTipObject.optString("Message");
                                Toast.makeText(RegisterActivity.this,mMessage,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else {
            Toast.makeText(this,"请填写手机号码！",Toast.LENGTH_SHORT).show();
        }
    }


}
