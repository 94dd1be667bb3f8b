/*
 * Shows the signed-in user's bike reservations in a pull-to-refresh list and automatically cancels
 * each one still pending. A GET keyed by the stored phone number returns a JSON array, which is
 * turned into BikeStateBean rows in one list shared with the adapter. Any row with state 0
 * triggers a cancel POST. A cancel answer containing "成功" starts a header refresh, which after one
 * second clears the list and fetches again. initView must run before getData, because the request
 * callback writes to the list, adapter and views that initView creates.
 */
package com.az.newelblock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.newelblock.R;
import com.az.newelblock.adapter.BikeStateAdapter;
import com.az.newelblock.bean.BikeStateBean;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.Toast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBikeStateFragmentPush extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener {
    private Context context;
    private BikeStateAdapter adapter;
    private ListView lvSeven;
    private AbPullToRefreshView mAbPullToRefreshView;
    private View rootView;
    /**
     * Handed to the adapter in initView as the same instance, so rows added or cleared here appear
     * after notifyDataSetChanged; it stays null until initView runs.
     */
    private List<BikeStateBean> totalist = null;

    private String bikeStateUrl;
    private String userTel;
    private String bikeAdress, bikePz, bikeTime, bikeSbh;
    private String msgMessage;
    private TextView tvNoData;
    private String orderNum, mySeqNo, mTitle;//取消预约时的编号和设备名称

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_bike_state, container, false);
        context = getActivity();

        initView();
        getData();
        setListener();
        return rootView;
    }

    private void setListener() {
    }

    private void getData() {
        lvSeven.setVisibility(View.VISIBLE);
        userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
        bikeStateUrl = HttpURL.URL_GetORDERBIKEB + "?userId=" + userTel;

        HttpUtils mUtils = new HttpUtils();
        // Cached GET answers are kept for at most 1000 ms, so a refresh one second later goes back
        // to the server.
        mUtils.configCurrentHttpCacheExpiry(1000);
        mUtils.send(HttpRequest.HttpMethod.GET, bikeStateUrl, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!(responseInfo.result).equals(null)) {
                    // A body containing "userid" is read as the reservation array; an empty array
                    // "[]" has no such text, falls to the else branch and, lacking "Message",
                    // leaves the list as it was.
                    if ((responseInfo.result).contains("userid")) {
                        //请求成功

                        try {
                            JSONArray mArray = new JSONArray(responseInfo.result);

                            totalist.clear();   //防止数据重叠，进行清空

                            for (int i = 0; i < mArray.length(); i++) {
                                JSONObject mObject = (JSONObject) mArray.get(i);

                                String deviceNum = mObject.optString("deviceno");
                                String seqno = mObject.optString("seqno");
                                String orderTime = mObject.optString("bespeaktime");
                                String bikeAddress = mObject.optString("gpsaddress");
                                String bikeState = mObject.optString("state");
                                String bikePZ = mObject.optString("equipmentname");
                                String userId = mObject.optString("userid");

                                /**如果bikeAddress为空就设置为未获取到*/
                                if (bikeAddress.equals("") ||
                                        bikeAddress == "" ||
                                        bikeAddress == null ||
                                        bikeAddress.isEmpty() ||
                                        bikeAddress.equals("null")) {
                                    // A missing key gives an empty string from optString and a
                                    // JSON null gives the text "null"; both are shown as this
                                    // placeholder.
                                    bikeAddress = "未获取到";
                                }

                                //预约状态
                                if (bikeState.equals("0")) {
                                    // Code 0 becomes this label, which the check below compares
                                    // against to decide on a cancel; codes outside 0 to 3 pass
                                    // through unchanged, so "5" is stored as "5".
                                    bikeState = "预约中";
                                } else if (bikeState.equals("1")) {
                                    bikeState = "预约成功已使用";
                                } else if (bikeState.equals("2")) {
                                    bikeState = "预约失败";
                                } else if (bikeState.equals("3")) {
                                    bikeState = "取消预约";
                                }

                                BikeStateBean bean = new BikeStateBean();
                                bean.setDeviceno(deviceNum);
                                bean.setUserid(userId);
                                bean.setGpsaddress(bikeAddress);
                                bean.setOrdertime(orderTime);
                                bean.setPzname(bikePZ);
                                bean.setSeqno(seqno);
                                bean.setState(bikeState);

                                // The row is listed even when it is about to be cancelled, so it
                                // shows the pending label until the refresh that follows the
                                // cancel.
                                totalist.add(bean);
                                // cancelOrder reads these two fields when it builds its request,
                                // so they must be set for this row first. A cancel request is sent
                                // for every row still reserved.
                                mySeqNo = seqno;
                                mTitle = bikePZ;
                                // 取消订单
                                if (bikeState.equals("预约中")) {
                                    // The cancel is asynchronous, so the loop moves on to later
                                    // rows at once; the state "3" it sends is the code labelled
                                    // 取消预约 above.
                                    cancelOrder();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Also runs after a JSONException, so rows parsed before the bad element
                        // are still shown.
                        adapter.notifyDataSetChanged();
                    } else {
                        try {
                            // Error answers are expected as a JSON object with a Message field;
                            // its text is toasted and also replaces the hidden list in the no-data
                            // tip.
                            if ((responseInfo.result).contains("Message")) {
                                JSONObject msgObject = new JSONObject(responseInfo.result);
                                msgMessage = msgObject.optString("Message");
                                Toast.makeText(getActivity(), msgMessage, 1500).show();
                                lvSeven.setVisibility(View.GONE);
                                tvNoData.setText(msgMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts a form cancel for the reservation held in mySeqNo and mTitle, setting its state to 3.
     * Retries are off, so a failed POST is not resent, and failures are dropped without notice.
     * Each cancel that answers "成功" starts its own header refresh, so cancelling three rows can
     * reload the list three times.
     */
    private void cancelOrder() {
        String cancelOrderUrl = HttpURL.URL_CANCELORDERBIKE;
        RequestParams params = new RequestParams();
        params.addBodyParameter("SeqNo", mySeqNo);
        params.addBodyParameter("State", 3 + "");
        params.addBodyParameter("EquipmentName", mTitle);
        params.setContentType("application/x-www-form-urlencoded");

        HttpUtils mUtils = new HttpUtils();
        mUtils.configCurrentHttpCacheExpiry(1000);
        mUtils.configRequestRetryCount(0);
        mUtils.send(HttpRequest.HttpMethod.POST, cancelOrderUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!(responseInfo.result).equals(null)) {
                    if ((responseInfo.result).contains("成功")) {
                        // Starts a header refresh on the pull view, whose listener was set to this
                        // fragment in initView.
                        mAbPullToRefreshView.headerRefreshing();

                    }
                }
            }
        });
    }

    /**
     * Only pull-down refresh is enabled; load-more is off.
     */
    private void initView() {
        tvNoData = (TextView) rootView.findViewById(R.id.tv_nodata_tip);
        mAbPullToRefreshView = (AbPullToRefreshView) rootView.findViewById(R.id.pull_refresh_view_fragment_order_bike_state);
        lvSeven = (ListView) rootView.findViewById(R.id.lv_order_bike_state);
        lvSeven.setVisibility(View.VISIBLE);

        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setLoadMoreEnable(false);

        totalist = new ArrayList<BikeStateBean>();
        adapter = new BikeStateAdapter(getActivity(), totalist);
        lvSeven.setAdapter(adapter);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                totalist.clear();
                adapter.notifyDataSetChanged();
                getData();
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);
    }
}
