/*
 * Account screen: shows the logged-in user's balance, integral, deposit and avatar, and routes
 * taps to other screens. Login state is the stored user phone number, read once in initView into
 * isLogin; an empty value means not logged in. getData fetches the account figures with a signed
 * GET, signed like the other list requests: sorted parameters, then privateKey, then MyMD5.md5,
 * sent in the sign header with ts and uid. getIcon loads the avatar through BitmapUtils. Pull-down
 * refresh repeats both loads after a one-second delay, and most taps send a user who is not logged
 * in to LoginActivity.
 */
package com.az.newelblock.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.elbopenlock.MyCompanyActivity;
import com.az.newelblock.R;
import com.az.newelblock.activity.BalanceActivity;
import com.az.newelblock.activity.CyclingRecordActivity;
import com.az.newelblock.activity.DepositActivity;
import com.az.newelblock.activity.ExpenseCalendarActivity;
import com.az.newelblock.activity.FeedBackActivity;
import com.az.newelblock.activity.LoginActivity;
import com.az.newelblock.activity.OrderBikeActivity;
import com.az.newelblock.activity.PersonalDataActivity;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.CircleImageView;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.Toast;
import com.lidroid.xutils.BitmapUtils;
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

public class SetFragment extends Fragment implements View.OnClickListener ,AbPullToRefreshView.OnHeaderRefreshListener{

	private ImageView imgBack,imgRidingRecord;
	private CircleImageView imgIcon;
	private ImageView imgExpense,imgCompany,imgFeedBack,imgInstructions;
	private LinearLayout linRechange,linExchange,linDepoist,linCall;
	private TextView tvBalance,tvIntegral,tvDeposit,tvTel;
	/**
	 * Filled from the service phone text view each time call runs.
	 */
	private String telStr;
	
	private AbPullToRefreshView mAbPullToRefreshView;
	private View v;
	
	/**
	 * balance stays null until the first successful getData; onClick passes a placeholder in that
	 * case.
	 */
	private String balance,integral,deposit,userDataURL,userTel,differentTime;
	private String mapSort,subString,sign32,mResult,endResult, mMessage;
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	private String privateKey = AppComm.Key;
	long time;
	
