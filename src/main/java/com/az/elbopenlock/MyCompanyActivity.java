/*
 * Displays the static company screen laid out in activity_my_company; its only behaviour is the
 * back image, whose click finishes the activity and returns to the previous screen.
 */
package com.az.elbopenlock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.az.newelblock.R;
import com.az.newelblock.activity.BaseActivity;

public class MyCompanyActivity extends BaseActivity {
	ImageView imgBack ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_company);
		
		imgBack = (ImageView) findViewById(R.id.image_back_mycompany) ;
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
}
