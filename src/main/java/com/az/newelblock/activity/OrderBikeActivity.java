/*
 * Screen for the user's bike order state: a ViewPager holds one OrderBikeStateFragment through
 * HomeViewPagerAdapter, and a back image finishes the activity. onCreate must call initView first,
 * because initFragment and setListener both use the ViewPager it looks up.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.R;
import com.az.newelblock.adapter.HomeViewPagerAdapter;
import com.az.newelblock.fragment.OrderBikeStateFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderBikeActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imgBack;

	private TextView tvOrder;

	private TextView tvUsing;

	private ViewPager vpFragment;

	private HomeViewPagerAdapter vpAdapter;

	/**
	 * Filled once in initFragment with a single fragment, and handed to the adapter in that order.
	 */
	private List<Fragment> qListFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_bike);

		initView();

		initFragment();
		
		setListener();
	}
	
	private void setListener(){
		vpFragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			/**
			 * 根据页面位置改变颜色
			 * @param position
			 */
			private void change(int position){
				// Position 0 colours tvOrder red and tvUsing black; any other position swaps the
				// two colours.
				if(position == 0){
					tvOrder.setTextColor(getResources().getColor(R.color.red));
					tvUsing.setTextColor(getResources().getColor(R.color.black));
				}else{
					tvOrder.setTextColor(getResources().getColor(R.color.black));
					tvUsing.setTextColor(getResources().getColor(R.color.red));
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	private void initFragment() {
		qListFragments.add(new OrderBikeStateFragment());

		vpAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(),
				qListFragments);

		vpFragment.setAdapter(vpAdapter);
		
		vpFragment.setOffscreenPageLimit(0);
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.image_back_bike_state);

		vpFragment = (ViewPager) findViewById(R.id.ViewPage_bike_state);

		// The activity handles clicks itself, dispatching on the view id in onClick.
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_bike_state:
			finish();
			break;

		default:
			break;
		}
	}
}
