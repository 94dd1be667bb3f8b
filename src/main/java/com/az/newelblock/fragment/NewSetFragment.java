/*
 * Shows the user's profile screen: masked phone number, avatar, balance, points and a
 * deposit-state image, with entries to the balance, records, orders, help and company pages.
 * onCreateView first runs initView, which reads the stored phone into isLogin. Only when that is
 * non-empty does it fetch the account data with a signed GET and load the avatar, and a pull-down
 * refresh repeats both after one second. The request callback fills balance and deposit and writes
 * balance, deposit, name and card number to preferences. onClick reads those fields and the stored
 * name to decide where to send the user.
 */
package com.az.newelblock.fragment;

import android.content.Intent;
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
import com.az.newelblock.UserGuideActivity;
import com.az.newelblock.activity.BalanceActivity;
import com.az.newelblock.activity.CyclingRecordActivity;
import com.az.newelblock.activity.LoginActivity;
import com.az.newelblock.activity.OrderBikeActivity;
import com.az.newelblock.activity.PersonalDataActivity;
import com.az.newelblock.activity.RealNameActivity;
import com.az.newelblock.activity.RechargePaymentActivity;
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

public class NewSetFragment extends Fragment implements View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener {
	private View v;
	private ImageView imgFMyself, imgBack;
	private String isLogin, userTel, fullName;
	private LinearLayout linCompany, linHelp, linOrder, linRecord, linMoney,
			linIntegral, linFS;
	private CircleImageView imgIcon;// 个性头像
	private String getIconURL = HttpURL.URL_GETICON;
	private TextView tvBalance, tvIntegral, tvUserTel;
	private String balance, integral, deposit;
	private String userDataURL;
	long time;
	private String mMessage;
	private String differentTime;
	private String mapSort;
	private String subString;
	private String sign32;
	private String mResult, endResult;
	private AbPullToRefreshView mAbPullToRefreshView;
	private String telStr;
	
