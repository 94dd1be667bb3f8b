/*
 * Lists the current user's rides that are in progress or temporarily parked. getData uses the
 * stored phone number as the user id and signs the query the same way as the route screen. It then
 * sends a GET request and parses the JSON array into CyclingRecordBean rows. mTotalist is shared
 * with UsingBikeAdapter, which is notified after parsing. Pull-down refresh clears the list and
 * refetches after one second; load-more is switched off.
 */
package com.az.elbopenlock;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.newelblock.R;
import com.az.newelblock.activity.BaseActivity;
import com.az.newelblock.adapter.UsingBikeAdapter;
import com.az.newelblock.bean.CyclingRecordBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsingBikeActivity extends BaseActivity implements View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener{

	private ListView lvUB;
	private ImageView imgBack;
	private AbPullToRefreshView mAbPullToRefreshView;
	
	private String usingBikeURL;
	long time;
	
	private String bTime,oNUM,bPZ,bState,SBH;
	private String mMessage,endResult,msgMessage;
	private String mResult;
	private String mapSort,subString,differentTime,sign32;
	private String userTel;
	
	/**
	 * The adapter keeps this same list object, so it must be changed in place with clear/add,
	 * never reassigned.
	 */
	private List<CyclingRecordBean> mTotalist	;//正在使用列表
	private UsingBikeAdapter adapter;
	
	//加密
	private Map<String, String>map = null;
	private List<Map.Entry<String, String>> mapList = null;
	private String privateKey=AppComm.Key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_using_bike);
		initView();
		getData();
	}

	private void getData() {
		userTel = PreferenceUtil.getInstance(UsingBikeActivity.this)
				.getUserTel("");
		// The phone number is the userid in both the URL and the signed map, so both stay in step.
		usingBikeURL=HttpURL.URL_USINGBIKE+"?userid="+userTel;
		
		time = System.currentTimeMillis() / 1000;
		differentTime = String.valueOf(time);
		
		//加密代码
		map = new HashMap<String, String>();
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// Sorted by key the order is ts, uid, userid, since "uid" sorts before "userid" ('i' <
		// 's'). For example: "ts=100&uid=110&userid=T".
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
			// 升序排序
			@Override
			public int compare(Map.Entry<String, String> o1,
							   Map.Entry<String, String> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
		});
		String mapAll="";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort=mapping.getKey() + "=" + mapping.getValue();
			mapAll=mapAll+mapSort+"&";
		}
		//得到截断最后字符后的字符串
		subString=mapAll.substring(0, mapAll.length()-1);
		//加密加盐操作
		String all=subString+privateKey;
		//字符串key加密转成sign
		sign32=MyMD5.md5(all);
		
		RequestParams mRP=new RequestParams();
		mRP.addHeader("sign",sign32);
		mRP.addHeader("ts",differentTime);
		mRP.addHeader("uid", "110");
		
		// 5000 ms timeout; cached GET replies expire after 3000 ms.
		HttpUtils  mUtils=new HttpUtils(5000);
		mUtils.configCurrentHttpCacheExpiry(3000);
		mUtils.send(HttpRequest.HttpMethod.GET, usingBikeURL,mRP, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UsingBikeActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// A reply counts as a record list only if its text contains "seqno".
				if (!responseInfo.result.equals(null)
						&& responseInfo.result.contains("seqno")) {
					try {
						JSONArray mArray=new JSONArray(responseInfo.result);
						// The clear runs only after the array has parsed. A reply that is not a
						// JSON array leaves the old rows in place.
						mTotalist.clear();
						for (int i=0;i<mArray.length();i++) {
							JSONObject mObject=(JSONObject)mArray.get(i);
							String orderNum=mObject.optString("seqno");
							String orderTime=mObject.optString("createdate");
							String bikePZ=mObject.optString("equipmentname");
							String deviceNum=mObject.optString("deviceno");
							String bikeUser=mObject.optString("userid");
							String bikeState=mObject.optString("status");
							
							// The numeric status becomes display text before it is stored: "3" is
							// 临时停车, "1" is 正在使用, and any other value is 状态不明.
							if (bikeState.equals("3")) {
								bikeState="临时停车";
							}else if(bikeState.equals("1")){
								bikeState="正在使用";
							}else {
								bikeState="状态不明";
							}
							CyclingRecordBean mCRBean=new CyclingRecordBean();
							mCRBean.setSeqno(orderNum);
							mCRBean.setCreatedate(orderTime);
							mCRBean.setEquipmentName(bikePZ);
							mCRBean.setDeviceno(deviceNum);
							mCRBean.setUserid(bikeUser);
							mCRBean.setStatus(bikeState);
							
							mTotalist.add(mCRBean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// This also runs after a JSONException, showing whatever rows were added
					// before the failing element.
					adapter.notifyDataSetChanged();
				}else {
					//错误信息弹窗通知
					try {
						// Same unescaping as on the route screen: remove the backslashes, drop the
						// outer quotes, then parse the object and read its "Message" field.
						if (responseInfo.result.contains("\\")) {
							mResult=responseInfo.result.replace("\\","");
							endResult=mResult.substring(1,mResult.length()-1);
							JSONObject eObject=new JSONObject(endResult);
							mMessage=eObject.optString("Message");
							Toast.makeText(UsingBikeActivity.this, mMessage+"请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
						}else {
							
							JSONObject msgObject=new JSONObject(responseInfo.result);
							msgMessage=msgObject.optString("Message");
							Toast.makeText(UsingBikeActivity.this, msgMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initView() {
		mAbPullToRefreshView=(AbPullToRefreshView)findViewById(R.id.pull_refresh_using_bike);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setLoadMoreEnable(false);//关闭上拉加载更多
		
		lvUB=(ListView)findViewById(R.id.lv_using_bike);
		mTotalist	= new ArrayList<CyclingRecordBean>();
		adapter=new UsingBikeAdapter(this, mTotalist);
		lvUB.setAdapter(adapter);
		
		imgBack=(ImageView)findViewById(R.id.image_back_usingbike);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_usingbike:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// The list empties one second after the pull. onHeaderRefreshFinish runs right after the
		// request is sent, not when the reply arrives, because send returns at once and the reply
		// comes through the callback.
		new Handler().postDelayed(new Runnable() {	
			@Override
			public void run() {
				mTotalist.clear();
				adapter.notifyDataSetChanged();
				getData();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}
}
