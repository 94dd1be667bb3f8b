/*
 * Shows a cycling-record screen built on a ViewPager fed by a HomeViewPagerAdapter over a fragment
 * list that holds one QueryAllFragment. onCreate finds the views, then builds the pager, then
 * attaches a page-change listener whose callbacks have empty bodies. The back image closes the
 * screen.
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
import com.az.newelblock.fragment.QueryAllFragment;

import java.util.ArrayList;
import java.util.List;

public class CyclingRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView imgBack;
	private TextView tvSeven;
	private TextView tvMonth;
	private TextView tvAll;
	private ViewPager vpFragment;
	private HomeViewPagerAdapter vpAdapter;
	/**
	 * Page list handed to the adapter; its size is the number of pages, which is one here.
	 */
	private List<Fragment> qListFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cycling_record);

		// initView must run first, because initFragment and setListener both use vpFragment and
		// would throw on a null pager otherwise.
		initView();
		initFragment();
		setListener();
	}

	private void setListener() {
		vpFragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			private void change(int currentIndex) {
				if (currentIndex == 0) {
					tvSeven.setTextColor(getResources().getColor(R.color.red));
					tvMonth.setTextColor(getResources()
							.getColor(R.color.black));
					tvAll.setTextColor(getResources().getColor(R.color.black));

				} else if (currentIndex == 1) {
					tvMonth.setTextColor(getResources().getColor(R.color.red));
					tvAll.setTextColor(getResources().getColor(R.color.black));
					tvSeven.setTextColor(getResources()
							.getColor(R.color.black));

				} else {
					tvAll.setTextColor(getResources().getColor(R.color.red));
					tvSeven.setTextColor(getResources()
							.getColor(R.color.black));
					tvMonth.setTextColor(getResources().getColor(R.color.black));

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
		// QueryAllFragment is the single page, at index 0.
		qListFragments.add(new QueryAllFragment());

		// getSupportFragmentManager is used because the pages are support-library fragments.
		vpAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(),
				qListFragments);
		vpFragment.setAdapter(vpAdapter);
		vpFragment.setOffscreenPageLimit(0);
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.image_back_cycling_record);
		vpFragment = (ViewPager) findViewById(R.id.ViewPage_query);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back image is the only view given this listener, so every other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.image_back_cycling_record:
			finish();
			break;

		default:
			break;
		}
	}

}
