/*
 * Polls the server once a second for the user's riding record while a progress bar fills, and
 * moves to NearByActivity when a record arrives or when the bar is full. onCreate runs the
 * runnable once on a new thread. Each run advances the bar by step, calls getRecordInfo, and posts
 * itself again on handler 1000 ms later. A reply containing "status" stops the reposting and
 * navigates, also starting LocationService when status is "1". A full bar instead sends message 1
 * to mHandler, which reports a faulty bike. Each request carries an MD5 sign built from its
 * key-sorted parameters plus AppComm.Key.
 */
package com.az.newelblock.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.az.newelblock.MyApplication;
import com.az.newelblock.R;
import com.az.newelblock.services.LocationService;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.RUtils;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class GetRidingRecordActivity extends BaseActivity {
    /**
     * Progress value read at the start of each tick, before it is advanced; it decides whether
     * this tick requests or ends polling.
     */
    private int current;
    private ProgressBar progress;
    private Handler handler = new Handler();
    private int max = 100;
    /**
     * Progress added per tick: max / 50 gives 2. The bar goes 0, 2, …, 100, so 50 ticks send
     * requests and the 51st, about 50 seconds in, ends polling.
     */
    private int step;
    private Map<String, String> map = null;
    private List<Map.Entry<String, String>> mapList = null;
    private String sign32;
    private String mapSort;
    private String subString;
    private String privateKey = AppComm.Key;
    private String getRecordURL;
    private String userTel;
    private int i = 0;
    private String bikeState;
    private boolean isFirst = true;
    private String result;
    Thread thread;

    private View view;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_ridingrecord);
        progress = (ProgressBar) findViewById(R.id.progress_riding_bar);
        //进度条实现
        progress.setMax(max);
        progress.setProgress(0);
        step = max / 50;
        // Only the first run of runnable happens on this thread. Later runs are posted through
        // handler, which was built on the main thread when the activity was constructed, so they
        // run there.
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Only what == 1 is handled; it is sent once the bar is full without a usable record, and it
     * sends the user back to NearByActivity with fromOpenSuccessPage set.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //进度走完仍未取得骑行记录，视为故障车
                    Toast.makeText(GetRidingRecordActivity.this, "该车为故障车，请选择其他车辆", Toast.LENGTH_LONG).show();
                    Intent nearIntent = new Intent(GetRidingRecordActivity.this, NearByActivity.class);
                    nearIntent.putExtra("fromOpenSuccessPage", true);
                    startActivity(nearIntent);
                    GetRidingRecordActivity.this.finish();
                    break;
            }
        }
    };

    //    直至到100退出活动
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace: a run that reads 98 sets 100 and still requests. The next run reads 100 and
            // takes the else branch.
            current = progress.getProgress();
            progress.setProgress(current + step);
            // Below 100 the tick fires another request. At 100 the else branch sends message 1 and
            // returns before the repost, so the loop stops.
            if (current < 100) {
                //请求骑行记录
                getRecordInfo();
            } else {
                if (isFirst = true) {
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                    isFirst = false;
                    return;
                }
            }
            // Reposting keeps the loop alive. Both onDestroy and a parsed status reply remove the
            // pending post to end it.
            handler.postDelayed(runnable, 1000);
        }
    };

