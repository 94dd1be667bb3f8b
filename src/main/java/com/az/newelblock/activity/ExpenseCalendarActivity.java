/*
 * Hosts a two-page ViewPager of recharge and expense query fragments, with header labels and
 * underline views that mark the current page. Tapping a header label calls setCurrentItem, which
 * fires onPageSelected and recolors the headers, so swipes and taps share one styling path. The
 * back image finishes the activity. The detail text opens HotProblemActivity with a "data" extra.
 */
package com.az.newelblock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.HotProblemActivity;
import com.az.newelblock.R;
import com.az.newelblock.adapter.HomeViewPagerAdapter;
import com.az.newelblock.fragment.QueryExpenseFragment;
import com.az.newelblock.fragment.QueryReChargeFragment;

import java.util.ArrayList;
import java.util.List;

public class ExpenseCalendarActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView imgBack;
	private TextView tvExpense, tvRecharge, tvE1, tvR1, tvBackDetail,tvUp;
	private ViewPager vpFragment;
	private HomeViewPagerAdapter vpAdapter;
	// fragment集合
	private List<Fragment> qListFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expense_calendar);
		// initView must run first because initFragment and setListener both use vpFragment.
		initView();
		initFragment();
		setListener();
	}

	// 滑动监听
	private void setListener() {
		vpFragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Runs only on a page change, so the colors for the first page shown come from the
				// layout, not from this code.
				change(position);
			}

			private void change(int position) {
				// Position 0 pairs with tvExpense/tvE1 and position 1 with tvRecharge/tvR1, the
				// same pairing that onClick uses for setCurrentItem.
				if (position == 0) {
					tvExpense.setTextColor(getResources()
							.getColor(R.color.black));
					tvRecharge.setTextColor(getResources().getColor(
							R.color.mytextclick2));
					tvE1.setBackgroundColor(getResources().getColor(
							R.color.mybuttoncolor));
					tvR1.setBackgroundColor(getResources().getColor(
							R.color.white));
				} else if (position == 1) {
					tvRecharge.setTextColor(getResources().getColor(
							R.color.black));
					tvExpense.setTextColor(getResources().getColor(
							R.color.mytextclick2));
					tvR1.setBackgroundColor(getResources().getColor(
							R.color.mybuttoncolor));
					tvE1.setBackgroundColor(getResources().getColor(
							R.color.white));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	// 初始化Fragment
	private void initFragment() {
		// Adapter positions follow insertion order: 0 is QueryReChargeFragment and 1 is
		// QueryExpenseFragment.
		qListFragments.add(new QueryReChargeFragment());
		qListFragments.add(new QueryExpenseFragment());
		vpAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(),
				qListFragments);
		vpFragment.setAdapter(vpAdapter);
		// ViewPager raises a limit below 1 to 1, so with two pages both fragments stay created.
		vpFragment.setOffscreenPageLimit(0);
	}

	// 初始化控件
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.image_back_expensecalendar);
		tvBackDetail = (TextView) findViewById(R.id.tv_backmoney_detail);
		tvBackDetail.setOnClickListener(this);
		tvExpense = (TextView) findViewById(R.id.tv_expensecalendar_expense);
		tvRecharge = (TextView) findViewById(R.id.tv_expensecalendar_recharge);
		tvE1 = (TextView) findViewById(R.id.tv_expense_1);
		tvR1 = (TextView) findViewById(R.id.tv_recharge_1);
		vpFragment = (ViewPager) findViewById(R.id.ViewPage_expensecalendar);
		// tvE1 and tvR1 get this listener, but onClick has no case for them, so a tap on them
		// falls to default and does nothing.
		tvE1.setOnClickListener(this);
		tvR1.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		tvExpense.setOnClickListener(this);
		tvRecharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_expensecalendar:
			finish();
			break;
		case R.id.tv_expensecalendar_expense:
			vpFragment.setCurrentItem(0);
			break;
		case R.id.tv_expensecalendar_recharge:
			vpFragment.setCurrentItem(1);
			break;
		case R.id.tv_backmoney_detail:
			// Passes the marker "depositIntent" under the "data" key to the opened screen.
			Intent depositIntent = new Intent(this, HotProblemActivity.class);
			depositIntent.putExtra("data", "depositIntent");
			startActivity(depositIntent);
			break;
		default:
			break;
		}
	}

}
