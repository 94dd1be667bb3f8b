/*
 * Shows the user agreement text, fetched with a single GET to the agreement URL when the screen is
 * created; the back button is the only clickable view.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 用户协议：从服务器取协议全文显示。
 */
public class AgreementActivity extends BaseActivity {
	private ImageView imgBack;
	private TextView tvAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		imgBack = (ImageView) findViewById(R.id.image_back_agree);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement_tip);
		imgBack.setOnClickListener(this);
		// The xUtils HttpUtils constructor argument sets a 5000 ms timeout. The response body is
		// shown as it arrives, and on any failure a network error message is shown in its place.
		new HttpUtils(5000).send(HttpRequest.HttpMethod.GET, HttpURL.URL_AGREEMENT, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				tvAgreement.setText(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				tvAgreement.setText("协议加载失败！请检查网络是否正常！");
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_back_agree) {
			finish();
		}
	}
}