//    点击进入页面直接弹出进度条，然后开启子线程请求骑车记录

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the posted runnable would keep firing and sending requests after the
        // activity is gone.
        handler.removeCallbacks(runnable);
    }

    /**
     * Builds a signed GET for the current user's riding record. Its reply is the only way polling
     * ends early.
     */
    private void getRecordInfo() {
        userTel = PreferenceUtil.getInstance(this).getUserTel("");
        //获取骑行记录请求地址
        getRecordURL = HttpURL.URL_GETRECORDINFO + "?userid=" + userTel;
        //请求接口加密
        long recordTime = System.currentTimeMillis() / 1000;
        String recordDiffTime = String.valueOf(recordTime);
        map = new HashMap<String, String>();
        map.put("userid", userTel);
        map.put("ts", recordDiffTime);
        map.put("uid", "110");
        mapList = new ArrayList<>(map.entrySet());
        // Sorting by key fixes the signed string to ts, uid, userid order, for example
        // "ts=<seconds>&uid=110&userid=<tel>". AppComm.Key is appended to that before hashing.
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        String mapAll = "";
        for (Map.Entry<String, String> mapping : mapList) {
            mapSort = mapping.getKey() + "=" + mapping.getValue();
            String element = mapSort + "&";
            mapAll += element;
        }
        // Drops the trailing "&". The map always has three entries, so mapAll is never empty here.
        subString = mapAll.substring(0, mapAll.length() - 1);
        String all = subString + privateKey;
        sign32 = MyMD5.md5(all);
        RequestParams params = new RequestParams();
        // The same values that were signed are also sent as headers, with ts in whole seconds, so
        // the server can rebuild the sign.
        params.addHeader("sign", sign32);
        params.addHeader("ts", recordDiffTime);
        params.addHeader("uid", "110");
        params.addHeader("userid", userTel);
        HttpUtils mUtils = new HttpUtils();
        // A zero cache time makes each poll reach the server instead of replaying an earlier
        // reply.
        mUtils.configCurrentHttpCacheExpiry(0); //设置缓存过期时间为0
        mUtils.configRequestRetryCount(0); //设置重试次数为0
        mUtils.send(HttpRequest.HttpMethod.GET, getRecordURL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure only shows a toast. The next tick sends the request again.
                Toast.makeText(GetRidingRecordActivity.this, "失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // A reply that arrives after the activity finished would otherwise open
                // NearByActivity a second time.
                if (isFinishing()) {
                    return;
                }
                // Only replies containing "status" are parsed. They are read as a JSON array whose
                // first object holds status and equipmentname.
                if (!response.result.equals(null) && response.result.contains("status")) {
                    JSONObject mObject = null;
                    try {
                        JSONArray mArray = new JSONArray(response.result);
                        mObject = (JSONObject) mArray.get(0);
                        bikeState = mObject.optString("status");
                        // Status "1" stores the equipment name in MyApplication and reports
                        // whether the current location lies inside the saved fence polygons, with
                        // isstart=0. LocationService starts only if that report succeeds.
                        if("1".equals(bikeState)) {
                            MyApplication.EQUIPMENTNAME=mObject.optString("equipmentname");
                            RUtils.requestUrlwithLog(HttpRequest.HttpMethod.GET, HttpURL.URL_UPLOADLATLNG + "?checkinfo="+ RUtils.PtInPolygon(new LatLng(MyApplication.Latitude, MyApplication.Longitude)
                                            ,PreferenceUtil.getInstance(GetRidingRecordActivity.this).loadFenceList(GetRidingRecordActivity.this))+"&userid="+userTel+"&equipmentname="+
                                            mObject.optString("equipmentname")
                                            +"&isstart=0"
                                    ,null, new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            Intent intent = new Intent(GetRidingRecordActivity.this, LocationService.class);
                                            startService(intent);
                                        }
                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                        }
                                    });
                        }
                        // Any reply that parses, whatever its status, stops polling and navigates.
                        // A JSONException skips this, so polling continues.
                        handler.removeCallbacks(runnable);
                        Intent nearIntent = new Intent(GetRidingRecordActivity.this, NearByActivity.class);
                        nearIntent.putExtra("fromOpenSuccessPage", true);
                        startActivity(nearIntent);
                        GetRidingRecordActivity.this.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (!response.result.equals(null) && response.result.contains("Code")) {
                }
            }
        });
    }

    /**
     * Sends the same signed request as getRecordInfo, but with 5-second connect and read timeouts
     * and a 1-second cache. Its callbacks change no fields and do not navigate.
     */
    private void getRecordInfo2() {
        userTel = PreferenceUtil.getInstance(this).getUserTel("");
        //获取骑行记录请求地址
        getRecordURL = HttpURL.URL_GETRECORDINFO + "?userid=" + userTel;
        //请求接口加密
        long recordTime = System.currentTimeMillis() / 1000;
        String recordDiffTime = String.valueOf(recordTime);
        map = new HashMap<String, String>();
        map.put("userid", userTel);
        map.put("ts", recordDiffTime);
        map.put("uid", "110");
        mapList = new ArrayList<>(map.entrySet());
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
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
        params.addHeader("ts", recordDiffTime);
        params.addHeader("uid", "110");
        params.addHeader("userid", userTel);

        HttpUtils mUtils = new HttpUtils();
        mUtils.configTimeout(5000);
        mUtils.configSoTimeout(5000);
        mUtils.configCurrentHttpCacheExpiry(1000); //设置缓存过期时间为1s
        mUtils.configRequestRetryCount(0); //设置重试次数为0
        mUtils.send(HttpRequest.HttpMethod.GET, getRecordURL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (!response.result.equals(null) && response.result.contains("status")) {
                    JSONObject mObject = null;
                    try {
                        JSONArray mArray = new JSONArray(response.result);
                        mObject = (JSONObject) mArray.get(0);
                        mObject.optString("status").equals("1");
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }
        });
    }
    //返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the user cannot leave while polling runs.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }
}
