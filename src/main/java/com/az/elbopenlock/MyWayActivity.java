/*
 * Shows the route of one ride on an AMap map. onCreate takes the "DeviceNo" extra as the order
 * number. initView gets the map and creates the point list, then getData sends a signed GET
 * request. On success the reply's JSON array of latitude/longitude pairs fills mAllList, and
 * drawLines draws it as start and end markers joined by a blue polyline. Error replies become
 * toasts, and a message containing "没有" hides the map and shows that text instead; the lifecycle
 * overrides pass each event on to the MapView.
 */
package com.az.elbopenlock;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.az.newelblock.R;
import com.az.newelblock.activity.BaseActivity;
import com.az.newelblock.bean.MyLatLonBean;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.MyMD5;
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

public class MyWayActivity extends BaseActivity implements View.OnClickListener{

	private MapView mapView;
	private TextView tvNoData;
	private AMap aMap;
	private ImageView imgBack;
	
	private String myWayURL;
	private String mMessage,endResult,mResult,msgMessage;
	private String mOrderNum;
	private String differentTime,subString;
	private String mapSort,sign32;
	private Polyline polyline;
	
	//经纬度点
	private LatLng pLatLon;
	/**
	 * Holds the parsed points for the current reply. It is created in initView, so initView must
	 * run before the request callback can use it.
	 */
	private List<MyLatLonBean> mAllList;
	//加密
	private Map<String, String>map = null;
	private List<Map.Entry<String, String>> mapList = null;
	private String privateKey=AppComm.Key;
	
	long time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_way);
		mapView=(MapView)findViewById(R.id.map_my_way);
		// The MapView must receive onCreate with the saved state before initView calls getMap on
		// it.
		mapView.onCreate(savedInstanceState);
		
		mOrderNum=getIntent().getStringExtra("DeviceNo");
		
		// initView comes first because the request callback uses mAllList, aMap and tvNoData,
		// which it sets up.
		initView();
		
		getData();
	}
	
	private void getData() {
		
		// The same seqno value is sent in the query string and in the signed parameter map, so
		// both must use mOrderNum.
		myWayURL=HttpURL.URL_MYWAY+"?seqno="+mOrderNum;
		
		//获取当前时间戳，精确到秒
		time = System.currentTimeMillis()/1000;
		// The timestamp is in seconds, and the same string is both signed and sent as the "ts"
		// header. One of the error toasts asks the user to check the phone's clock.
		differentTime=String.valueOf(time);
		
		//加密代码
		map = new HashMap<String, String>();
		map.put("seqno", mOrderNum);
		map.put("ts", differentTime);
		map.put("uid", "110");
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// Sorting by key makes the signed string independent of HashMap order. Here it is always
		// seqno, ts, uid, e.g. "seqno=A1&ts=100&uid=110".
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
		
		// 5000 ms timeout, and cached GET replies expire after 3000 ms.
		HttpUtils mUtils=new HttpUtils(5000);
		mUtils.configCurrentHttpCacheExpiry(3000);
		mUtils.send(HttpRequest.HttpMethod.GET, myWayURL, mRP, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyWayActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 绘制轨迹
				if (!responseInfo.result.equals(null)
						&& responseInfo.result.contains("longitude")) {

					try {
						// Clearing first keeps a repeated reply from appending to the previous
						// points.
						mAllList.clear();
						JSONArray mArray = new JSONArray(responseInfo.result);
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mObject = (JSONObject) mArray.get(i);
							String mLat = mObject.optString("latitude");
							String mLon = mObject.optString("longitude");
							MyLatLonBean mLBean = new MyLatLonBean();
							mLBean.setLatitude(mLat);
							mLBean.setLongitude(mLon);
							mAllList.add(mLBean);
						}

						System.out.println(mAllList.size() + "数据:"
								+ mAllList.toString());
						drawLines();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 错误信息弹窗通知
					try {
						// An escaped reply is a JSON string wrapping an object. For example,
						// "{\"Message\":\"x\"}" loses its backslashes, then its outer quotes, and
						// parses as {"Message":"x"}.
						if (responseInfo.result.contains("\\")) {
							mResult = responseInfo.result.replace("\\", "");
							endResult = mResult.substring(1,
									mResult.length() - 1);
							JSONObject eObject = new JSONObject(endResult);
							mMessage = eObject.optString("Message");
							Toast.makeText(
									MyWayActivity.this,
									mMessage
											+ "请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
						} else {

							JSONObject msgObject = new JSONObject(
									responseInfo.result);
							msgMessage = msgObject.optString("Message");
							// Only messages containing "没有" swap the map for the text view; other
							// messages just toast.
							if (msgMessage.contains("没有")) {
								mapView.setVisibility(View.GONE);
								tvNoData.setText(msgMessage);
							}
							Toast.makeText(MyWayActivity.this, msgMessage, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Each point's coordinate strings go through Double.parseDouble, which throws
			// NumberFormatException on non-numeric text; only JSONException is caught around this
			// call. With a single point, the start and end markers land on the same spot.
			private void drawLines() {
				List<LatLng> latLngs=new ArrayList<LatLng>();
				int dataSize=mAllList.size();
				LatLng[] points = new LatLng[dataSize];
				for (int i=0;i<dataSize;i++) {
					pLatLon=new LatLng(Double.parseDouble(mAllList.get(i).getLatitude()), 
							Double.parseDouble(mAllList.get(i).getLongitude()));
					
					if (i==0) {
						if (aMap!=null) {
							// The camera centres on the first point at zoom 10 before any markers
							// are added.
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom( 
									new LatLng(Double.parseDouble(mAllList.get(0).getLatitude()),
										Double.parseDouble(mAllList.get(0).getLongitude())),10.0f));
							System.out.println("我是不=null!!!");
						}
						aMap.addMarker(new MarkerOptions().position(pLatLon).icon(
								BitmapDescriptorFactory.fromResource(R.drawable.way_start)));
					}
					
					if (i==dataSize-1) {
						aMap.addMarker(new MarkerOptions().position(pLatLon).icon(
								BitmapDescriptorFactory.fromResource(R.drawable.way_end)));
					}
					points[i] = pLatLon;
					latLngs.add(new LatLng(Double.parseDouble(mAllList.get(i).getLatitude()),
							Double.parseDouble(mAllList.get(i).getLongitude())));
				}
				
				//画线
				polyline=aMap.addPolyline(new PolylineOptions().addAll(latLngs)
						.width(10).color(Color.BLUE));
			}
		});
	
	}

	private void initView() {
		tvNoData=(TextView)findViewById(R.id.tv_no_data);
		imgBack=(ImageView)findViewById(R.id.image_back_my_way);
		imgBack.setOnClickListener(this);
		
		mAllList=new ArrayList<MyLatLonBean>();
		
		// getMap is taken once, and text labels get z-index 2.
		if(aMap==null) {
			aMap=mapView.getMap();
			aMap.setMapTextZIndex(2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_my_way:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * MapView needs onResume/onPause/onSaveInstanceState/onDestroy forwarded to match the
	 * activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