	private String getIconURL = HttpURL.URL_GETICON;
	/**
	 * Holds the stored user phone read in initView; it is not re-read on refresh, so a login made
	 * after the view was created is not seen until the view is created again.
	 */
	private String isLogin;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_set, container, false);
		initView();
		// Depends on initView having set isLogin first; empty means logged out, and then no
		// request is made.
		if (!isLogin.equals("")) {
			userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
			getData();
			getIcon();
		}else {
			Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
		}
		return v;
	}
	
	private void getIcon() {
		// The avatar URL carries only UserId and no signature headers.
		String getIconURLStr = getIconURL + "?UserId=" + userTel;
		BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.configDefaultShowOriginal(false);
		bitmapUtils.configDefaultReadTimeout(3000);
		// The avatar is decoded at no more than 100x100, with placeholder images for loading and
		// for failure.
		bitmapUtils.configDefaultBitmapMaxSize(100, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.tolerant_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.geticon_fail);
		// The bitmap cache is cleared and closed before every display, including each pull-down
		// refresh.
		bitmapUtils.clearCache();
		bitmapUtils.closeCache();
		bitmapUtils.display(imgIcon, getIconURLStr);
	}
	
	private void getData() {
		// Only userid is in the URL; the signed string covers ts, uid and userid in that sorted
		// order.
		userDataURL = HttpURL.URL_USERDATA + "?userid=" + userTel;
		time = System.currentTimeMillis()/1000;
		differentTime = String.valueOf(time);
		map = new HashMap<String, String>();
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// 进行排序
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {

			@Override
			public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
				return mapping1.getKey().compareTo(mapping2.getKey());
			}
		});
		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			mapSort = mapSort + "&";
			mapAll = mapAll + mapSort;
		}
		int len = mapAll.length(); // 字符串的长度
		subString = mapAll.substring(0, len - 1); // 去掉末尾的"&"
		String all = subString + privateKey;
		sign32 = MyMD5.md5(all);
		RequestParams params=new RequestParams();
    	params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");
		// 3000 ms timeout; cached GET results expire after 1000 ms, so a refresh made after the
		// one-second delay does not reuse the previous reply.
		HttpUtils mUtils = new HttpUtils(3000);
		mUtils.configCurrentHttpCacheExpiry(1000);
		mUtils.send(HttpRequest.HttpMethod.GET, userDataURL,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The reply can arrive after the fragment has left its activity; getActivity is
				// then null, so the callback returns before touching views or toasts.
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
				// Any reply without "Balance" is handled as an error body.
				if (responseInfo.result.equals(null)||!responseInfo.result.contains("Balance")) {
					try {
						//获得返回结果
						String returnResult = responseInfo.result;
						// Removes the escaping and the surrounding quotes so the Message field can
						// be parsed; any other error body gets a generic toast.
						if (returnResult.contains("\\")) {
							mResult = returnResult.replace("\\", "");
							endResult = mResult.substring(1,mResult.length()-1);
							JSONObject eObject = new JSONObject(endResult);
							mMessage = eObject.optString("Message");
							Toast.makeText(getActivity(), mMessage+"请检查手机是否为当前时间并重试！", 1500).show();
						}else {
							Toast.makeText(getActivity(), "请失败请重试！", 1500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					JSONObject mObject;
					try {
						mObject = new JSONObject(responseInfo.result);
						// optString yields "" for missing keys, so a missing field shows as empty
						// text instead of throwing.
						balance = mObject.optString("Balance");
						integral = mObject.optString("Integral");
						deposit = mObject.optString("Deposit");
						
						tvBalance.setText(balance);
						tvIntegral.setText(integral);
						tvDeposit.setText(deposit);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) v.findViewById(R.id.pull_refresh_view_fragment_userdata);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// This screen only supports pull-down refresh; footer loading is turned off.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		
		// Read here before any click handler or load can test it.
		isLogin = PreferenceUtil.getInstance(getActivity()).getUserTel("");
		imgIcon = (CircleImageView) v.findViewById(R.id.image_set_icon);
		imgExpense = (ImageView) v.findViewById(R.id.image_set_expense_calendar);
		imgCompany = (ImageView) v.findViewById(R.id.image_set_company);
		imgFeedBack = (ImageView) v.findViewById(R.id.image_set_feedback);
		imgInstructions = (ImageView) v.findViewById(R.id.image_set_instructions);
		imgRidingRecord = (ImageView) v.findViewById(R.id.image_set_ridingrecord);
		linRechange = (LinearLayout) v.findViewById(R.id.lin_balance_rechange);
		linExchange = (LinearLayout) v.findViewById(R.id.lin_integral_exchange);
		linDepoist = (LinearLayout) v.findViewById(R.id.lin_depoist_exchange);
		linCall = (LinearLayout) v.findViewById(R.id.lin_call);
		tvBalance = (TextView) v.findViewById(R.id.tv_balance_show);
		tvIntegral = (TextView) v.findViewById(R.id.tv_integral_show);
		tvDeposit = (TextView) v.findViewById(R.id.tv_deposit_show);
		tvTel = (TextView) v.findViewById(R.id.tv_service_tel);
		imgBack = (ImageView) v.findViewById(R.id.image_back_mtset);
		imgBack.setOnClickListener(this);
		imgIcon.setOnClickListener(this);
		imgExpense.setOnClickListener(this);
		imgCompany.setOnClickListener(this);
		imgFeedBack.setOnClickListener(this);
		imgInstructions.setOnClickListener(this);
		linRechange.setOnClickListener(this);
		linExchange.setOnClickListener(this);
		linDepoist.setOnClickListener(this);
		linCall.setOnClickListener(this);
		imgRidingRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Most entries check isLogin; when it is empty they show a toast and open LoginActivity.
		// Company, call, back and integral exchange skip the check.
		case R.id.image_set_icon://个人资料
			if (!isLogin.equals("")) {
				CommonUtil.gotoActivity(getActivity(), PersonalDataActivity.class, false);
			}else {
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
			}
			break;
		case R.id.image_set_expense_calendar://费用日历
			if (!isLogin.equals("")) {
				CommonUtil.gotoActivity(getActivity(), ExpenseCalendarActivity.class, false);
			}else {
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
			}
			break;
		case R.id.image_set_company://我的单位
			CommonUtil.gotoActivity(getActivity(), MyCompanyActivity.class, false);
			break;
		case R.id.image_set_feedback://用户反馈
			if (!isLogin.equals("")) {
				CommonUtil.gotoActivity(getActivity(), FeedBackActivity.class, false);
			}else {
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
			}
			break;
		case R.id.image_set_instructions://使用说明
			if (!isLogin.equals("")) {
				CommonUtil.gotoActivity(getActivity(), OrderBikeActivity.class, false);
			}else {
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
			}
			break;
			
		case R.id.lin_call://语音电话
			call();
			break;
		case R.id.image_back_mtset://返回
			// Closes the whole hosting activity, not just this fragment.
			getActivity().finish();
			break;

		case R.id.lin_balance_rechange://余额充值
			if (!isLogin.equals("")) {
				// Before the first successful load balance is null, so the placeholder text is
				// sent under the "mBlance" extra.
				startActivity(new Intent(getActivity(), BalanceActivity.class).putExtra("mBlance", balance == null ? "加载中" : balance));
			}else {
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
			}
			break;
			
		case R.id.lin_depoist_exchange://押金兑换
			if (!isLogin.equals("")) {
				CommonUtil.gotoActivity(getActivity(), DepositActivity.class, false);
			}else {
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
			}
			break;
		case R.id.lin_integral_exchange://积分兑换
			// Integral exchange only shows a coming-soon toast.
			Toast.makeText(getActivity(), "即将上线敬请期待！", 1500).show();
			break;
			
		case R.id.image_set_ridingrecord://骑行记录
			if (!isLogin.equals("")) {
				CommonUtil.gotoActivity(getActivity(), CyclingRecordActivity.class, false);
			}else {
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
			}
			break;
			
		default:
			break;
		}
	}
	
	private void call() {
		// Takes the number shown on screen, trimmed; ACTION_DIAL opens the dialer with it filled
		// in and does not place the call itself.
		telStr = tvTel.getText().toString().trim();
		Uri uri = Uri.parse("tel:" + telStr);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		getActivity().startActivity(intent);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Runs after a one-second delay; onHeaderRefreshFinish is called as soon as the requests
		// are started, not when their replies arrive.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isLogin.equals("")) {
					getData();
					getIcon();
				}else {
					// Not logged in: only a toast here, without the redirect to LoginActivity that
					// the click handlers do.
					Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				}
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}
}