	/**
	 * Rebuilt on each getData call; map holds the parameters to sign, and mapList holds their
	 * entries sorted by key.
	 */
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	private String privateKey = AppComm.Key;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_set_new, container, false);
		initView();
		if (!isLogin.equals("")) {
			userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
			getData();// 获取用户数据	
			getIcon();//获取个性头像
		} else {
			Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
		}

		return v;
	}

	/*
	 * 获取个性头像
	 */
	private void getIcon() {
		// The avatar URL carries the phone number as UserId, so it differs per user.
		String getIconURLStr = getIconURL + "?UserId=" + userTel;
		BitmapUtils bitmapUtils = new BitmapUtils(getActivity()); 
		bitmapUtils.configDefaultLoadingImage( R.drawable.tolerant_icon); 
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.geticon_fail);
		//清除缓存
		bitmapUtils.clearCache();
		bitmapUtils.display(imgIcon,
				getIconURLStr);

	}

	/*
	 * 获取用户数据
	 */
	
	private void getData() {
		userDataURL = HttpURL.URL_USERDATA + "?userid=" + userTel;
		// 时间戳（秒）
		time = System.currentTimeMillis() / 1000;
		// This one value goes into both the signed string and the ts header, so both always match;
		// the escaped error branch below asks the user to check the phone's time.
		differentTime = String.valueOf(time);

		// 按键名排序拼接参数后加密钥做MD5签名
		map = new HashMap<String, String>();
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");

		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		
		// Sorting by key gives the order ts, uid, userid, so the signed text is
		// ts=<seconds>&uid=110&userid=<phone> followed by the private key.
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
				@Override
				public int compare(Map.Entry<String, String> mapping1,
						Map.Entry<String, String> mapping2) {
					return mapping1.getKey().compareTo(mapping2.getKey());
				}
			});
		
		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();

			String element = mapSort + "&";
			mapAll += element;
		}
		// Drops the trailing '&' added after the last pair; the map always has three entries, so
		// mapAll is never empty here.
		subString = mapAll.substring(0, mapAll.length() - 1);
		String all = subString + privateKey;
		sign32 = MyMD5.md5(all);
		
		RequestParams params = new RequestParams();
		// The signature and its inputs ts and uid travel as headers, while userid goes in the
		// query string.
		params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");

		HttpUtils mUtils = new HttpUtils(3000);// 设置请求时间，超时取消
		mUtils.configCurrentHttpCacheExpiry(1000);// 1秒内使用缓存

		mUtils.send(HttpRequest.HttpMethod.GET, userDataURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						// The fragment may have been detached while the request ran; without this
						// check the getActivity() calls below would get null.
						if (getActivity() == null) {
							return;
						}
						// Only a body containing "Balance" is treated as account data; any other
						// body goes to the error branch, which reads its Message field.
						if (!responseInfo.result.equals(null)&&responseInfo.result.contains("Balance")) {
							try {

								JSONObject mObject = new JSONObject(responseInfo.result);

								//获取余额信息
								balance = mObject.optString("Balance");
								// 获取积分信息
								integral = mObject.optString("Integral");
								// 获取押金
								deposit = mObject.optString("Deposit");
								
								// These writes and the two labels happen before the deposit is
								// parsed, so they stand even when a non-numeric deposit throws
								// NumberFormatException below.
								PreferenceUtil.getInstance(getActivity()).setString("mBalanceMoney", balance+"");								
								PreferenceUtil.getInstance(getActivity())
								.setString("mDepositMoney", deposit+"");								
								
								tvBalance.setText(balance+"");
								
								tvIntegral.setText(integral+"");

								// 获取卡号
								String mCardNumber = mObject.optString("CardNumber");
								// 获取姓名
								String mFullName = mObject.optString("FullName");
								// The name and card are saved only when a card number is present;
								// Android's optString returns the text "null" for a JSON null,
								// hence that check. Otherwise the stored name keeps its earlier
								// value, and that value decides the real-name checks in onClick.
								if(mCardNumber.equals("")||mCardNumber==null||mCardNumber.equals("null"))
								{									
								}
								else
								{
									PreferenceUtil.getInstance(getActivity())
									.setString("mFullName", mFullName);
									PreferenceUtil.getInstance(getActivity())
									.setUserCARID(mCardNumber);
								}
								

								// A positive deposit shows img_flow_04 and keeps the state bar
								// hidden, while zero or less shows img_flow_03. Only NaN fails
								// both tests and gets img_flow_01; text that is not a number
								// throws and is caught below.
								if (Double.valueOf(deposit) > 0) {
									imgFMyself.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.img_flow_04));
									linFS.setVisibility(View.GONE);
								} else if (Double.valueOf(deposit) <= 0) {
									imgFMyself.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.img_flow_03));
								} else {
									imgFMyself.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.img_flow_01));
								}

								

							} catch (JSONException | NumberFormatException e) {
								e.printStackTrace();
							}
						} else {
							try {
								// An escaped body is unwrapped: removing every backslash and then
								// the first and last character turns "{\"Message\":\"x\"}", outer
								// quotes included, into {"Message":"x"}.
								if (responseInfo.result.contains("\\")) {
									mResult = responseInfo.result.replace("\\", "");

									endResult = mResult.substring(1,
											mResult.length() - 1);

									JSONObject eObject = new JSONObject(endResult);
									mMessage = eObject.optString("Message");
									// Only this escaped error case appends the advice to check the
									// phone's time.
									Toast.makeText(getActivity(),
											mMessage + "请检查手机是否为当前时间并重试！",
											1500).show();
				

								} else {
									JSONObject iObject = new JSONObject(
											responseInfo.result);
									mMessage = iObject.optString("Message");
									Toast.makeText(getActivity(),
											mMessage, 1500).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Same detach guard as in onSuccess.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500)
								.show();

					}

				});
	}

	/*
	 * intView  初始化View
	 */
	private void initView() {

		mAbPullToRefreshView=(AbPullToRefreshView) v.findViewById(R.id.pull_refresh_view_fragment_userdata);
		
		// This fragment is its own refresh listener; load-more is turned off next, so only
		// pull-down refresh is used.
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		//设置非加载更多
		mAbPullToRefreshView.setLoadMoreEnable(false);
		
		// 押金状态栏布局
		linFS = (LinearLayout) v.findViewById(R.id.lin_flow_state);
		// Hidden at start; getData only ever sets it to GONE again, so nothing here makes it
		// visible.
		linFS.setVisibility(View.GONE);

		// The stored phone doubles as the login flag: empty means not logged in. It is read only
		// here, so it does not change until the view is rebuilt.
		isLogin = PreferenceUtil.getInstance(getActivity()).getUserTel("");
		imgIcon = (CircleImageView) v.findViewById(R.id.image_set_icon);
		imgFMyself = (ImageView) v.findViewById(R.id.img_flow_myself);
		
		imgFMyself.setOnClickListener(this);
		// 企业认证
		linCompany = (LinearLayout) v.findViewById(R.id.lin_my_company_myself);
		// 帮助
		linHelp = (LinearLayout) v.findViewById(R.id.lin_my_help_myself);
		// 我的订单
		linOrder = (LinearLayout) v.findViewById(R.id.lin_my_order_myself);
		// 骑行记录
		linRecord = (LinearLayout) v.findViewById(R.id.lin_my_record_myself);
		// 我的余额
		linMoney = (LinearLayout) v.findViewById(R.id.lin_my_money_myself);
		// 积分
		linIntegral = (LinearLayout) v.findViewById(R.id.lin_integral_myself);

		linIntegral.setOnClickListener(this);
		linMoney.setOnClickListener(this);
		linRecord.setOnClickListener(this);
		linOrder.setOnClickListener(this);
		linCompany.setOnClickListener(this);
		linHelp.setOnClickListener(this);
		

		tvBalance = (TextView) v.findViewById(R.id.tv_balance_show);
		tvIntegral = (TextView) v.findViewById(R.id.tv_integral_show);
		tvUserTel = (TextView) v.findViewById(R.id.tv_usertel_myself);
		// 手机号码中间用*代替
		String mobile = isLogin.replaceAll("(\\d{3})\\d{4}(\\d{4})",
				"$1****$2");
		// The regex masks the middle four of eleven digits, so 12345678901 becomes 123****8901;
		// text without such a run, including an empty string, is shown unchanged.
		tvUserTel.setText(mobile);

		imgBack = (ImageView) v.findViewById(R.id.image_back_mtset);
		
		imgBack.setOnClickListener(this);
		imgIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_mtset:// 返回
			getActivity().finish();
			break;
		case R.id.image_set_icon:// 头像点击事件

			if (!isLogin.equals("")) {
				fullName = PreferenceUtil.getInstance(getActivity())
						.getString("mFullName", "");
				// A blank or "null" stored name clears the name and card id and adds a real-name
				// toast, but both branches open PersonalDataActivity.
				if (fullName == null || fullName.equals("")
						|| fullName.equals("null")) {
					PreferenceUtil.getInstance(getActivity())
							.setString("mFullName", "");
					PreferenceUtil.getInstance(getActivity()).setUserCARID("");
					Toast.makeText(getActivity(), "您未实名认证，请先实名认证！！",
							1500).show();
					CommonUtil.gotoActivity(getActivity(),
							PersonalDataActivity.class, false);
				} else {
					CommonUtil.gotoActivity(getActivity(),
							PersonalDataActivity.class, false);
				}
			} else {
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class,
						false);
			}

			break;
		case R.id.lin_integral_myself:// 积分
			Toast.makeText(getActivity(), "即将上线敬请期待！", 1500).show();
			break;
		case R.id.img_flow_myself:// 去缴纳押金
			// deposit stays null until a request succeeds, so a tap before then does nothing;
			// after that, only a deposit of zero or less opens the payment screen.
			if (deposit != null && Double.valueOf(deposit) <= 0) {
				CommonUtil.gotoActivity(getActivity(),
						RechargePaymentActivity.class, false);
			}
			break;

		case R.id.lin_my_money_myself:
			fullName = PreferenceUtil.getInstance(getActivity()).getString(
					"mFullName", "");
			// The name is the one saved by getData, so until a response with a card number arrives
			// the user is sent to RealNameActivity instead of the balance page.
			if (fullName == null || fullName.equals("")
					|| fullName.equals("null")) {
				CommonUtil.gotoActivity(getActivity(), RealNameActivity.class,
						false);
			} else {
				Intent mBlance = new Intent(getActivity(),
						BalanceActivity.class);

				// balance is null before the first successful response, so the placeholder "加载中"
				// is passed instead.
				if (balance == null || balance.equals("null")
						|| balance.equals("")) {
					mBlance.putExtra("mBlance", "加载中");
					getActivity().startActivity(mBlance);
				} else {
					mBlance.putExtra("mBlance", balance);
					getActivity().startActivity(mBlance);
				}
			}

			break;
		case R.id.lin_my_record_myself:
			CommonUtil.gotoActivity(getActivity(), CyclingRecordActivity.class,
					false);
			break;
		case R.id.lin_my_order_myself:
			CommonUtil.gotoActivity(getActivity(), OrderBikeActivity.class,
					false);

			break;
		case R.id.lin_my_help_myself:
			CommonUtil.gotoActivity(getActivity(), UserGuideActivity.class,
					false);

			break;
		case R.id.lin_my_company_myself:
			CommonUtil.gotoActivity(getActivity(), MyCompanyActivity.class,
					false);

			break;

		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Waits 1000 ms, then reloads with the same login check as onCreateView.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isLogin.equals("")) {
					getData();//获取用户数据	
					getIcon();//获取个性头像
				} else {
					Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				}
				// The refresh header is closed right after the requests are started, not when
				// their responses arrive.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}

}
