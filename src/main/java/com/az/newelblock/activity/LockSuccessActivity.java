/*
 * Shows the charge and balance after a bike is locked, then reports the bike's position once.
 * getData fills the views and the fields equipmentNum, SBH and redbagNum from the launching
 * intent, either from a push alert text or from separate extras. myLocation then requests a single
 * fix. On success, the listener stops LocationService, uploads whether the point lies inside the
 * stored fence polygon, and calls upBikeAddress with the device number and coordinates. Because
 * the listener reads SBH and equipmentNum, getData must run before myLocation. Both back paths
 * open NearByActivity carrying redbagNum.
 */
package com.az.newelblock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.az.newelblock.R;
import com.az.newelblock.services.LocationService;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.RUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LockSuccessActivity extends BaseActivity {

	private TextView tvEX, tvBL, tvPZ,tv_expense,tvSBH;
	private ImageView imgBack;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	public AMapLocationListener mLocationListener;
	private String mBikeAddress;
	private String userTel, upBikeURL;
	double mlat, mlon;
	/**
	 * equipmentNum starts empty, so the fence upload has a value even when the intent has no
	 * extras.
	 */
	private String equipmentNum="",SBH;
    /**
     * redbagNum stays null unless the alert text splits into at least ten parts, and
     * NearByActivity then receives a null extra.
     */
    private String redbagNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_success);
		userTel = PreferenceUtil.getInstance(this).getUserTel("");
		initView();
		getData();
		tvSBH.setText(SBH);
		myLocation();
	}

	private void getData() {
		Intent intent=getIntent();
		if(intent!=null){
			Bundle bundle = getIntent().getExtras();
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			if (content != null) {
				// Colons are first made full-width so that a single split handles both forms. For
				// example, "a:P、b:S、c:B、d:E" gives parts a,P,b,S,c,B,d,E, so P sits at index 1, S
				// at 3, B at 5 and E at 7. The text needs at least eight parts.
				String text = content.replace(":", "：");
				String[] all = text.split("：|、");
				tv_expense.setVisibility(View.VISIBLE);
				tvBL.setVisibility(View.VISIBLE);
				tvEX.setText(all[7]);
				tvBL.setText(all[5]);
				tvPZ.setText(all[1]);
				equipmentNum=all[1];
				SBH=all[3];
				String strCarNum = tvPZ.getText().toString().trim();
				PreferenceUtil.getInstance(LockSuccessActivity.this).setString("myBIkePZH2", "");
                if(all.length>=10){
                    redbagNum=all[9];
                }

			}else{
				// Without an alert, the values come from separate extras and the balance row and
				// expense label are hidden.
				String strCost = bundle.getString("payamount");
				String strCarCode = bundle.getString("equipmentname");
				equipmentNum=strCarCode;
				SBH= bundle.getString("deviceno");
				tv_expense.setVisibility(View.GONE);
				tvBL.setVisibility(View.GONE);
				tvEX.setText(strCost);
				tvPZ.setText(strCarCode);
				PreferenceUtil.getInstance(LockSuccessActivity.this).setString("myBIkePZH2", "");
			}
		}
	}
	private void upBikeAddress() {

		// Called only from the listener, so mlat and mlon already hold the fix rather than their
		// 0.0 defaults.
		upBikeURL = HttpURL.URL_UPCLOSEADDRESS+ "?UserId=" + userTel + "&deviceNo="+SBH+"&Lon="+mlon+"&Lat="+mlat;
		// The 4000 ms timeout and a cache expiry of 0 stop a repeated GET from being answered by
		// the cache. Both outcomes are ignored.
		HttpUtils mUtils = new HttpUtils(4000);
		mUtils.configCurrentHttpCacheExpiry(0);
		mUtils.send(HttpRequest.HttpMethod.GET, upBikeURL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {}
			@Override
			public void onFailure(HttpException error, String msg) {}
		});
	}

	private void myLocation() {
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// A non-zero error code is only logged. A null location zeroes the coordinates and
				// the address but uploads nothing.
				if (null != amapLocation) {
					if(amapLocation.getErrorCode() == 0){
						Intent intent = new Intent(LockSuccessActivity.this, LocationService.class);
						stopService(intent);
						mlat = amapLocation.getLatitude();
						mlon = amapLocation.getLongitude();
						mBikeAddress = amapLocation.getAddress();

						// checkinfo carries RUtils.PtInPolygon's result for this fix against the
						// fence list saved in preferences, together with the user and equipment.
						// The response is ignored.
						RUtils.requestUrlwithLog(HttpRequest.HttpMethod.GET, HttpURL.URL_UPLOADLATLNG + "?checkinfo=" + RUtils.PtInPolygon(new LatLng(mlat, mlon), PreferenceUtil.getInstance(LockSuccessActivity.this).loadFenceList(LockSuccessActivity.this)) + "&userid=" + userTel + "&equipmentname="+equipmentNum+"&isstart=2",null,new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
							}
							@Override
							public void onFailure(HttpException error,String s) {
							}
						});
						upBikeAddress();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
						Date date = new Date(amapLocation.getTime());
						df.format(date);
					}else {
						Log.e("AmapError","location Error, ErrCode:"
								+ amapLocation.getErrorCode() + ", errInfo:"
								+ amapLocation.getErrorInfo());
					}
				}else{
					mlat = 0.00;
					mlon = 0.00;
					mBikeAddress = "0.00";
				}
				}
		};
		mLocationClient.setLocationListener(mLocationListener);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// One fix is delivered, so the stop, both uploads and upBikeAddress run at most once per
		// screen.
		mLocationOption.setOnceLocation(true);
		mLocationOption.setOnceLocationLatest(true);
		mLocationOption.setInterval(1000);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setWifiActiveScan(false);
		mLocationOption.setHttpTimeOut(20000);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

		private void initView() {
		tvEX = (TextView) findViewById(R.id.tv_expense_lock_success);
		tv_expense = (TextView)findViewById(R.id.tv_expense);
		tvBL = (TextView) findViewById(R.id.tv_balance_lock_success);
		tvPZ = (TextView) findViewById(R.id.tv_pz_lock_success);
		tvSBH = (TextView) findViewById(R.id.tv_sbh_lock_success);
		imgBack = (ImageView) findViewById(R.id.image_back_lock_success);
		// onClick is an override, so this activity serves as its own click listener through
		// BaseActivity.
		imgBack.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocationClient is created in onCreate via myLocation, so it is set by the time
		// onDestroy runs.
		mLocationClient.stopLocation();
		mLocationClient.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back_lock_success:
				Intent mClose = new Intent(LockSuccessActivity.this,
						NearByActivity.class);
				mClose.putExtra("mHide","消失");
				mClose.putExtra("RedbagStr", redbagNum);
				startActivity(mClose);
				LockSuccessActivity.this.finish();
				break;
		}
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this screen. The same NearByActivity intent is
		// still started, so the system back key and the back image both lead there.
		super.onBackPressed();
		Intent mClose = new Intent(LockSuccessActivity.this, NearByActivity.class);
		mClose.putExtra("mHide","消失");
		mClose.putExtra("RedbagStr", redbagNum);
		startActivity(mClose);
		LockSuccessActivity.this.finish();
	}
}
