/*
 * Lets the user report where a bike was left after its lock had to be closed by hand. The bike is
 * named by the "mClose" intent extra. initView strips "会员" from that extra and shows it. Tapping
 * the submit view runs commint, which rejects an empty address, signs the parameters and sends a
 * GET. A reply containing "0028" shows the server message, saves a pending-review state in
 * preferences and closes the screen. Other replies just show their Message, first unwrapping a
 * backslash-escaped JSON string if needed.
 */
package com.az.newelblock.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.PreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HandCloseLockActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvHCLC;
    private TextView tvPZH;
    private EditText edHCLC;
    private ImageView imgBack;
    /**
     * Device number from the intent extra, with "会员" removed. It is sent as deviceno and signed.
     */
    private String mCloseStr;
    private String myHCLURL;//手动关闭地锁url
    private String closeLockAddr;//手动关闭地锁获取的地址字符串
    private String userID;
    private String msgMessage;//车锁操作错误消息提示
    private String mResult;
    private String mMessage;
    private String endResult;
    private String differentTime;//请求时间戳
    private Map<String, String> map = null;
    private List<Map.Entry<String, String>> mapList = null;
    private String privateKey = AppComm.Key;//私钥
    private String sign32;
    private String mapSort;
    private String subString;
    long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_close_lock);
        initView();
    }

    private void initView() {
        mCloseStr = getIntent().getStringExtra("mClose");
        // The null check covers a missing extra. replace removes every occurrence, not only a
        // leading one.
        if (mCloseStr != null && mCloseStr.contains("会员")) {
            mCloseStr = mCloseStr.replace("会员", "");
        }
        tvHCLC = (TextView) findViewById(R.id.tv_handcloselock_commint);
        tvHCLC.setOnClickListener(this);
        tvPZH = (TextView) findViewById(R.id.tv_handcloselock_pzh);
        tvPZH.setText(mCloseStr);
        imgBack = (ImageView) findViewById(R.id.image_back_handcloselock);
        imgBack.setOnClickListener(this);
        edHCLC = (EditText) findViewById(R.id.ed_handcloselock_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back_handcloselock:
                finish();
                break;
            case R.id.tv_handcloselock_commint:
                commint();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the typed address, then signs and sends the report.
     */
    private void commint() {
        closeLockAddr = edHCLC.getText().toString().trim();
        userID = PreferenceUtil.getInstance(this).getUserTel("");

        // The text was trimmed, so input of only spaces also counts as empty.
        if (closeLockAddr.equals("")) {
            Toast.makeText(HandCloseLockActivity.this, "提交的停车位置不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            // The address is URL-encoded in the query but added raw to the signed map, so the sign
            // covers the unencoded text.
            myHCLURL = HttpURL.URL_PUTBADBIKEDATA + "?userid=" + userID
                    + "&deviceno=" + mCloseStr
                    + "&address=" + Uri.encode(closeLockAddr);

            time = System.currentTimeMillis() / 1000;
            differentTime = String.valueOf(time);
            map = new HashMap<String, String>();
            map.put("userid", userID);
            map.put("address", closeLockAddr);
            map.put("deviceno", mCloseStr);
            map.put("ts", differentTime);
            map.put("uid", "110");
            mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
            // Sorted keys give "address=…&deviceno=…&ts=…&uid=110&userid=…". The key is appended
            // to that before the MD5.
            Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1,
                                   Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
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
            // Unlike the riding-record request, userid is not sent as a header, only in the query
            // and the sign.
            params.addHeader("uid", "110");
            HttpUtils mUtils = new HttpUtils();
            // A 1-second cache lets a quick repeat tap reuse the previous reply.
            mUtils.configCurrentHttpCacheExpiry(1000); //设置缓存过期时间为1s
            mUtils.send(HttpRequest.HttpMethod.GET, myHCLURL, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(HandCloseLockActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    // "0028" anywhere in the body is treated as an accepted report. The body is
                    // then parsed as a plain JSON object.
                    if (!response.result.equals(null) && response.result.contains("0028")) {
                        try {
                            JSONObject mObject = new JSONObject(response.result);
                            msgMessage = mObject.optString("Message");
                            Toast.makeText(HandCloseLockActivity.this, msgMessage, Toast.LENGTH_SHORT).show();
                            // Saves the review state under disposeText and disposeSign before the
                            // screen closes.
                            PreferenceUtil.getInstance(HandCloseLockActivity.this).setString("disposeText", "等待平台审核");
                            PreferenceUtil.getInstance(HandCloseLockActivity.this).setString("disposeSign", "1");
                            HandCloseLockActivity.this.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Handles a JSON object sent back as a quoted string. For example,
                            // "{\"Message\":\"x\"}" loses its backslashes, then substring drops
                            // the outer quotes, leaving {"Message":"x"}.
                            if (response.result.contains("\\")) {
                                mResult = response.result.replace("\\", "");
                                endResult = mResult.substring(1, mResult.length() - 1);
                                JSONObject eObject = new JSONObject(endResult);
                                mMessage = eObject.optString("Message");
                                // The hint mentions the phone's time because ts comes from the
                                // device clock and is part of the sign.
                                Toast.makeText(HandCloseLockActivity.this, mMessage + "请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject msgObject = new JSONObject(response.result);
                                msgMessage = msgObject.optString("Message");
                                Toast.makeText(HandCloseLockActivity.this, msgMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
