/*
 * Shows one order help page, picked by the "data" extra from InToMyOrderActivity, and finishes
 * when its back icon is tapped. The back icon is found only after getData runs because it lives in
 * the chosen layout.
 */
package com.az.newelblock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.az.newelblock.activity.BaseActivity;

public class InToOrderDetailActivity extends BaseActivity {

	private String mData;
	private ImageView imgBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
		imgBack = (ImageView) findViewById(R.id.image_back_userAllOrderstate);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Four exact matches map "orderKeep", "orderFind", "closeLock" and "openLock" to the keep,
	 * find, close and open layouts; null or other values set no layout.
	 */
	private void getData(){
		mData = getIntent().getStringExtra("data");
		if(mData != null && mData.equals("orderKeep")){
			setContentView(R.layout.activity_userall_orderkeep);
		}else if(mData != null && mData.equals("orderFind")){
			setContentView(R.layout.activity_userall_orderfind);
		}else if(mData != null && mData.equals("closeLock")){
			setContentView(R.layout.activity_userall_orderclose);
		}else if(mData != null && mData.equals("openLock")){
			setContentView(R.layout.activity_userall_orderopen);
		}
	}
	
	
}
