/*
 * Lists cycling records and, for rows whose status contains a particular marker, shows two actions
 * that call the server: extend the order and lock the bike. getView fills the row and, for
 * matching rows, attaches click listeners that capture that row's sequence and device numbers;
 * other rows hide both buttons. The extend action builds a signed GET: parameters are sorted by
 * key, joined as key=value pairs, suffixed with the app key and MD5-hashed into a sign header. The
 * lock action sends a GET with device, user phone and sequence number in the query. Both report
 * results only through toast messages and never change the list.
 */
package com.az.newelblock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.az.newelblock.R;
import com.az.newelblock.bean.CyclingRecordBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UsingBikeAdapter extends BaseAdapter {

    private List<CyclingRecordBean> allList;
    /**
     * Scratch values shared by every row and both listeners; each click rewrites the ones it uses
     * before sending, so they only hold data from the latest bind or request.
     */
    private String mMessage, mTAG, mOrderNum, useDataSBH, mResult, endResult, msgMessage, cLURL, userTel;
    private String differentTime, mapSort, subString, sign32, useDataPZ, deviceNum;
    long time;
    /**
     * Starts as the bare endpoint; the extend click replaces it with the endpoint plus the SeqNo
     * query.
     */
    private String overTimeURL = HttpURL.URL_OVERTIMEBIKE;
    private Map<String, String> map = null;
    private List<Map.Entry<String, String>> mapList = null;
    // 秘钥
    private String privateKey = AppComm.Key;
    private Context context;

    public UsingBikeAdapter(Context context, List<CyclingRecordBean> allList) {
        this.context = context;
        this.allList = allList;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty so nothing is bound.
        return (allList == null) ? 0 : allList.size();
    }

    @Override
    public Object getItem(int position) {
        return allList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its eight views found only when there is no recycled view;
        // otherwise the ViewHolder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_query_use_bike, null);
            holder.deviceNum = (TextView) convertView.findViewById(R.id.tv_use_bike_devicenum);
            holder.orderNum = (TextView) convertView.findViewById(R.id.tv_use_bike_ordernum);
            holder.orderTime = (TextView) convertView.findViewById(R.id.tv_use_bike_ordertime);
            holder.bikePZ = (TextView) convertView.findViewById(R.id.tv_use_bike_pz);
            holder.bikeUser = (TextView) convertView.findViewById(R.id.tv_use_bike_user);
            holder.bikeState = (TextView) convertView.findViewById(R.id.tv_use_bike_state);
            holder.tvLong = (TextView) convertView.findViewById(R.id.tv_lengthen_item);
            holder.tvClose = (TextView) convertView.findViewById(R.id.tv_close_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each text field falls back to the same placeholder when its value is empty, so recycled
        // rows never show stale text.
        CyclingRecordBean mCyclingBean = allList.get(position);
        //有数据时则显示具体内容，没有则显示"未获取到"
        holder.orderNum.setText(AbStrUtil.isEmpty(mCyclingBean.getSeqno()) ? "未获取到" : mCyclingBean.getSeqno());
        holder.deviceNum.setText(AbStrUtil.isEmpty(mCyclingBean.getDeviceno()) ? "未获取到" : mCyclingBean.getDeviceno());
        holder.orderTime.setText(AbStrUtil.isEmpty(mCyclingBean.getCreatedate()) ? "未获取到" : mCyclingBean.getCreatedate());
        holder.bikePZ.setText(AbStrUtil.isEmpty(mCyclingBean.getEquipmentName()) ? "未获取到" : mCyclingBean.getEquipmentName());
        holder.bikeUser.setText(AbStrUtil.isEmpty(mCyclingBean.getUserid()) ? "未获取到" : mCyclingBean.getUserid());
        holder.bikeState.setText(AbStrUtil.isEmpty(mCyclingBean.getStatus()) ? "未获取到" : mCyclingBean.getStatus());
        //将此方法中的数据赋值给全局变量，使其他方法都能使用
        mOrderNum = mCyclingBean.getSeqno();
        // These shared fields are overwritten by every getView call, so after scrolling they hold
        // the most recently bound row, not necessarily the one that is later clicked.
        useDataSBH = mCyclingBean.getDeviceno();
        // 点击时使用本行的订单号和设备号
        final String rowOrderNum = mCyclingBean.getSeqno();
        // Final copies captured by the listeners below; they keep the clicked row's own values
        // regardless of later binds.
        final String rowDeviceNo = mCyclingBean.getDeviceno();

        //状态为"临时"的继续骑行或者关闭订单
        if (!AbStrUtil.isEmpty(mCyclingBean.getStatus()) && mCyclingBean.getStatus().contains("临时")) {
            // Buttons are shown and given fresh listeners only for a status containing the marker;
            // the else branch hides them, which a recycled row from a matching record would
            // otherwise keep visible.
            holder.tvLong.setVisibility(View.VISIBLE);
            holder.tvClose.setVisibility(View.VISIBLE);

            holder.tvLong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores this row's sequence number into the shared field, since binds of
                    // other rows may have replaced it.
                    mOrderNum = rowOrderNum;

                    // 延长订单
                    overTimeURL = HttpURL.URL_OVERTIMEBIKE + "?SeqNo=" + mOrderNum;
                    // 获取时间戳
                    time = System.currentTimeMillis() / 1000;
                    // Whole seconds since the epoch; the same string goes into the signed text and
                    // into the ts header.
                    differentTime = String.valueOf(time);
                    // 保存key value的map
                    map = new HashMap<String, String>();
                    // 将请求参数全部加入Map
                    map.put("SeqNo", mOrderNum);
                    map.put("ts", differentTime);
                    // uid is fixed at 110 and repeated as a header below.
                    map.put("uid", "110");
                    // 将Set集合转换成list
                    mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
                    // 对list进行自定义排序
                    Collections.sort(mapList,
                            new Comparator<Map.Entry<String, String>>() {

                                @Override
                                public int compare(
                                        Map.Entry<String, String> mapping1,
                                        Map.Entry<String, String> mapping2) {
                                    // String.compareTo is case-sensitive and ordinal, so uppercase
                                    // letters sort first and the order is SeqNo, ts, uid.
                                    return mapping1.getKey().compareTo(
                                            mapping2.getKey());
                                }
                            });
                    // 遍历排序好的list，取出里面的值，并key=valu再加&的格式拼接成字符串
                    String mapAll = "";
                    // Example: SeqNo=A1, ts=123, uid=110 builds SeqNo=A1&ts=123&uid=110& before
                    // the trim below.
                    for (Map.Entry<String, String> mapping : mapList) {

                        mapSort = mapping.getKey() + "="
                                + mapping.getValue();

                        String element = mapSort + "&";
                        mapAll += element;

                    }
                    // Drops the trailing ampersand; the map always has three entries here, so the
                    // string is never empty and the cut is valid.
                    subString = mapAll.substring(0, mapAll.length() - 1);
                    // 将拼接好的字符串末尾加上私钥
                    String all = subString + privateKey;
                    // 将整个拼接好的字符串进行32位MD5加密，得到签名
                    sign32 = MyMD5.md5(all);
                    RequestParams params = new RequestParams();
                    // Sign, timestamp and uid travel as headers, while SeqNo travels only in the
                    // URL query.
                    params.addHeader("sign", sign32);
                    params.addHeader("ts", differentTime);
                    params.addHeader("uid", "110");

                    // 使用xUtil框架中的HttpUtils进行请求
                    HttpUtils mUtils = new HttpUtils(5000);
                    // 设置缓存过期时间
                    mUtils.configCurrentHttpCacheExpiry(3000);
                    // HttpUtils is built with a 5000 ms connection timeout and a 3000 ms cache
                    // expiry for this instance; the callback runs once the request completes or
                    // fails.
                    mUtils.send(HttpRequest.HttpMethod.GET, overTimeURL,
                            params, new RequestCallBack<String>() {

                                @Override
                                public void onFailure(HttpException error, String msg) {

                                    // Any transport failure shows the same fixed network message;
                                    // the error details are not used.
                                    Toast.makeText(
                                            context,
                                            "请求失败,请检查网络！",
                                            1500).show();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {

                                    // A body containing the success marker is parsed as JSON and
                                    // its Message field is shown; every other body goes to the
                                    // branch below.
                                    if (!responseInfo.result.equals(null) && responseInfo.result.contains("成功")) {

                                        try {
                                            JSONObject mObject = new JSONObject(responseInfo.result);
                                            mMessage = mObject.optString("Message");
                                            Toast.makeText(
                                                    context,
                                                    mMessage,
                                                    1500).show();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            // An escaped body is unwrapped before parsing: every
                                            // backslash is removed, then the first and last
                                            // characters are cut off, turning an object sent as a
                                            // quoted string back into plain JSON.
                                            if (responseInfo.result.contains("\\")) {
                                                mResult = responseInfo.result.replace("\\", "");
                                                endResult = mResult.substring(1, mResult.length() - 1);
                                                JSONObject eObject = new JSONObject(endResult);
                                                mMessage = eObject.optString("Message");
                                                // In this branch the server message is followed by a
                                                // hint asking the user to check the phone's time and
                                                // retry.
                                                Toast.makeText(
                                                        context,
                                                        mMessage + "请检查手机是否为当前时间并重试！",
                                                        1500).show();
                                            } else {
                                                // An unescaped non-success body has its Message
                                                // shown as is; a JSONException from either branch is
                                                // only printed.
                                                JSONObject msgObject = new JSONObject(responseInfo.result);
                                                msgMessage = msgObject.optString("Message");
                                                Toast.makeText(
                                                        context,
                                                        msgMessage,
                                                        1500).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                }
            });

            holder.tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both shared fields are reset from the captured row values before the lock
                    // URL is built.
                    mOrderNum = rowOrderNum;
                    useDataSBH = rowDeviceNo;

                    // The saved user phone, read with an empty default argument, becomes the
                    // userid query value.
                    userTel = PreferenceUtil.getInstance(context).getUserTel("");

                    // Example: device D1, phone 123 and order A1 give the endpoint followed by
                    // ?deviceNo=D1&userid=123&seqNo=A1.
                    cLURL = HttpURL.URL_CLOSELOCK + "?deviceNo="
                            + useDataSBH + "&userid=" + userTel
                            + "&seqNo=" + mOrderNum;
                    // Unlike the extend request, this one sends no sign headers and uses
                    // HttpUtils' default settings.
                    HttpUtils mUtils = new HttpUtils();
                    mUtils.send(HttpRequest.HttpMethod.GET, cLURL,
                            new RequestCallBack<String>() {

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    Toast.makeText(context, "请求失败,请检查网络！", 1500).show();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {

                                    // A body mentioning UserId counts as a successful lock and
                                    // gets a fixed success toast; the parsed object is only
                                    // printed.
                                    if (!responseInfo.result.equals(null) && responseInfo.result.contains("UserId")) {
                                        try {
                                            JSONObject mObject = new JSONObject(responseInfo.result);
                                            System.out.println(mObject.toString());
                                            Toast.makeText(context, "锁车成功", 1500).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (!responseInfo.result.equals(null) && responseInfo.result.contains("Message")) {
                                        // Otherwise a body with a Message field has that message
                                        // shown, and any other body gets a generic retry toast.
                                        try {
                                            JSONObject oObject = new JSONObject(responseInfo.result);
                                            mMessage = oObject.optString("Message");
                                            Toast.makeText(context, mMessage, 1500).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(context, "请求失败请重试！", 1500).show();
                                    }
                                }
                            });
                }
            });

        } else {
            // Rows without the marker hide both actions so a recycled view cannot expose a
            // listener left from another record.
            holder.tvLong.setVisibility(View.GONE);
            holder.tvClose.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * tvLong and tvClose are the two action buttons; their listeners are replaced each time a
     * matching row is bound.
     */
    class ViewHolder {

        public TextView deviceNum, orderNum, orderTime, bikePZ, bikeUser, bikeState, tvLong, tvClose;

    }

}
