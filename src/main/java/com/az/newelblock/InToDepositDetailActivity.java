/*
 * Shows one deposit help page, chosen by the "data" extra that InToDepositActivity sends, and
 * closes on the back icon. The layout is set in getData before the back icon is looked up, because
 * that icon belongs to whichever layout was chosen.
 */
package com.az.newelblock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.az.newelblock.activity.BaseActivity;

public class InToDepositDetailActivity extends BaseActivity {

	private String mData;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
		imgBack = (ImageView) findViewById(R.id.image_back_userAllCoststate);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Exact, case-sensitive match; "costBalance" maps to activity_userall_costbalance4, and a null
	 * or unknown value sets no layout.
	 */
	private void getData(){
		mData = getIntent().getStringExtra("data");
		if(mData != null && mData.equals("costWhy")){
			setContentView(R.layout.activity_userall_costwhy);
		}else if(mData != null && mData.equals("costBalance")){
			setContentView(R.layout.activity_userall_costbalance4);
		}else if(mData != null && mData.equals("costCharge")){
			setContentView(R.layout.activity_userall_costcharge);
		}
	}
	
	
	
}
