/*
 * Shows the fee, balance, plate and device number of a bike that has just been locked, parsed from
 * a JPush alert, and reports where it was locked. onCreate runs initView, getData and myLocation
 * in that order, so SBH holds the device number before the one-shot location request can call
 * back. A fix with non-zero latitude and longitude triggers upBikeAddress, which sends the phone
 * number, device number and coordinates in a GET whose reply is ignored.
 */
package com.az.elbopenlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.az.newelblock.R;
import com.az.newelblock.activity.BaseActivity;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.PreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class LockSuccessActivity extends BaseActivity {
	private ImageView imgBack ;
	private TextView tvEX , tvBL , tvPZ , tvSBH ;
	private String SBH ;
	private String upBikeURL ;
	private String userTel ;
	public AMapLocationClient mLocationClient =null ; 
	public AMapLocationListener mLocationListener ; 
	public AMapLocationClientOption mLocationOption =null ;
	double mlat ;//当前定位的纬度
	double mlon ;//当前定位的经度
	private String mBikeAddress ;//当前定位的地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_success);
		
		initView() ;
		
		getData() ;
		
		myLocation() ;
	}
	private void getData() {
		Intent intent = getIntent() ;
		if(intent !=null){
			Bundle bundle = getIntent().getExtras() ;
			String content = bundle.getString(JPushInterface.EXTRA_ALERT) ;
			// Values sit at odd indices: 1 plate, 3 device number, 5 balance, 7 fee, so the alert
			// needs at least eight parts.
			String[] useData = content.split("：|、") ;
			tvEX.setText(useData[7]) ;
			tvBL.setText(useData[5]) ;
			tvPZ.setText(useData[1]) ;
			tvSBH.setText(useData[3]) ;
			SBH = useData[3] ;
		}
	}
	private void upBikeAddress() {
		userTel = PreferenceUtil.getInstance(this).getUserTel("") ;
		upBikeURL = HttpURL.URL_UPCLOSEADDRESS+"?UserId="+userTel+"&deviceNo="+SBH+"&Lon="+mlon+"&Lat="+mlat ;
		HttpUtils mUtils = new HttpUtils(4000) ;
		mUtils.configCurrentHttpCacheExpiry(3*1000) ;
		// 4000 ms timeout and no retries, so each location fix triggers a single upload attempt.
		mUtils.configRequestRetryCount(0) ;
		mUtils.send(HttpRequest.HttpMethod.GET, upBikeURL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
			}
		});
	}
	private void myLocation() {
		mLocationClient = new AMapLocationClient(getApplicationContext()) ;
		mLocationListener = new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if(amapLocation != null) {
					// Error code 0 marks a successful AMap fix, and coordinates of exactly 0 skip
					// the upload; a null location only resets the fields to zero.
					if(amapLocation.getErrorCode() ==0) {
						mlat = amapLocation.getLatitude() ;  
						mlon = amapLocation.getLongitude() ;
						mBikeAddress = amapLocation.getAddress() ;
						if (mlat!=0&&mlon !=0) {
							upBikeAddress() ;
						}
					}
				}else{
					mlat = 0.00 ;
					mlon = 0.00 ;
					mBikeAddress = "0.00" ;
				}
				
			}
		};
		mLocationClient.setLocationListener(mLocationListener) ;
		mLocationOption = new AMapLocationClientOption() ;
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) ;
		// One-shot mode delivers a single fix to the listener, so each screen makes at most one
		// upload.
		mLocationOption.setOnceLocation(true) ;
		mLocationOption.setNeedAddress(true) ;
		mLocationOption.setWifiActiveScan(false) ;
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation() ;
		
	}
	private void initView() {
		tvEX = (TextView) findViewById(R.id.tv_expense_lock_success) ;
		tvBL = (TextView) findViewById(R.id.tv_balance_lock_success) ;
		tvPZ = (TextView) findViewById(R.id.tv_pz_lock_success) ;
		tvSBH = (TextView) findViewById(R.id.tv_sbh_lock_success) ;
		imgBack = (ImageView) findViewById(R.id.image_back_lock_success) ;
		
		imgBack.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases the client that myLocation creates; onCreate always calls myLocation,
		// so the client is non-null here.
		mLocationClient.stopLocation();
		mLocationClient.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_lock_success:
			finish() ;
			break;
			
		}
	}
	
}
