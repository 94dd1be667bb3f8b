/*
 * Shows one account help page, chosen by the "data" extra, and finishes on the back icon. Layout
 * selection runs first so that the back icon id can be found in the chosen layout.
 */
package com.az.newelblock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.az.newelblock.activity.BaseActivity;

public class InToRegisterActivity extends BaseActivity {

	private String mData;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
		imgBack = (ImageView) findViewById(R.id.image_back_userAllAccountRegister);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Accepts only "register", "realName" or "changePhoneNum", each mapped to its account layout;
	 * a null extra or any other string leaves the content view unset.
	 */
	private void getData(){
		mData = getIntent().getStringExtra("data");
		if(mData != null && mData.equals("register")){
			setContentView(R.layout.activity_userall_accountregister);
		}else if(mData != null && mData.equals("realName")){
			setContentView(R.layout.activity_userall_accountrealname);
		}else if(mData != null && mData.equals("changePhoneNum")){
			setContentView(R.layout.activity_userall_accountchangenum);
		}
	}
	
	
}
