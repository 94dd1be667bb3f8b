/*
 * Stand-in for andbase's AbPullToRefreshView (not served): a vertical LinearLayout around one list
 * (or scroll view). A pull down while the list shows its first row (or the scroll view its top)
 * calls the header listener, a pull up while it
 * shows its last row calls the footer listener (when loading more is enabled).
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterLoadListener footerListener;
	private boolean loadMoreEnable = true;
	private boolean busy;
	private float downY;
	private final int slop;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	/** Starts a header refresh as if the user had pulled down. */
	public void headerRefreshing() {
		if (headerListener != null && !busy) {
			busy = true;
			headerListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshFinish() {
		busy = false;
	}

	public void onFooterLoadFinish() {
		busy = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !busy) {
			float dy = event.getY() - downY;
			AdapterView<?> list = findList();
			if (dy > slop && !contentScrolled()) {
				headerRefreshing();
				return true;
			}
			if (dy < -slop && loadMoreEnable && footerListener != null && list != null && atEnd(list)) {
				busy = true;
				footerListener.onFooterLoad(this);
				return true;
			}
		}
		return false;
	}

	private AdapterView<?> findList() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) {
				return (AdapterView<?>) child;
			}
		}
		return null;
	}

	/** Whether the list (or a scroll view) inside is scrolled away from its top. */
	private boolean contentScrolled() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).canScrollVertically(-1)) {
				return true;
			}
		}
		return false;
	}

	private static boolean atEnd(AdapterView<?> list) {
		int count = list.getCount();
		return count == 0 || (list.getLastVisiblePosition() == count - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
