/*
 * Shows one of three return-help pages, chosen by the "data" string extra of the launching intent,
 * and closes on the back icon. getData has to run before the back icon lookup, because that icon
 * exists only after setContentView loads the chosen layout.
 */
package com.az.newelblock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.az.newelblock.activity.BaseActivity;

public class InToBackBikeDetailActivity extends BaseActivity {

	private String mData;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
		imgBack = (ImageView) findViewById(R.id.image_back_userAllReturnstate);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Only the exact, case-sensitive values "returnWhere", "returnHow" or "returnRestrictions"
	 * pick a layout; a missing extra or any other value sets no layout.
	 */
	private void getData(){
		mData = getIntent().getStringExtra("data");
		if(mData != null && mData.equals("returnWhere")){
			setContentView(R.layout.activity_userall_returnwhere);
		}else if(mData != null && mData.equals("returnHow")){
			setContentView(R.layout.activity_userall_returnhow);
		}else if(mData != null && mData.equals("returnRestrictions")){
			setContentView(R.layout.activity_userall_returnrestrictions);
		}
	}
	
	
	
}
