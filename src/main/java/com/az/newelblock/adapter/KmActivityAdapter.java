/*
 * Supplies rows built from KmActivityBean items. Each getView call inflates a new item_km_activity
 * view and does not reuse convertView. It sizes the row's container to a third of the display
 * height, then loads the bean's image URL with xUtils BitmapUtils, using one fallback drawable for
 * both loading and failure.
 */
package com.az.newelblock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.az.newelblock.R;
import com.az.newelblock.bean.KmActivityBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class KmActivityAdapter extends BaseAdapter {
	private Context context;
	private List<KmActivityBean> list;
	/**
	 * Replaced on every getView call, so it only ever refers to the loader created for the most
	 * recent row.
	 */
	private BitmapUtils bitmapUtils;

	public KmActivityAdapter(Context context, List<KmActivityBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_km_activity, null);

		LinearLayout ll = itemView.findViewById(R.id.km_linearlayout);
		ImageView imageView = itemView.findViewById(R.id.imgView_km);

		/**
		 * 获取屏幕宽高
		 */
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// Integer division sets the height, overriding the layout file. On a display 1920 pixels
		// high the container becomes 640 pixels; on a 1280-pixel display it becomes 426.
		ViewGroup.LayoutParams linearParams = ll.getLayoutParams(); // 取控件ll当前的布局参数
		linearParams.height = height / 3;// 控件的高设为屏幕高的三分之一

		ll.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件ll
		String imageUrl = list.get(position).getBitmap();
		// The same drawable is set for the loading and the failed state, so a row shows that icon
		// while its image loads and when loading fails.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.tolerant_kmicon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.tolerant_kmicon);
		bitmapUtils.clearCache();
		bitmapUtils.display(imageView, imageUrl);
		return itemView;
	}
}
