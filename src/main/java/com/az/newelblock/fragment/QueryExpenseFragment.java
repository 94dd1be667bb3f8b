/*
 * Shows the signed-in user's recharge and deposit records in a pull-to-refresh list, loaded one
 * page at a time through a signed GET request. onCreateView builds the list with initView, then
 * getData requests the current page. Pulling the header resets page to 1 and pulling the footer
 * advances it; each then calls getData again after a one-second delay. getData signs the query
 * parameters with an MD5 hash of the sorted key=value pairs plus a key. Its callback turns
 * matching JSON rows into ExpenseRecordBean entries in totalist, the list the adapter shares and
 * redraws. initView must run before any response arrives, since the callback uses totalist and
 * adapter.
 */
package com.az.newelblock.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.az.newelblock.R;
import com.az.newelblock.adapter.ExpenseRecordAdapter;
import com.az.newelblock.bean.ExpenseRecordBean;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.Toast;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录查询fragment
 */
public class QueryExpenseFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    private View v;
    private AbPullToRefreshView mAbPullToRefreshView;
    private ListView lvExpense;
    /**
     * One-based page number, sent both as a URL query value and as a signed parameter; only
     * onHeaderRefresh resets it and only onFooterLoad raises it.
     */
    private int page = 1;//默认查1页
    private String queryExURL;

    private String mapSort;
    private String subString;
    /**
     * Rebuilt on every getData call to hold the signed parameters; mapList is its entry set,
     * sorted by key.
     */
    private Map<String, String> map = null;
    private List<Map.Entry<String, String>> mapList = null;
    private String sign32;
    private String privateKey = AppComm.Key;
    private ExpenseRecordAdapter adapter;
    
    /**
     * mResult, mMessage and endResult hold the intermediate strings of the last error response
     * decoded by onSuccess.
     */
    private String mResult;
    private String mMessage;
    private List<ExpenseRecordBean> totalist = null;
    private String endResult;
    long time;
    private String differentTime;

    /**
     * Scratch values for the row being parsed; each accepted biztype branch overwrites all three
     * before the bean is built, so no value carries over from an earlier row.
     */
    private String rechargePrice;
    private String rechargeTime;
    private String rechargeType;

    /**
     * initView must run before getData so that totalist and adapter exist when the asynchronous
     * callback fills them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_query_expense, container, false);
        initView();
        getData();
        return v;
    }

    /**
     * Builds the request for the current page, signs it and sends it; the response is handled
     * later on the callback, so this method returns before any data is loaded.
     */
    private void getData() {
        String userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
        // The URL repeats userid, rows and page as query values, while ts, uid and the signature
        // travel only as headers.
        queryExURL = HttpURL.URL_QUERYEXPENSE + "?userid=" + userTel + "&rows=" + AppComm.ItemNum + "&page=" + page;

        // Seconds since the epoch; the same string goes into the signed map and the ts header, so
        // both must come from this one value.
        time = System.currentTimeMillis() / 1000;
        differentTime = String.valueOf(time);
        map = new HashMap<String, String>();
        map.put("userid", userTel);
        map.put("ts", differentTime);
        map.put("uid", "110");
        map.put("rows", AppComm.ItemNum);
        map.put("page", page + "");
        // A HashMap has no fixed order, so its entries are copied and sorted by key to make the
        // signed string stable; the five keys sort as page, rows, ts, uid, userid.
        mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
                return (mapping1.getKey()).compareTo(mapping2.getKey());
            }
        });
        // Joins the pairs as key=value&; for page 2 this gives
        // page=2&rows=R&ts=T&uid=110&userid=U& before the trailing ampersand is cut.
        String mapAll = "";
        for (Map.Entry<String, String> mapping : mapList) {
            mapSort = (mapping.getKey()) + "=" + (mapping.getValue());
            String element = mapSort + "&";
            mapAll += element;
        }
        // Drops the last '&'; the map always has five entries, so mapAll is never empty here.
        subString = mapAll.substring(0, mapAll.length() - 1);
        // The key is appended directly, with no separator, and the whole string is hashed with MD5
        // into the sign header.
        String all = subString + privateKey;
        sign32 = MyMD5.md5(all);
        RequestParams params = new RequestParams();
        params.addHeader("sign", sign32);
        params.addHeader("ts", differentTime);
        params.addHeader("uid", "110");


        // Request with a 5000 ms timeout.
        final HttpUtils mUtils = new HttpUtils(5000);
        mUtils.send(HttpRequest.HttpMethod.GET, queryExURL, params, new RequestCallBack<String>(){
            @Override
            public void onFailure(HttpException e, String s) {
                // The callback can run after the fragment has left its activity; returning early
                // avoids building a toast without a context.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) {
                    return;
                }
                // A body containing rownum is treated as a JSON array of records; anything else
                // goes to the error decoding below.
                if(!responseInfo.result.equals(null) && responseInfo.result.contains("rownum")){
                    try {
                        JSONArray mArray = new JSONArray(responseInfo.result);
                        // A first page replaces the list; a footer load adds its rows below.
                        if(page == 1){
                            totalist.clear();
                        }
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mObject = (JSONObject) mArray.get(i);
                            String mType = mObject.optString("biztype");
                            // Only business types 1, 4 and 5 are listed, as balance recharge,
                            // deposit recharge and deposit refund; rows of any other type are
                            // skipped without a bean.
                            if (mType.equals("1") || mType.equals("4") || mType.equals("5")) {
                                if(mType.equals("1")){
                                    mType = "充值余额";
                                    rechargePrice = mObject.optString("payamount");
                                    rechargeTime = mObject.optString("paydate");
                                    rechargeType = mObject.optString("paytype");
                                    // paytype 1, 2 and 3 become display labels; any other value is
                                    // shown as the raw code returned.
                                    if (rechargeType.equals("1")){
                                        rechargeType = "支付宝支付";
                                    }else if(rechargeType.equals("2")){
                                        rechargeType = "微信支付";
                                    }else if(rechargeType.equals("3")){
                                        rechargeType = "钱包支付";
                                    }
                                }else if(mType.equals("4")){
                                    mType = "充值押金";
                                    rechargePrice = mObject.optString("payamount");
                                    rechargeTime = mObject.optString("paydate");
                                    rechargeType = mObject.optString("paytype");
                                    if (rechargeType.equals("1")){
                                        rechargeType = "支付宝支付";
                                    }else if(rechargeType.equals("2")){
                                        rechargeType = "微信支付";
                                    }else if(rechargeType.equals("3")){
                                        rechargeType = "钱包支付";
                                    }
                                }else if(mType.equals("5")){//5为退出充值押金
                                    mType = "押金退换";
                                    rechargePrice = mObject.optString("payamount");
                                    rechargeTime = mObject.optString("paydate");
                                    rechargeType = mObject.optString("paytype");
                                    if (rechargeType.equals("1")){
                                        rechargeType = "支付宝支付";
                                    }else if(rechargeType.equals("2")) {
                                        rechargeType = "微信支付";
                                    }else if(rechargeType.equals("3")){
                                        rechargeType = "钱包支付";
                                    }
                                }
                                String rechargeState = mObject.optString("paystatus");
                                ExpenseRecordBean mERBean = new ExpenseRecordBean();
                                // The seqno field receives the business type label built above.
                                mERBean.setSeqno(mType);
                                mERBean.setPaydate(rechargeTime);
                                mERBean.setPaytype(rechargeType);
                                mERBean.setPayamount(rechargePrice);
                                mERBean.setPaystatus(rechargeState);
                                totalist.add(mERBean);
                                totalist.size();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after parsing even when a JSONException stopped the loop, so rows added
                    // before the bad element still show.
                    adapter.notifyDataSetChanged();
                }else{
                    try {
                        // A body with backslashes is a JSON object sent as an escaped string:
                        // removing every backslash and then the outer quote pair turns
                        // "{\"Message\":\"x\"}" into {"Message":"x"} for parsing.
                        if (responseInfo.result.contains("\\")) {
                            mResult = responseInfo.result.replace("\\", "");//去掉转义字符
                            endResult = mResult.substring(1, mResult.length() - 1);//去掉收尾双引号
                            JSONObject eObject = new JSONObject(endResult);
                            mMessage = eObject.optString("Message");
                            Toast.makeText(getActivity(), mMessage + "请检查手机是否为当前时间并重试！", 1500).show();
                        } else if (responseInfo.result.contains("Message")) {
                            JSONObject eObject = new JSONObject(responseInfo.result);
                            mMessage = eObject.optString("Message");
                            AbToastUtil.showToast(getActivity(), mMessage);
                        } else {
                            Toast.makeText(getActivity(), "请失败请重试！", 1500).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Points both pull listeners at this fragment and binds one shared list to the adapter;
     * getData's callback changes that same list and then notifies the adapter.
     */
    private void initView() {
        mAbPullToRefreshView = (AbPullToRefreshView) v.findViewById(R.id.pull_refresh_view_fragment_query_expense);
        lvExpense = (ListView) v.findViewById(R.id.lv_query_expense);
        //设置监听器
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        totalist = new ArrayList<ExpenseRecordBean>();
        adapter = new ExpenseRecordAdapter(getActivity(), totalist);
        lvExpense.setAdapter(adapter);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // After one second, page advances before getData so that the next page is requested; the
        // footer finish call runs right after the request is sent, not when the rows arrive.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                page += 1;
                getData();
                mAbPullToRefreshView.onFooterLoadFinish();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Resetting page to 1 makes the callback clear totalist before adding rows, so a refresh
        // replaces the list instead of appending to it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                page = 1;
                getData();
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);
    }
}
