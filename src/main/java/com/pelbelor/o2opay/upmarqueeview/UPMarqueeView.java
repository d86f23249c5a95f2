/*
 * Flips through the views passed to setViews every INTERVAL milliseconds, using the in and out
 * animations loaded in the constructor. setViews replaces all children and routes each child's
 * click to the one shared onItemClickListener along with its index.
 */
package com.pelbelor.o2opay.upmarqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.pelbelor.o2opay.R;

import java.util.List;

/**
 * 向上滚动的头条, 自动轮流显示 setViews 设置的各个View
 */
public class UPMarqueeView extends ViewFlipper {

	/** 每条停留时间(毫秒) */
	private static final int INTERVAL = 3000;

	private OnItemClickListener onItemClickListener;

	public UPMarqueeView(Context context) {
		this(context, null);
	}

	public UPMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(INTERVAL);
		setInAnimation(AnimationUtils.loadAnimation(context, R.anim.marquee_in));
		setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.marquee_out));
	}

	/**
	 * 设置要轮播的View, 多于一条时自动开始滚动
	 */
	public void setViews(final List<View> views) {
		// Stopping and clearing first makes a second call replace the old items instead of
		// appending to them. A null list leaves the view empty and stopped.
		stopFlipping();
		removeAllViews();
		if (views == null) {
			return;
		}
		for (int i = 0; i < views.size(); i++) {
			// A final copy of i lets each click report its own index; the third view reports 2.
			final int position = i;
			View view = views.get(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after setViews still receives
					// clicks.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position, v);
					}
				}
			});
			addView(view);
		}
		// With a single item there is nothing to flip to, so flipping is not started.
		if (views.size() > 1) {
			startFlipping();
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, View view);
	}
}
