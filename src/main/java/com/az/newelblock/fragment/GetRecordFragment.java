/*
 * Builds a page that shows one red-packet record as a single line of text. newInstance puts the
 * record and a title into the arguments bundle, which the framework keeps when the fragment is
 * recreated. onCreateView reads the record back to fill the page's text view.
 */
package com.az.newelblock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.az.newelblock.R;
import com.az.newelblock.bean.RedbagRecordModel;

/**
 * 红包记录页：显示给定的红包记录，没有时显示"暂无记录"。
 */
public class GetRecordFragment extends Fragment {
	public static GetRecordFragment newInstance(RedbagRecordModel model, String title) {
		GetRecordFragment fragment = new GetRecordFragment();
		Bundle args = new Bundle();
		args.putSerializable("model", model);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_redbag_page, container, false);
		// The fragment must come from newInstance, since this reads the bundle it sets. A record
		// with time t, equipment b1 and money 2 shows as "t  b1  2元".
		RedbagRecordModel model = (RedbagRecordModel) getArguments().getSerializable("model");
		((TextView) v.findViewById(R.id.tv_redbag_page)).setText(model == null ? "暂无记录"
				: model.getRedbagtime() + "  " + model.getEquipmentname() + "  " + model.getRedbagmoney() + "元");
		return v;
	}
}
