/*
 * Shows the title, coordinates and snippet of one cloud map item passed in by the starting screen.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.services.cloud.CloudItem;
import com.az.newelblock.R;

/**
 * 云图数据点详情。
 */
public class CloudDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_detail_activity);
		// The caller must put a CloudItem under "clouditem"; the location is written as
		// "latitude,longitude".
		CloudItem item = (CloudItem) getIntent().getSerializableExtra("clouditem");
		((TextView) findViewById(R.id.name_text)).setText(item.getTitle());
		((TextView) findViewById(R.id.location_text)).setText(
				item.getLatLonPoint().getLatitude() + "," + item.getLatLonPoint().getLongitude());
		((TextView) findViewById(R.id.address_text)).setText(item.getSnippet());
	}
}
