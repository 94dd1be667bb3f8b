/*
 * Loads the current user's bike reservation records from the server and shows them in a
 * pull-to-refresh list. onCreateView runs initView, which hands one shared list to the adapter,
 * and then getData, whose GET callback empties and refills that same list and notifies the
 * adapter, so initView must run first. Each record's numeric state becomes a readable label, and a
 * missing address gets a placeholder. Pulling the header clears the list and repeats the request
 * after a one-second delay.
 */
package com.az.newelblock.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.newelblock.R;
import com.az.newelblock.adapter.BikeStateAdapter;
import com.az.newelblock.bean.BikeStateBean;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.Toast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsingBikeStateFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener
{
    private View rootView;
    private ListView lvSeven;
    /**
     * Created once in initView and passed to the adapter. Every later change mutates this same
     * instance, so assigning a new list would leave the adapter showing the old one.
     */
    private List<BikeStateBean> totalist = null;
    private BikeStateAdapter adapter;
    private AbPullToRefreshView mAbPullToRefreshView;
    private String msgMessage;
    private String userTel;
    private String gBBAURL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_using_bike_state, container, false);
        // Must come before getData, because the response callback uses totalist and adapter, which
        // stay null until initView runs.
        initView();
        getData();
        return rootView;
    }

    private void getData()
    {
        // Falls back to "" when no phone number is stored, which makes the query end in "?userId="
        // with an empty value.
        userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
        gBBAURL = HttpURL.URL_GetORDERBIKEA + "?userId=" + userTel;
        HttpUtils mUtils = new HttpUtils(4000);
        // xUtils caches GET replies for the same URL for 3 seconds. A refresh fired inside that
        // window can be answered from the cache instead of the server.
        mUtils.configCurrentHttpCacheExpiry(1000 * 3);

        mUtils.send(HttpRequest.HttpMethod.GET, gBBAURL, new RequestCallBack<String>()
        {

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                // A body is parsed as a list only if it contains the text "userid". An empty array
                // "[]" lacks it, so it falls to the else branch and ends in the generic retry
                // toast.
                if (!responseInfo.result.equals(null) && responseInfo.result.contains("userid"))
                {
                    try
                    {
                        JSONArray mArray = new JSONArray(responseInfo.result);
                        // Cleared only after the array has parsed, so an unparseable body leaves
                        // the previous rows in place. Clearing here keeps repeated loads from
                        // duplicating rows.
                        totalist.clear();
                        for (int i = 0; i < mArray.length(); i++)
                        {
                            JSONObject mObject = (JSONObject) mArray.get(i);
                            // optString gives "" for a missing key, and Android's org.json gives
                            // the text "null" for a JSON null. That is why the address check below
                            // tests for both.
                            String deviceNum = mObject.optString("deviceno");
                            String seqno = mObject.optString("seqno");
                            String orderTime = mObject.optString("bespeaktime");
                            String bikeAddress = mObject.optString("gpsaddress");
                            String bikeState = mObject.optString("state");
                            String bikePZ = mObject.optString("equipmentname");
                            String userId = mObject.optString("userid");
                            if (bikeAddress.equals("") || bikeAddress == "" || bikeAddress == null || bikeAddress.isEmpty() || bikeAddress.equals("null"))
                            {
                                bikeAddress = "未获取到";
                            }
                            // Codes "0" to "3" become labels, and any other value, such as "5", is
                            // shown as received.
                            if (bikeState.equals("0"))
                            {
                                bikeState = "预约成功待使用";
                            } else if (bikeState.equals("1"))
                            {
                                bikeState = "预约成功已使用";
                            } else if (bikeState.equals("2"))
                            {
                                bikeState = "预约失败";
                            } else if (bikeState.equals("3"))
                            {
                                bikeState = "取消预约";
                            }
                            BikeStateBean mCRBean = new BikeStateBean();
                            mCRBean.setDeviceno(deviceNum);
                            mCRBean.setUserid(userId);
                            mCRBean.setGpsaddress(bikeAddress);
                            mCRBean.setOrdertime(orderTime);
                            mCRBean.setPzname(bikePZ);
                            mCRBean.setSeqno(seqno);
                            mCRBean.setState(bikeState);
                            totalist.add(mCRBean);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Sits outside the try, so rows added before a JSON error in a later element
                    // are still displayed.
                    adapter.notifyDataSetChanged();
                } else
                {
                    try
                    {
                        // An error reply carrying a Message field is parsed as a single JSON
                        // object and its text is shown. Any other body gets a generic retry
                        // prompt.
                        if (responseInfo.result.contains("Message"))
                        {
                            JSONObject msgObject = new JSONObject(responseInfo.result);
                            msgMessage = msgObject.optString("Message");
                            Toast.makeText(getActivity(), msgMessage, 1500).show();
                        } else
                        {
                            Toast.makeText(getActivity(), "请求失败请重试！", 1500).show();
                        }

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        mAbPullToRefreshView = (AbPullToRefreshView) rootView.findViewById(R.id
                .pull_refresh_view_fragment_using_bike_state);
        lvSeven = (ListView) rootView.findViewById(R.id.lv_using_bike_state);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setLoadMoreEnable(false);
        totalist = new ArrayList<BikeStateBean>();
        adapter = new BikeStateAdapter(getActivity(), totalist);
        lvSeven.setAdapter(adapter);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view)
    {
        // The Handler is bound to the calling thread's looper, so the Runnable runs on the UI
        // thread 1000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                totalist.clear();
                adapter.notifyDataSetChanged();
                getData();
                // Runs right after the request is sent, not when the reply arrives, so the header
                // closes while the list may still be empty.
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 1000);
    }
}
