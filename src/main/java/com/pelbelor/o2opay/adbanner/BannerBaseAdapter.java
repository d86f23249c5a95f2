package com.pelbelor.o2opay.adbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环轮播广告的基础适配器: 多于一条数据时页数为数据条数的 LOOP_TIMES 倍, 第 position 页显示第 position % 数据条数 条
 */
public abstract class BannerBaseAdapter<T> extends PagerAdapter {

	private static final int LOOP_TIMES = 200;

	protected Context context;
	private List<T> data = new ArrayList<T>();
	private OnPageTouchListener<T> onPageTouchListener;

	public BannerBaseAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<T> data) {
		this.data = data == null ? new ArrayList<T>() : data;
		notifyDataSetChanged();
	}

	public void setOnPageTouchListener(OnPageTouchListener<T> listener) {
		this.onPageTouchListener = listener;
	}

	/**
	 * 实际的数据条数
	 */
	public int getRealCount() {
		return data.size();
	}

	/**
	 * 生成显示一条数据的View
	 */
	protected abstract View createView(T itemData);

	@Override
	public int getCount() {
		return data.size() > 1 ? data.size() * LOOP_TIMES : data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后重新生成所有页面
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final int realPosition = position % data.size();
		final T itemData = data.get(realPosition);
		View view = createView(itemData);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (onPageTouchListener != null) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						onPageTouchListener.onPageDown();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						onPageTouchListener.onPageUp();
						break;
					}
				}
				return false;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPageTouchListener != null) {
					onPageTouchListener.onPageClick(realPosition, itemData);
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface OnPageTouchListener<T> {
		void onPageClick(int position, T itemData);

		void onPageDown();

		void onPageUp();
	}
}
