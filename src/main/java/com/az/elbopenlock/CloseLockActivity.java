/*
 * Shows the plate and device number of a bike in use and lets the rider lock it or ask for more
 * temporary parking time. The values come from the BPZ, DeviceNo and SeqNo intent extras, or from
 * a JPush alert text parsed in getData when those are absent. The device number and order number
 * kept in fields feed both requests. overTime sends a signed GET carrying the order number, while
 * closeLock sends a GET with the device number, the stored phone number and the order number; each
 * shows the server's reply in a toast.
 */
package com.az.elbopenlock;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.az.newelblock.R;
import com.az.newelblock.activity.BaseActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CloseLockActivity extends BaseActivity {
	private TextView tvPZ ,tvNum ;
	private ImageView imgBack ;
	private TextView tvPause , tvClose ;
	private String useDataPZ , useDataSBH ;
	
	private String differentTime ;
	private String cLURL ;
	private String userTel ;
	private String overTimeURL = HttpURL.URL_OVERTIMEBIKE ;
	private Map<String, String> map = null ;
	private List<Map.Entry<String, String>> mapList = null ;
	private String mOrderNum ;//订单编号
	
	/**
	 * Secret used only inside the hashed string in overTime; it is never sent as a parameter or
	 * header.
	 */
	private String privateKey = AppComm.Key ;
	private String endResult , mapSort , subString , sign32 , deviceNum , mMessage , mResult , msgMessage ;
	long time ; 
	private String mTAG ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_lock);
		
		initView();
		
		Intent useIntent = getIntent() ;
		useDataPZ = useIntent.getStringExtra("BPZ") ;
		useDataSBH = useIntent.getStringExtra("DeviceNo") ;
		// mTAG decides what the pause button does; a missing extra is replaced with a non-null
		// value so the equals call in onClick cannot throw and falls to the dialog branch.
		mTAG = useIntent.getStringExtra("TAG") ;
		if(mTAG ==null ){
			mTAG = "哎" ;
		}
		mOrderNum = useIntent.getStringExtra("SeqNo") ;
		// With both extras present the pause button is relabelled to extend temporary parking;
		// otherwise all values come from the push alert.
		if(useDataPZ !=null && useDataSBH!=null){
			tvPause.setText("延长临时停车") ;
			tvPZ.setText(useDataPZ) ;
			tvNum.setText(useDataSBH) ;
		}else{
			getData();
		}
	}

	private void getData() {
		Intent intent = getIntent() ;
		if(intent !=null){
			Bundle bundle = getIntent().getExtras() ;
			String content = bundle.getString(JPushInterface.EXTRA_ALERT) ;
			if(content !=null){
				// Splitting on the full-width colon or the enumeration comma makes labels and
				// values alternate: an alert shaped L0：v1、L2：v3、L4：v5 puts plate, device number
				// and order number at indices 1, 3 and 5, so fewer than six parts throws
				// ArrayIndexOutOfBoundsException.
				String[] useDate = content.split("：|、") ;
				tvPZ.setText(useDate[1]) ;
				tvNum.setText(useDate[3]) ;
				useDataSBH = useDate[3] ;
				mOrderNum = useDate[5] ;
			}
		}
	}

	private void initView() {
		tvPZ = (TextView) findViewById(R.id.tv_pz_close_lock) ;
		tvNum = (TextView) findViewById(R.id.tv_sbh_close_lock) ;
		tvPause = (TextView) findViewById(R.id.tv_close_lock_pause) ;
		tvClose = (TextView) findViewById(R.id.tv_close_lock_commint) ;
		imgBack = (ImageView) findViewById(R.id.image_back_close_lock) ;
		
		tvPause.setOnClickListener(this);
		tvClose.setOnClickListener(this);
		imgBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_close_lock:
			finish() ;
			break;
			
		case R.id.tv_close_lock_pause:
			// Only a TAG of exactly "TAG" sends the overtime request; any other value shows a
			// notice that the bike stays reserved for 60 minutes and is still charged.
			if(mTAG.equals("TAG")){
				overTime() ;
			}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this) ;
				alertDialog.setTitle("温馨提示") ;
				alertDialog.setMessage("您已临时停车，车辆为您保留60分钟的使用时间，且这段时间正常收费！如果您不想用车或临时停车可点击首页“使用车辆”中的车辆状态为临时停车的车辆来做相应操作。") ;
				alertDialog.setPositiveButton("我知道了", null) ;
				alertDialog.show() ;
			}	
			break ;
			
		case R.id.tv_close_lock_commint:
			closeLock() ;
			break ;
		}
	}
	

	private void overTime() {
		overTimeURL = HttpURL.URL_OVERTIMEBIKE+"?SeqNo="+mOrderNum ;
		// Timestamp in whole seconds, used both inside the signed string and as the ts header, so
		// the two always match.
		time = System.currentTimeMillis()/1000 ;
		differentTime = String.valueOf(time) ;
		map = new HashMap<String, String>() ;
		map.put("SeqNo",mOrderNum ) ;
		map.put("ts",differentTime ) ;
		map.put("uid", "110") ;
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet()) ;
		// sign is computed over the parameters sorted by key
		Collections.sort( mapList , new Comparator<Map.Entry<String, String>>() {

				@Override
				public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
					return (mapping1.getKey()).compareTo(mapping2.getKey());
				} 
			} );
		// String.compareTo is case-sensitive, so uppercase SeqNo sorts before ts and uid, giving
		// SeqNo=N&ts=T&uid=110& before the trailing ampersand is cut.
		String mapAll = "" ;
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue() ;
			String element = mapSort+"&";
			mapAll+=element;
		}
		// The map always holds three entries here, so mapAll is never empty and the substring end
		// stays non-negative.
		subString = mapAll.substring(0, mapAll.length()-1);
		// The secret is appended with no separator, and the whole string is MD5-hashed into the
		// sign header.
		String stringUp = subString + privateKey ;
		sign32 = MyMD5.md5(stringUp) ;
		
		RequestParams params = new RequestParams() ;
		params.addHeader("sign", sign32) ;
		params.addHeader("ts", differentTime) ;
		params.addHeader("uid", "110") ;
		HttpUtils mUtils = new HttpUtils(5000) ;
		mUtils.configCurrentHttpCacheExpiry(3*1000) ;
		mUtils.send(HttpRequest.HttpMethod.GET, overTimeURL, params , new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(CloseLockActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!responseInfo.result.equals(null)&&responseInfo.result.contains("成功")){
					try {
						JSONObject mObject = new JSONObject(responseInfo.result) ;
						mMessage = mObject.optString("Message") ;
						Toast.makeText(CloseLockActivity.this, mMessage, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					try {
						// A reply containing backslashes is handled as JSON wrapped in a quoted
						// string: removing backslashes leaves the outer quotes as first and last
						// characters, which substring drops before parsing. The toast adds a
						// request to check that the phone shows the current time and retry.
						if (responseInfo.result.contains("\\")) {
							mResult = responseInfo.result.replace("\\", "");
							endResult = mResult.substring(1, mResult.length()-1) ;
							JSONObject eObject = new JSONObject(endResult) ;
							mMessage = eObject.optString("Message") ;
							Toast.makeText(CloseLockActivity.this, mMessage+"请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
						}else{
							JSONObject msgObject = new JSONObject(responseInfo.result) ;
							msgMessage = msgObject.optString("Message") ;
							Toast.makeText(CloseLockActivity.this, msgMessage, Toast.LENGTH_SHORT).show() ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});		
	}
	private void closeLock() {
		userTel = PreferenceUtil.getInstance(this).getUserTel("") ;
		
		// useDataSBH and mOrderNum come from onCreate's extras or from getData, and onCreate runs
		// one of the two before any click can reach here.
		cLURL = HttpURL.URL_CLOSELOCK+"?deviceNo="+useDataSBH+"&userid="+userTel+"&seqNo="+mOrderNum ;
		
		HttpUtils mUtils = new HttpUtils();
		mUtils.send(HttpRequest.HttpMethod.GET, cLURL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Replies are told apart by substring: UserId marks a successful lock, shown as a
				// fixed success toast; a Message field is shown as is; anything else gets a
				// generic retry toast.
				if(!responseInfo.result.equals(null)&&responseInfo.result.contains("UserId")){
					try {
						JSONObject mObject = new JSONObject(responseInfo.result) ;
						System.out.println(mObject.toString());
						Toast.makeText(CloseLockActivity.this, "锁车成功", Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (!responseInfo.result.equals(null)&&responseInfo.result.contains("Message")) {
						try {
							JSONObject oObject = new JSONObject(responseInfo.result) ;
							mMessage = oObject.optString("Message") ;
							Toast.makeText(CloseLockActivity.this, mMessage, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}else{
					Toast.makeText(CloseLockActivity.this, "请求失败请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
   }
}
