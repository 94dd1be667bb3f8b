/*
 * Main screen: a ViewPager over four fragments that opens on the second page, so the scan page is
 * one swipe to the left and the other two pages are to the right.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.az.newelblock.R;
import com.az.newelblock.adapter.HomeViewPagerAdapter;
import com.az.newelblock.fragment.HomeFragment;
import com.az.newelblock.fragment.NewSetFragment;
import com.az.newelblock.fragment.SetFragment;
import com.az.newelblock.fragment.TwoCodeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：扫码、首页、个人中心、设置各页左右滑动切换。扫码结果由 FragmentActivity 交回发起的页面。
 */
public class HomeActivity extends BaseActivity {
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The order of the adds fixes each page's index: 0 TwoCodeFragment, 1 HomeFragment, 2
		// NewSetFragment, 3 SetFragment. setCurrentItem(1) below relies on HomeFragment being at
		// index 1.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new TwoCodeFragment());
		fragments.add(new HomeFragment());
		fragments.add(new NewSetFragment());
		fragments.add(new SetFragment());
		mViewPager = (ViewPager) findViewById(R.id.ViewPage_home);
		mViewPager.setAdapter(new HomeViewPagerAdapter(getSupportFragmentManager(), fragments));
		mViewPager.setCurrentItem(1);
	}
}
