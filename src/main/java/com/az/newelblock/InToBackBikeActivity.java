/*
 * Shows a menu about returning a bike. Each of the three text rows opens
 * InToBackBikeDetailActivity with a different string in the "data" extra, and the back image
 * closes this screen.
 */
package com.az.newelblock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.activity.BaseActivity;

public class InToBackBikeActivity extends BaseActivity implements OnClickListener{
	private TextView tvBWhere,tvHowTo,tvRestrictions;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userall_return);
		initView();
	}

	/**
	 * Runs after setContentView so that the ids resolve in this layout. Each view uses this
	 * activity as its click listener, and onClick tells them apart by view id.
	 */
	private void initView() {
		imgBack=(ImageView)findViewById(R.id.image_back_userAllReturn);
		tvBWhere=(TextView)findViewById(R.id.tv_aboutALL_returnWhere);
		tvHowTo=(TextView)findViewById(R.id.tv_aboutALL_returnHow);
		tvRestrictions=(TextView)findViewById(R.id.tv_aboutALL_returnRestrictions);
		imgBack.setOnClickListener(this);
		tvBWhere.setOnClickListener(this);
		tvHowTo.setOnClickListener(this);
		tvRestrictions.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_userAllReturn:
			finish();
			break;
		case R.id.tv_aboutALL_returnWhere:
			// The three rows share one detail activity and differ only in the "data" extra:
			// "returnWhere", "returnHow" or "returnRestrictions". Changing one of these strings
			// means changing the value the detail screen expects.
			Intent returnWhere = new Intent(this,InToBackBikeDetailActivity.class);
			returnWhere.putExtra("data", "returnWhere");
			startActivity(returnWhere);
			break;
		case R.id.tv_aboutALL_returnHow:
			Intent returnHow = new Intent(this,InToBackBikeDetailActivity.class);
			returnHow.putExtra("data", "returnHow");
			startActivity(returnHow);
			break;
		case R.id.tv_aboutALL_returnRestrictions:
			Intent returnRestrictions = new Intent(this,InToBackBikeDetailActivity.class);
			returnRestrictions.putExtra("data", "returnRestrictions");
			startActivity(returnRestrictions);
			break;

		// A click from any other view id does nothing.
		default:
			break;
		}
	}


}
