/*
 * Points screen built around a pull-to-refresh list view. The activity registers itself as click,
 * header-refresh and footer-load listener, so all three kinds of events land in this class; the
 * back icon is the only click it acts on.
 */
package com.az.newelblock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.newelblock.activity.BaseActivity;

public class MyIntegralActivity extends BaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private ListView mListView;
	private TextView tvNoDataTip;
	private ImageView imgBack;
	private AbPullToRefreshView myRefreshView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);
		initView();
	}

	/**
	 * Must run after setContentView, since every id is looked up in activity_my_integral;
	 * attaching the refresh listeners before binding the other views has no effect on the result.
	 */
	private void initView() {
		
		myRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_refresh_view_lv_myintegral);
		myRefreshView.setOnHeaderRefreshListener(this);
		myRefreshView.setOnFooterLoadListener(this);
		
		tvNoDataTip = (TextView) findViewById(R.id.tv_query_integral_tip);
		mListView = (ListView) findViewById(R.id.lv_myintegral_data);
		imgBack = (ImageView) findViewById(R.id.image_back_myintegral_data);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall to the default branch and are ignored.
		switch (v.getId()) {
		case R.id.image_back_myintegral_data:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {

	}

}
