package com.pelbelor.o2opay.bannerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.pelbelor.o2opay.adbanner.BannerBaseAdapter;

/**
 * 自动轮播的广告条: 设置了有多条数据的适配器后自动开始轮播
 */
public class BannerView extends ViewPager {

	/** 轮播间隔(毫秒) */
	private static final int INTERVAL = 3000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private boolean autoScroll = false;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				if (next >= adapter.getCount()) {
					toMiddle();
				} else {
					setCurrentItem(next, true);
				}
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}
	};

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		PagerAdapter old = getAdapter();
		if (old != null) {
			old.unregisterDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		onDataChanged();
	}

	/**
	 * 数据变化: 从中间位置开始(可左右循环), 多于一条时开始轮播
	 */
	private void onDataChanged() {
		toMiddle();
		startAutoScroll();
	}

	/**
	 * 跳到中间显示第一条数据的页面
	 */
	private void toMiddle() {
		PagerAdapter adapter = getAdapter();
		if (adapter instanceof BannerBaseAdapter) {
			int realCount = ((BannerBaseAdapter<?>) adapter).getRealCount();
			if (realCount > 1) {
				int middle = adapter.getCount() / 2;
				setCurrentItem(middle - middle % realCount, false);
			}
		}
	}

	public void startAutoScroll() {
		autoScroll = true;
		handler.removeCallbacks(scrollTask);
		PagerAdapter adapter = getAdapter();
		if (adapter != null && adapter.getCount() > 1) {
			handler.postDelayed(scrollTask, INTERVAL);
		}
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
