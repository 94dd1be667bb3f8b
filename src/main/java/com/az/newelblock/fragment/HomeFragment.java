/*
 * Shows the home screen of four image buttons and, until the user confirms it once, a dialog
 * asking them to allow notifications. onCreateView inflates the layout, wires the buttons through
 * initView, then runs the tip check. initView must run before any click, because onClick relies on
 * isLogin, which initView reads from preferences. Clicks on nearby stations, cycling record and
 * map navigation are gated on a stored phone number: when it is empty the user gets a toast and is
 * sent to login instead. The about page opens for anyone.
 */
package com.az.newelblock.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.az.newelblock.R;
import com.az.newelblock.activity.AboutAppActivity;
import com.az.newelblock.activity.CyclingRecordActivity;
import com.az.newelblock.activity.LoginActivity;
import com.az.newelblock.activity.MapNavigationActivity;
import com.az.newelblock.activity.NearByActivity;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.Toast;

public class HomeFragment extends Fragment implements View.OnClickListener {

	private View v;
	private ImageView iv;
	private ImageView imgTwoCode,imgMapNa,imgCyclingRecord,
	imgAboutApp,imgTip;
	private String isLogin;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.fragment_home,container,false);
		initView();
		
		myImportTip();	
		return v;
	}
	
	
	
	private void myImportTip() {
		// The flag defaults to 0, so the dialog shows on every creation until the positive button
		// stores 1; leaving through the negative button keeps it unset.
		int isTip =PreferenceUtil.getInstance(getActivity()).getInt("mTip", 0);
		if (isTip!=1) {
			AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
			builder.setTitle("重要提示");
			builder.setMessage("请设置允许该应用的通知消息在通知栏里显示，以便您能及时收到骑行消费和关锁消息。");
			builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PreferenceUtil.getInstance(getActivity()).setInt("mTip", 1);					
				}
			});
			builder.setNegativeButton("返回", null);
			builder.show();
			
		}
	}



	//设置图标闪动
		private void gifStart(){
			// Fades alpha between 0.1 and 1.0 every 500 ms; a repeat count of -1 loops forever,
			// and REVERSE makes it fade back instead of jumping.
			AlphaAnimation   mAlphaAnimation = new AlphaAnimation(0.1f,1.0f);
			mAlphaAnimation.setDuration(500);        
			mAlphaAnimation.setRepeatCount(-1);        
			mAlphaAnimation.setRepeatMode(Animation.REVERSE);        
			iv.setAnimation(mAlphaAnimation);   
			mAlphaAnimation.start(); 
		}

	private void initView() {
		// Read only here, so a login that happens after the view is created is not seen until the
		// view is rebuilt; an empty string means not logged in.
		isLogin=PreferenceUtil.getInstance(getActivity()).getUserTel("");
		
		imgTwoCode=(ImageView) v.findViewById(R.id.img_nearby_station);
		imgMapNa=(ImageView) v.findViewById(R.id.img_map_navigation);
		imgCyclingRecord=(ImageView) v.findViewById(R.id.img_cycling_record);
		imgAboutApp=(ImageView) v.findViewById(R.id.img_about_app);
		
		imgTwoCode.setOnClickListener(this);
		imgMapNa.setOnClickListener(this);
		imgCyclingRecord.setOnClickListener(this);
		imgAboutApp.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_nearby_station://附近网点
			if(isLogin.equals(""))
			{
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
				return;
			}
			
			
			Intent homeIn = new Intent(getActivity(), NearByActivity.class);
			// Passes "homeFragment" under the "changeCity" key for NearByActivity to read.
			homeIn.putExtra("changeCity", "homeFragment");
			startActivity(homeIn);
			
			break;
		case R.id.img_cycling_record://骑行记录
			if(isLogin.equals(""))
			{
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
				return;
			}
			CommonUtil.gotoActivity(getActivity(), CyclingRecordActivity.class, false);
			break;
		case R.id.img_about_app://关于应用
			CommonUtil.gotoActivity(getActivity(), AboutAppActivity.class, false);
			break;
		case R.id.img_map_navigation://地图导航
			if(isLogin.equals(""))
			{
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
				return;
			}
			CommonUtil.gotoActivity(getActivity(), MapNavigationActivity.class, false);
			break;
		

		default:
			break;
		}		
	}

}
