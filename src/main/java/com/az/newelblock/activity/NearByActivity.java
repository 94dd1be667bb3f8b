/*
 * Shows nearby devices on an AMap map, draws a walking route to a tapped marker, and handles
 * reservation and scan-to-unlock. initData attaches the map and registers the activity as its
 * location source, so the map calls activate, which starts the location client. Each successful
 * fix in onLocationChanged updates the shared coordinates in MyApplication and mGetLatLng and,
 * while mTag2KM is false, calls getCloudsData, which pages through a cloud table over HTTP and
 * adds one marker per new device name. Tapping a marker starts a walk-route query whose result
 * fills the info panel. The scan button first fetches signed user data in limitsOfScan, then
 * launches the scanner, and onActivityResult sends a signed unlock request for the scanned device
 * number.
 */
package com.az.newelblock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.cloud.CloudItem;
import com.amap.api.services.cloud.CloudItemDetail;
import com.amap.api.services.cloud.CloudResult;
import com.amap.api.services.cloud.CloudSearch;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.az.newelblock.MyApplication;
import com.az.newelblock.R;
import com.az.newelblock.ReportBikeActivity;
import com.az.newelblock.UserGuideActivity;
import com.az.newelblock.amap.AMapUtil;
import com.az.newelblock.amap.CloudOverlay;
import com.az.newelblock.amap.ToastUtil;
import com.az.newelblock.overlay.WalkRouteOverlay;
import com.az.newelblock.scantwocode.CaptureActivity;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.MyLocationManager;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByActivity extends BaseActivity implements LocationSource, AMapLocationListener, CloudSearch.OnCloudSearchListener,
        View.OnClickListener, AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,RouteSearch.OnRouteSearchListener {
    /**
     * Obtained once in initData and set to null in onDestroy; the paged HTTP callbacks in
     * getCloudsData check for null so a late response after destruction does nothing.
     */
    private AMap aMap;
    private MapView mapView;
    private UiSettings mUiSettings;
    /**
     * Lets the first successful fix zoom the camera to level 16 once, without overriding later
     * zooms by the user.
     */
    private boolean isFirst=true;
    private MyLocationManager mLocation=null;
	private PolylineOptions mPolylineOptions;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	private CloudSearch mCloudSearch;
	private CloudOverlay mPoiCloudOverlay;
	/**
	 * Indices into mCloudItems that onCloudSearched drops after its filtering pass.
	 */
	private List mCloudPoint;
	private String mTableID = "YOUR_TABLE_ID";
	private List<CloudItem> mCloudItems = new ArrayList<CloudItem>();
	private List<CloudItem> mCloudAllItems = new ArrayList<CloudItem>();
	private ProgressDialog progDialog = null;// 进度条
	/**
	 * Marker placed by onCloudItemDetailSearched; the previous one is destroyed before a new one
	 * is added.
	 */
	private Marker mCloudIDMarer;
	/**
	 * Cloud items matched by title in onInfoWindowClick; cleared at the start of getCloudData and
	 * fixCityNearBy and added to by the cloud search callbacks.
	 */
	private ArrayList<CloudItem> items = new ArrayList<CloudItem>();
	private CloudSearch.Query mQuery;
	private String mKeyWord = "";// 要输入的poi搜索关键字
	private String mCity;
	private String change;
	/**
	 * Vertices of the outline drawn in onCloudSearched's Polygon branch; mPoint4 repeats mPoint1's
	 * coordinates, which closes the shape.
	 */
	private LatLonPoint mPoint1 = new LatLonPoint(39.941711, 116.382248);
	private LatLonPoint mPoint2 = new LatLonPoint(39.884882, 116.359566);
	private LatLonPoint mPoint3 = new LatLonPoint(39.87812, 116.43763);
	private LatLonPoint mPoint4 = new LatLonPoint(39.941711, 116.382248);
	/**
	 * Latest successful fix; used as the centre for getCloudsData and as the start of every
	 * walking route.
	 */
	private LatLonPoint mGetLatLng;
	/**
	 * Position of the last tapped marker, the end of the walking route.
	 */
	private LatLonPoint mEndPoint;
	private double mCLat;
	private double mClon;
	/**
	 * Maps a cloud item's title to its SBH custom field, recorded only for items whose YY field is
	 * "F"; onMarkerClick reads it by marker title.
	 */
	private Map<String,String> mDataMap = new HashMap<String,String>();
	private String myCLatLon;
	/**
	 * Set by getCloudData; once true, later location fixes stop re-running getCloudsData.
	 */
	private boolean mTag2KM = false;
	/**
	 * When true, onMarkerClick returns false without opening the panel; the refresh button resets
	 * it.
	 */
	private boolean mCloudTag = false;
	private String scanResult;
	/**
	 * Time of the last back press that showed the exit hint, compared against a 2000 ms window in
	 * onKeyDown.
	 */
	private long exitTime = 0;
	/**
	 * 1 while a limitsOfScan request is in flight; the scan button ignores taps until either
	 * callback sets it back to 0.
	 */
	private int chickFlag = 0;
	private int radiusNearBy;
	private String realname;
	private String userTel;
	/**
	 * 扫码
	 */
	private ImageView imgScan;
	private ImageView imgLoaction;
	private ImageView imgreport;
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;

	/**
	 * Device names already plotted by getCloudsData, used to skip duplicates across pages and
	 * repeated fixes; cleared only by the refresh button.
	 */
	private List<Object> mdataList = new ArrayList<Object>();
	private List<Object> mdataListAll = new ArrayList<Object>();
	private String mMessage;
	private double balance;
	private double mDeposit;
	/**
	 * Appended to the sorted key=value string before MD5 hashing in both signed requests.
	 */
	private String privateKey = AppComm.Key;
	private String sign32;
	private String diffTime;

	private String mTitle;
	private String numFind;
	private String mSBH;
	private String mSign32;
	private TextView tvMStandard;
	private TextView tvWStandard;
	private String mResult;
	private String endResult;
	/**
	 * myDistance holds the formatted walking distance of the last route; the other two are read
	 * from preferences when reserving.
	 */
	String myDistance, myDepoistM, myBalanceM;
	boolean lockFlag = true;
	private String markerLocation;
	private String mapSort;
	private String mapTSort;
	private String subString;
	private String subStr;
	private String lockOpenOrClose;
	private String lockURL;
	private TextView tvMSBH;
	private TextView tvAddress;
	private TextView tvDis;
	/**
	 * Carried from fix to fix and passed back into CommonUtil.getBearing so a new bearing can
	 * build on the previous one.
	 */
	private double Bearing;

	long mTime, time;
	private String differentTime;

	private String userDataURL;
	private ImageView imgRefresh;
	private LinearLayout linMap;
	private RouteSearch routeSearch;
	
	private TextView tvNearbyOrder;
	private ImageView imgHelp;
	private TextView mLocationErrText;
	private LinearLayout tvOrder;
	private ImageView imgBack;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The marker info panel stays hidden until onMarkerClick shows it.
        setContentView(R.layout.activity_nearby);
        linMap=(LinearLayout) findViewById(R.id.lin_map_lin);
        linMap.setVisibility(View.GONE);   
        tvMStandard = (TextView) findViewById(R.id.tv_nearby_bike_money);
        tvWStandard = (TextView) findViewById(R.id.tv_nearby_bike_money_word);        
        realname = PreferenceUtil.getInstance(this).getString("mFullName", "");        
	    userTel = PreferenceUtil.getInstance(this).getUserTel("");	 	   
        mapView = (MapView) findViewById(R.id.map_nearby);
        // MapView must receive onCreate with the saved state before initData calls getMap; the
        // other lifecycle callbacks are forwarded in onResume, onPause, onSaveInstanceState and
        // onDestroy.
        mapView.onCreate(savedInstanceState);
		initNearBy();	
		// initData later creates and registers another CloudSearch in this field, so the one used
		// for queries is the one made there.
		mCloudSearch = new CloudSearch(this);
		mCloudSearch.setOnCloudSearchListener(this);
		imgBack=(ImageView) findViewById(R.id.image_back_nearby);
        imgBack.setOnClickListener(new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Preferences are read again at click time so a login completed on another screen
			// counts.
			userTel = PreferenceUtil.getInstance(NearByActivity.this).getUserTel("");
			realname=PreferenceUtil.getInstance(NearByActivity.this).getString("mFullName", "");
			if(!userTel.equals("")){
			CommonUtil.gotoActivity(NearByActivity.this, HomeActivity.class, false);
			}else{
				Toast.makeText(NearByActivity.this, "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
				CommonUtil.gotoActivity(NearByActivity.this, LoginActivity.class, false);
			}
		}
	});
		// Runs after the map view has its onCreate; attaching the map here is what leads to
		// activate and the first location fix.
		initData();              			
    }
	/**
	 * 查询当前位置附近的ELB，按每页100条分页加载
	 */
	private void getCloudsData(LatLonPoint myLatLng) {
		// mGetLatLng is set only by a successful fix, so a null point here means no location has
		// arrived yet; the dialog is dismissed and the user is told to check network or GPS.
		if(myLatLng==null||myLatLng.equals("")){
			dissmissProgressDialog();
			Toast.makeText(getApplicationContext(), "定位失败请检查是否开启网络或GPS定位！",
					Toast.LENGTH_SHORT).show();
		}else{
		// The center parameter is longitude first, then latitude, the reverse of LatLonPoint's
		// constructor order.
		myCLatLon = myLatLng.getLongitude() + "," + myLatLng.getLatitude();
		final String getCloudsDataURL = HttpURL.URL_GETCLOUDSDATA + "tableid="
				+ AppComm.mTableID + "&center=" + myCLatLon + "&radius=" + AppComm.mRadius
				+ "&filter=YY:F&limit=100&page=1&key=" + AppComm.mGDKey;
		// 3000 ms timeout, cache expiry 0 so every call reaches the network, and one retry.
		HttpUtils mUtils = new HttpUtils(3000);
		mUtils.configCurrentHttpCacheExpiry(0);
		mUtils.configRequestRetryCount(1);
		mUtils.send(HttpRequest.HttpMethod.GET, getCloudsDataURL, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dissmissProgressDialog();
				Toast.makeText(NearByActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A body without "count" is treated as a failed query and the user is asked to
				// refresh.
				if (!responseInfo.result.equals(null) && responseInfo.result.contains("count")) {
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						int mNum = jo.optInt("count");
						// Casting to double before dividing keeps the fraction; with integer
						// division 250/100 would give 2 and the last 50 rows would never be
						// requested.
						final double mNumData = (double)mNum/100;
						double myGetNum = Math.ceil(mNumData);
						if(myGetNum==0){
							dissmissProgressDialog();
						}else{
							// All page requests are sent at once and their responses can arrive in
							// any order, which is why plotting relies on mdataList to skip
							// repeats.
							for(int i=1; i<=myGetNum; i++){
								final String getCloudsDataURL = HttpURL.URL_GETCLOUDSDATA + "tableid="
										+ AppComm.mTableID + "&center=" + myCLatLon + "&radius=" + AppComm.mRadius
										+ "&filter=YY:F&limit=100&page="+ i +"&key=" + AppComm.mGDKey;
								final HttpUtils myUtils = new HttpUtils(3000);
								myUtils.configCurrentHttpCacheExpiry(0);
								myUtils.configRequestRetryCount(1);
								myUtils.send(HttpRequest.HttpMethod.GET, getCloudsDataURL, new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException error, String msg) {
									}
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										// The activity may have been destroyed, nulling aMap,
										// between sending the request and this response.
										if (aMap == null) {
											return;
										}
										if (!responseInfo.result.equals(null) && responseInfo.result.contains("count")) {
										try {
											JSONObject jo = new JSONObject(responseInfo.result);
											JSONArray myArray = jo.getJSONArray("datas");
											for(int j =0; j<myArray.length(); j++){
												 JSONObject mOA = (JSONObject) myArray.get(j);
												 String deviceNum = mOA.optString("_name");
												 String mDLatLon = mOA.optString("_location");	
												 String mDataAdress = mOA.optString("_address");														
												 // _location is "lon,lat", so index 0 is longitude
												 // and index 1 latitude; LatLng below takes latitude
												 // first.
												 String[] mDArr = mDLatLon.split(",");
												 String lonText = mDArr[0];
												 String latText = mDArr[1];
												 double mDataLon =Double.valueOf(lonText);
												 double mDataLat =Double.valueOf(latText);
												// Deduplicates by _name, so a device already on the
												// map from an earlier page or an earlier fix is not
												// drawn twice.
												if (!mdataList.contains(deviceNum)) {
													mdataList.add(deviceNum);
													LatLng cloudsData = new LatLng(mDataLat, mDataLon);
													// Title and snippet carry the device name and
													// address, which onMarkerClick reads back for the
													// panel and for mDataMap lookup.
													myAddMarker = aMap.addMarker(new MarkerOptions()
															.position(cloudsData).icon(BitmapDescriptorFactory
																	.fromResource(R.drawable.bike_marker))
																	.title(deviceNum).snippet(mDataAdress));
													// The dialog is closed as soon as any new marker is
													// drawn, possibly before the other pages finish.
													dissmissProgressDialog();
													markerCount++;
													System.out.println(deviceNum +"/////" + markerCount);
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}}else{
											Toast.makeText(NearByActivity.this, "请刷新一下！", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(NearByActivity.this, "请刷新一下！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	   }
	}
	/**
	 * Starts at 1 and is only incremented and printed; it is never reset, not even by refresh.
	 */
	int markerCount = 1;
	Marker myAddMarker;
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			if(System.currentTimeMillis() - exitTime > 2000){   
		        Toast.makeText(NearByActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                               
		        exitTime = System.currentTimeMillis();   
		    }else{
		        for (int i=0; i<activityList.size(); i++) {
					if (null!=activityList.get(i)) {
						activityList.get(i).finish();
					}
				}
		    }
			return true;
		} else if(keyCoder == KeyEvent.KEYCODE_HOME){
			Toast.makeText(NearByActivity.this, "请双击返回键退出", Toast.LENGTH_SHORT).show(); 
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}
	
	/**
	 * 扫码返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				scanResult = data.getExtras().getString("result");
				if (scanResult.length() >= 3) {
					Log.i("扫码结果为：", scanResult);
					lockOpenOrClose = "/Onlock";
					// Longitude and latitude travel only in the query string; they are not among
					// the signed fields below.
					lockURL = HttpURL.URL_LOCK + lockOpenOrClose + "?userid="
							+ userTel + "&deviceno=" + scanResult
							+ "&Lon=" + MyApplication.Longitude
							+ "&Lat=" + MyApplication.Latitude
							;
					// The timestamp is in seconds and is both signed and sent as the ts header, so
					// the phone clock must match the server's; the error toasts below say so.
					mTime = System.currentTimeMillis() / 1000;
					diffTime = String.valueOf(mTime);
					map = new HashMap<String, String>();
					map.put("userid", userTel);
					map.put("deviceno", scanResult);
					map.put("ts", diffTime);
					map.put("uid", "110");
					mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
					// Sorting by key makes the signed string deterministic: the keys come out as
					// deviceno, ts, uid, userid, giving "deviceno=..&ts=..&uid=110&userid=..".
					Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
								public int compare(Map.Entry<String, String> mapping1,Map.Entry<String, String> mapping2) {
									return mapping1.getKey().compareTo(mapping2.getKey());
								}

							});
					String mapSum = "";
					for (Map.Entry<String, String> mapping : mapList) {
						mapTSort = mapping.getKey() + "=" + mapping.getValue();
						String element = mapTSort + "&";
						mapSum = mapSum + element;
					}
					// Drops the trailing "&", then appends the key with no separator before
					// hashing.
					subStr = mapSum.substring(0, mapSum.length() - 1);
					String mAll = subStr + privateKey;
					mSign32 = MyMD5.md5(mAll);
					RequestParams params = new RequestParams();
					// The signature, timestamp and uid go in headers, not in the query string.
					params.addHeader("sign", mSign32);
					params.addHeader("ts", diffTime);
					params.addHeader("uid", "110");
					HttpUtils mUtils = new HttpUtils();
					mUtils.configTimeout(5000);
					mUtils.configSoTimeout(5000);
					// Zero retries means a timed-out unlock command is not sent a second time.
					mUtils.configCurrentHttpCacheExpiry(1000);
					mUtils.configRequestRetryCount(0);
					mUtils.send(HttpRequest.HttpMethod.GET, lockURL, params,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException error,
										String msg) {
									Toast.makeText(NearByActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
								}
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// A body containing "0037" counts as a successful unlock
									// command; any other body goes to the error handling below.
									if (!responseInfo.result.equals(null)
											&& responseInfo.result
													.contains("0037")) {
										try {
											JSONObject jo = new JSONObject(
													responseInfo.result);
											mMessage = jo
													.optString("Message");
											Toast.makeText(
													NearByActivity.this,
													 "下发开锁指令成功！",
													Toast.LENGTH_SHORT)
													.show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										try {
											// Some error bodies are a JSON object serialised as an
											// escaped, quoted string. Removing every backslash and
											// then cutting the first and last characters turns
											// "{\"Message\":\"x\"}" into {"Message":"x"}, which
											// can then be parsed.
											if (responseInfo.result.contains("\\")) {
												mResult = responseInfo.result.replace(
														"\\", "");
												endResult = mResult.substring(
														1,
														mResult.length() - 1);
												JSONObject jo = new JSONObject(
														endResult);
												mMessage = jo
														.optString("Message");
												Toast.makeText(
														NearByActivity.this,
														mMessage + "请检查手机是否为当前时间并重试！",
														Toast.LENGTH_SHORT)
														.show();
											} else if (responseInfo
													.result
													.contains("BalanceF")) {
												CommonUtil
														.gotoActivity(
																NearByActivity.this,
																AliPayRechargeCustomActivity.class,
																false);
											} else if (responseInfo
													.result
													.contains("DepositF")) {
												CommonUtil
														.gotoActivity(
																NearByActivity.this,
																RechargePaymentActivity.class,
																false);
											} else {
												JSONObject jo = new JSONObject(
														responseInfo.result);
												mMessage = jo
														.optString("Message");
												Toast.makeText(
														NearByActivity.this,
														mMessage,
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
				} else {
					Toast.makeText(this, "扫码错误，请重试！", Toast.LENGTH_SHORT).show();							
				}
			}
		}
	}
	/**
	 * Runs the SDK cloud search in a 2000 m circle around the shared coordinates; results arrive
	 * in onCloudSearched. A latitude or longitude of 0 is treated as no fix yet, and the user is
	 * asked to wait.
	 */
	private void getCloudData() {
		if(MyApplication.Latitude!=0&&MyApplication.Longitude!=0){
		showProgressDialog("searchByBound");// 显示进度框
		items.clear();
		radiusNearBy = 2000;
		CloudSearch.SearchBound bound2 = new CloudSearch.SearchBound(new LatLonPoint(
				MyApplication.Latitude, MyApplication.Longitude), radiusNearBy);
		try {
			mQuery = new CloudSearch.Query(mTableID, mKeyWord, bound2);
			// A page size of 10000 is requested so that a single page holds the results.
			mQuery.setPageSize(10000);
			int pageNum = mQuery.getPageNum();
			mQuery.getPageSize();
			System.out.println(pageNum);
			CloudSearch.Sortingrules sortingRules = new CloudSearch.Sortingrules("_id", false);
			mQuery.setSortingrules(sortingRules);
			mCloudSearch.searchCloudAsyn(mQuery);// 异步搜索
		} catch (AMapException e) {
			e.printStackTrace();
		}
		// Set even if building the query threw, so location fixes stop triggering getCloudsData
		// either way.
		mTag2KM = true;
		}else{
			Toast.makeText(this, "定位中，请稍等...", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Fetches the user's balance, deposit and identity, stores them in preferences for later
	 * checks, then chooses the next screen. No card number, or "null", opens RealNameActivity.
	 * With a deposit above 0, a negative balance opens the recharge screen, and otherwise the
	 * scanner opens with request code 0. A deposit of 0 or less, or a missing one (optDouble gives
	 * NaN, and NaN > 0 is false), opens RechargePaymentActivity. Example: Deposit 99, Balance 0
	 * opens the scanner.
	 */
	private void limitsOfScan() {
		userDataURL = HttpURL.URL_USERDATA + "?userid=" + userTel;
		time = System.currentTimeMillis() / 1000;
		differentTime = String.valueOf(time);
		// Signed the same way as the unlock request, with keys ts, uid and userid.
		map = new HashMap<String, String>();
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// 根据Key排序
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
			public int compare(Map.Entry<String, String> mapping1,
					Map.Entry<String, String> mapping2) {
				return mapping1.getKey().compareTo(mapping2.getKey());
			}

		});
		// 将map转换为k1=v1&k2=v2的形式，用于签名
		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			String element = mapSort + "&";
			mapAll = mapAll + element;
		}
		subString = mapAll.substring(0, mapAll.length() - 1);
		String all = subString + privateKey;
		sign32 = MyMD5.md5(all);
		RequestParams mParams = new RequestParams();
		mParams.addHeader("sign", sign32);
		mParams.addHeader("ts", differentTime);
		mParams.addHeader("uid", "110");
		// 8000 ms timeout and a 1000 ms cache expiry for this user-data request.
		HttpUtils mUtils = new HttpUtils(8000);
		mUtils.configCurrentHttpCacheExpiry(1000);		
		mUtils.send(HttpRequest.HttpMethod.GET, userDataURL, mParams,
				new RequestCallBack<String>() {
					public void onFailure(HttpException error, String msg) {
						// Resetting here and in onSuccess lets the scan button send a new request
						// after any outcome.
						chickFlag = 0;
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						chickFlag = 0;
						if (!responseInfo.result.equals(null)
								&& responseInfo.result.contains("Balance")) {
							try {
								JSONObject jb = new JSONObject(responseInfo.result);
								balance = jb.optDouble("Balance");
								mDeposit = jb.optDouble("Deposit");
								PreferenceUtil.getInstance(getApplicationContext())
										.setString(
												"mBalanceMoney",
												balance + "");
								PreferenceUtil.getInstance(getApplicationContext())
										.setString(
												"mDepositMoney",
												mDeposit + "");
								String mCardNumber = jb
										.optString("CardNumber");
								String mFullName = jb
										.optString("FullName");
								if (mCardNumber.equals("")
										|| mCardNumber == null
										|| mCardNumber.equals("null")) {
									CommonUtil.gotoActivity(NearByActivity.this,
											RealNameActivity.class, false);
								} else {
									// The stored name and card id are what the reservation path in
									// onClick checks for real-name status.
									PreferenceUtil.getInstance(
											getApplicationContext())
											.setString(
													"mFullName",
													mFullName);
									PreferenceUtil.getInstance(
											getApplicationContext())
											.setUserCARID(mCardNumber);
									if (mDeposit > 0) {
										if (balance < 0) {
											CommonUtil
													.gotoActivity(
															NearByActivity.this,
															AliPayRechargeCustomActivity.class,
															false);
										} else {
											Intent intent = new Intent(
													NearByActivity.this,
													CaptureActivity.class);
											startActivityForResult(
													intent, 0);
										}
									} else {
										CommonUtil
												.gotoActivity(
														NearByActivity.this,
														RechargePaymentActivity.class,
														false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							try {
								// Same escaped-string handling as the unlock error path: strip
								// backslashes, drop the outer quotes, then read Message.
								if (responseInfo.result.contains("\\")) {
									mResult = responseInfo.result.replace("\\",
											"");
									endResult = mResult.substring(1,
											mResult.length() - 1);
									JSONObject jo = new JSONObject(
											endResult);
									mMessage = jo.optString("Message");
									Toast.makeText(
											NearByActivity.this,
											mMessage + "请检查手机是否为当前时间并重试！",
											Toast.LENGTH_SHORT)
											.show();
									Log.i("开锁提示信息：", "开锁提示信息："
											+ mMessage + "");
								} else {
									JSONObject joq = new JSONObject(
											responseInfo.result);
									mMessage = joq
											.optString("Message");
									Toast.makeText(NearByActivity.this,
											mMessage, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
}
	/**
	 * 按传入的城市搜索
	 */
	private void fixCityNearBy() {
		showProgressDialog("searchByLocal");// 显示进度框
		items.clear();
		CloudSearch.SearchBound bound1 = new CloudSearch.SearchBound(change);
		try {			
			mQuery = new CloudSearch.Query(mTableID, mKeyWord, bound1);
			mCloudSearch.searchCloudAsyn(mQuery);// 异步搜索
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据传入的changeCity决定初始化附近界面或按城市搜索
	 */
	private void getCity() {
		change = getIntent().getStringExtra("changeCity");
		if (change.equals("homeFragment")) {
			initNearBy();			
		} else if(change.equals("twoScan")){
			initNearBy();		
		}else{
			fixCityNearBy();			
		}
	}
	/**
	 * 附近ELB初始化
	 */
	private void initNearBy() {
		tvDis=(TextView) findViewById(R.id.tv_nearby_dis);
		tvOrder=(LinearLayout) findViewById(R.id.tv_nearby_bike_order);
		tvOrder.setOnClickListener(NearByActivity.this);
		tvAddress=(TextView) findViewById(R.id.tv_nearby_address);
		tvMSBH=(TextView) findViewById(R.id.tv_nearby_bike_sbh);
		tvNearbyOrder=(TextView) findViewById(R.id.tv_nearby_order);
		tvNearbyOrder.setOnClickListener(NearByActivity.this);
		// 刷新
		imgRefresh = (ImageView) findViewById(R.id.img_refresh);
		// 帮助
		imgHelp = (ImageView) findViewById(R.id.img_help);
		// 扫码
		imgScan = (ImageView) findViewById(R.id.img_scan_twoceode);
		// 定位
		imgLoaction = (ImageView) findViewById(R.id.img_location);
		// 举报
		imgreport = (ImageView) findViewById(R.id.img_report);
		imgreport.setOnClickListener(NearByActivity.this);
		imgLoaction.setOnClickListener(NearByActivity.this);
		imgScan.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
		imgHelp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_nearby_bike_order:
            CommonUtil.gotoActivity(NearByActivity.this, KMActivity.class, false);
			break;
		// Reservation checks run in order: logged in, real name present, stored deposit above 0,
		// stored balance above 0. The first failing check opens its own screen. Unlike
		// limitsOfScan, a balance of exactly 0 fails here: "0.0" is not above 0, so the recharge
		// screen opens.
		case R.id.tv_nearby_order:
			userTel = PreferenceUtil.getInstance(this).getUserTel("");
			realname = PreferenceUtil.getInstance(this).getString("mFullName", "");
			myDepoistM = PreferenceUtil.getInstance(NearByActivity.this).getString("mDepositMoney", "");
			myBalanceM = PreferenceUtil.getInstance(NearByActivity.this).getString("mBalanceMoney", "");
			if (userTel != null && !userTel.equals("")) {
				if ((realname.equals("") || realname == null || realname.equals("null"))) {
					CommonUtil.gotoActivity(NearByActivity.this,RealNameActivity.class, false);
				} else if (myDepoistM.equals("") || myDepoistM == null || !(Double.valueOf(myDepoistM) > 0)) {
					CommonUtil.gotoActivity(NearByActivity.this,
							RechargePaymentActivity.class, false);
				} else if (myBalanceM.equals("") || myBalanceM == null || !(Double.valueOf(myBalanceM) > 0)) {
					CommonUtil.gotoActivity(NearByActivity.this,
							AliPayRechargeCustomActivity.class, false);
				} else {											
					// The "mSBH" extra carries myDistance, the formatted walking distance from the
					// last route search, and the coordinates are those of the last tapped marker.
					Intent mSBHIntent = new Intent(NearByActivity.this, OrderBikesActivity.class);
					mSBHIntent.putExtra("mTitle", mTitle);
					mSBHIntent.putExtra("mSBH", myDistance);
					mSBHIntent.putExtra("mAdress", markerLocation);
					mSBHIntent.putExtra("mBLat", mCLat+"");
					mSBHIntent.putExtra("mBLon", mClon+"");
					startActivity(mSBHIntent);
				}						
			} else {
				Toast.makeText(this, "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
				CommonUtil.gotoActivity(NearByActivity.this, LoginActivity.class, false);
			}
			break;
		case R.id.img_scan_twoceode:
			userTel = PreferenceUtil.getInstance(this).getUserTel("");
			if (!userTel.equals("")) {
				// Stops repeated taps from starting another limitsOfScan while one is pending.
				if(chickFlag==0){
					chickFlag = 1;					
					limitsOfScan();												
				}
			} else {
				Toast.makeText(this, "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
				CommonUtil.gotoActivity(NearByActivity.this, LoginActivity.class, false);
			}
			break;
		case R.id.img_location:
			double mLatitude = MyApplication.Latitude;
			double mLongitude = MyApplication.Longitude;
			if(mLatitude!=0&&mLongitude!=0){
			// Zoom 24 centres closely on the current fix; coordinates of 0 mean no fix yet.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.Latitude, MyApplication.Longitude),24));
			}else{
				Toast.makeText(getApplicationContext(), "定位失败请检查是否开启网络或GPS定位！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_help:
			CommonUtil.gotoActivity(this, UserGuideActivity.class,false);
			break;
		// Clearing the map and mdataList together lets getCloudsData redraw every device, since
		// the duplicate check would otherwise skip all of them. The panel is hidden and emptied
		// and mCloudTag is reset so marker taps open the panel again.
		case R.id.img_refresh:
			aMap.clear();
			mdataList.clear(); 
			showProgressDialog("数据请求中...");
			getCloudsData(mGetLatLng);
			mCloudTag = false;
			tvDis.setText("");
			linMap.setVisibility(View.GONE);
			tvAddress.setText("");
			tvMSBH.setText("");
			break;
		case R.id.img_report:
			userTel = PreferenceUtil.getInstance(this).getUserTel("");
			realname = PreferenceUtil.getInstance(this).getString("mFullName", "");
			if (!userTel.equals("")) {
					CommonUtil.gotoActivity(NearByActivity.this,
						ReportBikeActivity.class, false);
			} else {
				Toast.makeText(this, "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
				CommonUtil.gotoActivity(NearByActivity.this,
						LoginActivity.class, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The map is fetched only once; setUpMap registers this activity as the location source,
		// which triggers activate.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			setUpMap();
		}
		mCloudSearch = new CloudSearch(this);
		mCloudSearch.setOnCloudSearchListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		// This activity supplies the info window views and handles both marker and info window
		// clicks.
		aMap.setInfoWindowAdapter(this);
		aMap.setOnInfoWindowClickListener(this);
		
	    mLocationErrText = (TextView)findViewById(R.id.location_errInfo_text_nearby);
		// Hidden until onLocationChanged reports a failed fix.
		mLocationErrText.setVisibility(View.GONE);
	}
	private void setUpMap() {
		// Setting the location source and then enabling the location layer is what makes the map
		// call activate and deactivate.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is kept for onLocationChanged to draw the location dot. The client is built
		// only when none exists, so repeated activate calls do not start a second one; it runs in
		// high-accuracy mode with GPS preferred.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setGpsFirst(true);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}
	@Override
	public void deactivate() {
		// Stops and destroys the client and clears the field so that the next activate builds a
		// new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only fixes with error code 0 update state; other fixes show their code and text in the
		// error label.
		if (mListener != null && amapLocation != null) {
			if(amapLocation != null && amapLocation.getErrorCode()==0){
				// The bearing is computed before the shared coordinates are overwritten, so it is
				// measured from the previous fix to this one.
				Bearing = CommonUtil.getBearing(MyApplication.Longitude,
						 MyApplication.Latitude,amapLocation, null, Bearing);
				MyApplication.Latitude = amapLocation.getLatitude();
				MyApplication.Longitude = amapLocation.getLongitude();
				mGetLatLng = new LatLonPoint(
						amapLocation.getLatitude(),
						amapLocation.getLongitude());
				mCity = amapLocation.getCity();
				// Until getCloudData sets mTag2KM, every successful fix fetches the table again;
				// mdataList keeps the repeated results from adding duplicate markers.
				if(!mTag2KM){
					getCloudsData(mGetLatLng);
				}
                amapLocation.setBearing((float) Bearing);
    			// Passing the fix on, with its bearing set, is what moves the map's own location
    			// dot.
    			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
    			mLocationErrText.setVisibility(View.GONE);
    			if (isFirst) {     				
    				aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
    				isFirst=false;
    			}
                // Releases a MyLocationManager if one is held, once the map's own client has
                // produced a fix.
                if(mLocation!=null){
                	mLocation.destoryLocationManager();
                	mLocation=null;
                	}   
    		}else{
				String errText = "网络定位失败，请检查网络！" + amapLocation.getErrorCode()+ ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
				mLocationErrText.setVisibility(View.VISIBLE);
				mLocationErrText.setText(errText);
			}
		}
	}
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
	protected void onDestroy() {
		super.onDestroy();
		// Nulling aMap first makes in-flight page callbacks from getCloudsData return without
		// touching the map.
		aMap = null;
		mLocation=null;
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
		if(mLocation!=null){
        	mLocation.destoryLocationManager();
        	mLocation=null;
        	}
		mapView.onDestroy();
	}
	@Override
	public void onCloudItemDetailSearched(CloudItemDetail item, int rcode) {
		if (rcode == 0 && item != null) {
			if (mCloudIDMarer != null) {
				mCloudIDMarer.destroy();
			}
			aMap.clear();
			LatLng latlng = AMapUtil.convertToLatLng(item.getLatLonPoint());
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(latlng, 18f, 0,
							30)));
			mCloudIDMarer = aMap.addMarker(new MarkerOptions()
					.position(latlng)
					.title(item.getTitle())
					.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									NearByActivity.this.getResources(),
									R.drawable.amap_bus))));
			items.add(item);
			Iterator iter = item.getCustomfield().entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();// 属性名
				String val = (String) entry.getValue();// 属性值
			}
		} else {
			ToastUtil.showerror(this, rcode);
		}
	}
	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog(String status) {
		if (progDialog == null){
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索...");
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dissmissProgressDialog() {
		// Safe to call before any dialog exists, and called from several callbacks that may run in
		// any order.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Chooses which branch of onCloudSearched runs; it starts false, so the YY-only filter branch
	 * is the default.
	 */
	boolean myTag = false; 
	@Override
	public void onCloudSearched(CloudResult result, int rcode) {		
		dissmissProgressDialog();
		if(myTag){
			if (rcode == AMapException.CODE_AMAP_SUCCESS) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					if (result.getQuery().equals(mQuery)) {// 是否是同一条
						mCloudPoint = new ArrayList<Integer>();
						mCloudItems = result.getClouds();// 取得第一页的数据
						int cloudSize = mCloudItems.size();
						if (mCloudItems != null && cloudSize > 0) {
							for (int i = 0; i < cloudSize; i++) {
								// In this branch an item is kept only if its title equals numFind
								// and its YY field is "F"; every other index is queued for
								// removal.
								String cloudStatus = mCloudItems.get(i).getCustomfield().get("YY");
								String cloudNum = mCloudItems.get(i).getTitle();
								if(!numFind.equals(cloudNum)){
									mCloudPoint.add(i);
								}else{
									if (cloudStatus.equals("F")) {
										mDataMap.put(mCloudItems.get(i).getTitle(),mCloudItems.get(i).getCustomfield().get("SBH"));											
									}else{
										mCloudPoint.add(i);
									}
								}
							}
						}
						if(mCloudPoint.size()>0){
							// Removing from the highest index down keeps the indices still to be
							// removed valid. With queued indices [1, 3], index 3 goes first and
							// then 1; in ascending order, removing 1 would shift the item at 3 to
							// 2.
							for (int i = mCloudPoint.size() - 1; i >= 0; i--) {
								int num = (int) mCloudPoint.get(i);
								mCloudItems.remove(num);
							}
						}					
						if (mCloudItems != null && mCloudItems.size() > 0) {
							// The map is cleared before the overlay is drawn, and bike markers are
							// then added on top. items only grows here, so titles from earlier
							// searches stay matchable.
							aMap.clear();// 清理之前的图标
							mPoiCloudOverlay = new CloudOverlay(aMap,
									mCloudItems);
							mPoiCloudOverlay.removeFromMap();
							mPoiCloudOverlay.addToMap();
							for (CloudItem item : mCloudItems) {
								String s = item.getCustomfield().get("SBH");								
								LatLng mLatLng = new LatLng(item
										.getLatLonPoint().getLatitude(), item
										.getLatLonPoint().getLongitude());
								aMap.addMarker(new MarkerOptions().position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_marker)));
								items.add(item);
								Iterator iter = item.getCustomfield()
										.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									String key = (String) entry.getKey();// 属性名
									String val = (String) entry.getValue();// 属性值
								}
							}
							// The camera depends on the query's bound shape. A circle search
							// ("Bound") draws a transparent circle of radiusNearBy metres at the
							// current fix and zooms to 24. A polygon search draws the four-point
							// outline and fits the camera to the first three points with 50 px
							// padding. A city search ("Local") fits the overlay.
							if (mQuery.getBound().getShape()
									.equals("Bound")) {
								MyLocationStyle myLocationStyle=new MyLocationStyle();
								myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
								myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
								myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
								myLocationStyle.strokeWidth(5);
								aMap.setMyLocationStyle(myLocationStyle);
								aMap.addCircle(new CircleOptions()
										.center(new LatLng(
												MyApplication.Latitude,
												MyApplication.Longitude))
										.radius(radiusNearBy).strokeColor(0)
										.fillColor(Color.argb(0, 0, 0, 0))
										.strokeWidth(5));
								aMap.moveCamera(CameraUpdateFactory
										.newLatLngZoom(
												(new LatLng(
														MyApplication.Latitude,
														MyApplication.Longitude)),
														24));
							} else if (mQuery.getBound().getShape()
									.equals("Polygon")) {
								aMap.addPolygon(new PolygonOptions()
										.add(AMapUtil
												.convertToLatLng(mPoint1))
										.add(AMapUtil
												.convertToLatLng(mPoint2))
										.add(AMapUtil
												.convertToLatLng(mPoint3))
										.add(AMapUtil
												.convertToLatLng(mPoint4))
										.fillColor(
												Color.argb(50, 1, 1,
														1))
										.strokeColor(Color.RED)
										.strokeWidth(1));
								LatLngBounds bounds = new LatLngBounds.Builder()
										.include(
												AMapUtil.convertToLatLng(mPoint1))
										.include(
												AMapUtil.convertToLatLng(mPoint2))
										.include(
												AMapUtil.convertToLatLng(mPoint3)).build();
								aMap.moveCamera(CameraUpdateFactory
										.newLatLngBounds(bounds, 50));
							} else if (mQuery.getBound().getShape()
									.equals("Local")) {
								mPoiCloudOverlay.zoomToSpan();
							}
						} else {
							ToastUtil.show(this,
									R.string.no_result);
						}
					}
				} else {
					ToastUtil.show(this, R.string.no_result);
				}
			} else {
				ToastUtil.showerror(this, rcode);
			}
		}else{
			// Default branch: keeps only items whose YY field is "F", recording their SBH by
			// title, and otherwise draws and frames the results exactly like the branch above.
			if (rcode == AMapException.CODE_AMAP_SUCCESS) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					if (result.getQuery().equals(mQuery)) {// 是否是同一条
						int countAll = result.getTotalCount();
						int pageCount = result.getPageCount();
						
						int cloudCount = result.getClouds().size();						
						System.out.println(cloudCount);						
						mCloudPoint = new ArrayList<Integer>();
						mCloudItems = result.getClouds();// 取得第一页的数据
						int itemCount = mCloudItems.size();
						System.out.println(itemCount);						
						int cloudSize = mCloudItems.size();	
						if (mCloudItems != null && cloudSize > 0) {
							for (int i = 0; i < cloudSize; i++) {							
							String cloudStatus = mCloudItems.get(i).getCustomfield().get("YY");											
								if (cloudStatus.equals("F")) {
								mDataMap.put(mCloudItems.get(i).getTitle(),mCloudItems.get(i).getCustomfield().get("SBH"));
							}else{
								mCloudPoint.add(i);
							}
							}
						}
						if(mCloudPoint.size()>0){
							for (int i = mCloudPoint.size() - 1; i >= 0; i--) {
								int num = (int) mCloudPoint.get(i);
								mCloudItems.remove(num);
							}
						}					
								
						if (mCloudItems != null && mCloudItems.size() > 0) {
							aMap.clear();// 清理之前的图标
							mPoiCloudOverlay = new CloudOverlay(aMap,
									mCloudItems);
							mPoiCloudOverlay.removeFromMap();
							mPoiCloudOverlay.addToMap();
							for (CloudItem item : mCloudItems) {
								String s = item.getCustomfield().get("SBH");
								LatLng mLatLng = new LatLng(item
										.getLatLonPoint().getLatitude(), item
										.getLatLonPoint().getLongitude());
								aMap.addMarker(new MarkerOptions().position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_marker)));
								items.add(item);
								Iterator iter = item.getCustomfield()
										.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									String key = (String) entry.getKey();// 属性名
									String val = (String) entry.getValue();// 属性值
								}
							}
								if (mQuery.getBound().getShape()
										.equals("Bound")) {
									MyLocationStyle myLocationStyle=new MyLocationStyle();
									myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
									myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
									myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
									myLocationStyle.strokeWidth(5);
									aMap.setMyLocationStyle(myLocationStyle);
									aMap.addCircle(new CircleOptions()
											.center(new LatLng(
													MyApplication.Latitude,
													MyApplication.Longitude))
											.radius(radiusNearBy).strokeColor(0)
											.fillColor(Color.argb(0, 0, 0, 0))
											.strokeWidth(5));
									aMap.moveCamera(CameraUpdateFactory
											.newLatLngZoom(
													(new LatLng(
															MyApplication.Latitude,
															MyApplication.Longitude)),
															24));
								} else if (mQuery.getBound().getShape().equals("Polygon")) {
									aMap.addPolygon(new PolygonOptions()
											.add(AMapUtil
													.convertToLatLng(mPoint1))
											.add(AMapUtil
													.convertToLatLng(mPoint2))
											.add(AMapUtil
													.convertToLatLng(mPoint3))
											.add(AMapUtil
													.convertToLatLng(mPoint4))
											.fillColor(
													Color.argb(50, 1, 1,
															1))
											.strokeColor(Color.RED)
											.strokeWidth(1));
									LatLngBounds bounds = new LatLngBounds.Builder()
											.include(
													AMapUtil.convertToLatLng(mPoint1))
											.include(
													AMapUtil.convertToLatLng(mPoint2))
											.include(
													AMapUtil.convertToLatLng(mPoint3)).build();
									aMap.moveCamera(CameraUpdateFactory
											.newLatLngBounds(bounds, 50));
								} else if (mQuery.getBound().getShape()
										.equals("Local")) {
									mPoiCloudOverlay.zoomToSpan();
								}
							} else {
								ToastUtil.show(this,
										R.string.no_result);
							}
						}
					} else {
						ToastUtil.show(this, R.string.no_result);
					}
				} else {
					ToastUtil.showerror(this, rcode);
				}
			}
		}
	@Override
	public View getInfoContents(Marker marker) {
		System.out.println(marker);
		return null;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		System.out.println(marker);
		return null;
	}
	@Override
	public void onInfoWindowClick(Marker marker) {   
		String title = marker.getTitle();
		for (CloudItem item : items) {
			if (title.equals(item.getTitle())) {
				Intent intent = new Intent(NearByActivity.this,
						CloudDetailActivity.class);
				intent.putExtra("clouditem", item);
				startActivity(intent);
				break;
			}
		}
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The marker's coordinates are kept both as the route end point and as the values passed
		// to the reservation screen.
		mEndPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
		mCLat = marker.getPosition().latitude;
		mClon = marker.getPosition().longitude;
		// A marker with the same longitude as the current fix is treated as the user's own
		// position, and returning false leaves the map's default handling.
		if(mGetLatLng.getLongitude()==mEndPoint.getLongitude()){
			return false;		
		}else if(mCloudTag){
			return false;
		}else{ 						
			linMap.setVisibility(View.VISIBLE);
			// Price texts come from preferences, with a fixed fallback text when none are stored.
			String mCustomMoney = PreferenceUtil.getInstance(getApplicationContext()).getString("mCSTANDARD", "以实际为主");
			String mCMoneyWord = PreferenceUtil.getInstance(getApplicationContext()).getString("mCSMessage", "以实际为主");
			tvMStandard.setText(mCustomMoney+"元");
			tvWStandard.setText(mCMoneyWord);
			mTitle = marker.getTitle();	
			// Markers drawn without a title, such as those from the cloud search callbacks, cannot
			// be looked up in mDataMap, so the user is asked to refresh.
			if(mTitle==null||mTitle.equals("null")){
				Toast.makeText(this, "请刷新一下！", Toast.LENGTH_SHORT).show();
				return false;
			}else{
			mSBH = mDataMap.get(mTitle);
			markerLocation = marker.getSnippet();
			tvAddress.setText(markerLocation);
			tvNearbyOrder.setText("预约");
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mGetLatLng, mEndPoint);
			// 初始化routeSearch 对象
			routeSearch = new RouteSearch(this);
           // 设置数据回调监听器
			routeSearch.setRouteSearchListener(this);
			// Walking route mode 0 from the current fix to the marker; the result arrives in
			// onWalkRouteSearched. Returning true marks the tap as handled.
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
			routeSearch.calculateWalkRouteAsyn(query);
					return true;
			}
	     }
	}
	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
	}
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
	}
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		// Clearing the map first removes the device markers, so only the route is shown until
		// refresh draws them again.
		aMap.clear();
		if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					// Only the first path is drawn and measured; node icons are hidden after the
					// overlay is added.
					final WalkPath walkPath = result.getPaths()
							.get(0);
					 WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
							this, aMap, walkPath,
							result.getStartPos(),
							result.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkRouteOverlay.zoomToSpan();
					walkRouteOverlay.setNodeIconVisibility(false);							
					// Distance and duration are truncated to whole numbers, so 352.7 m becomes 352
					// before formatting. The distance goes to the panel and to myDistance for
					// reservation, and the duration to the time label.
					int dis = (int) walkPath.getDistance();								
					int dur = (int) walkPath.getDuration();
					final String mapTime = AMapUtil
							.getFriendlyTime(dur);								
					myDistance = AMapUtil
							.getFriendlyLength(dis);
					final String desTime = "(" + AMapUtil.getFriendlyLength(dis) +
							 "预计"+ AMapUtil.getFriendlyTime(dur)+ ")";
					final String walkDis = AMapUtil.getFriendlyLength(dur);		
					tvDis.setText(myDistance);							
					tvMSBH.setText(AMapUtil.getFriendlyTime(dur));
					System.out.println("实际距离="+desTime+"直线距离="+
					                    walkDis+"我想看的时间"+mapTime);
				} else if (result != null
						&& result.getPaths() == null) {
					ToastUtil.show(this, R.string.no_result);
				}
			} else {
				ToastUtil.show(this, R.string.no_result);
			}
		} else {
			ToastUtil.showerror(getApplicationContext(), errorCode);
		}
	
	}
	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
	}
}
