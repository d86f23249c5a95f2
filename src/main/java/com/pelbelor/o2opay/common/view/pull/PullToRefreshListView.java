/*
 * Supplies a ListView as the pullable content of PullToRefreshBase. The base builds the list
 * through createRefreshableView and inserts its refresh header as row 0 through addHeaderView. It
 * asks isReadyForPull whether the list sits fully at its top.
 */
package com.pelbelor.o2opay.common.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新的列表, 刷新头是列表的第一行(position 0)
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// 布局里写在本控件上的列表属性(divider, listSelector 等)交给内部的ListView
		ListView listView = new ListView(context, attrs);
		// The ListView is built from this control's attrs, so it would otherwise carry the same id
		// as the outer control.
		listView.setId(View.NO_ID);
		listView.setPadding(0, 0, 0, 0);
		listView.setHeaderDividersEnabled(false);
		return listView;
	}

	@Override
	protected void addHeaderView(View header) {
		// The header starts at height 0, so it takes no space until its height is changed;
		// ListView rows need AbsListView.LayoutParams.
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Passing false makes the header row not selectable, so it cannot be tapped like a data
		// row.
		refreshableView.addHeaderView(header, null, false);
	}

	@Override
	protected boolean isReadyForPull() {
		if (refreshableView.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = refreshableView.getChildAt(0);
		// An empty list counts as ready. Otherwise the first row's top must not be above the top
		// padding: with padding 0, a top of -5 returns false.
		return first == null || first.getTop() >= refreshableView.getPaddingTop();
	}
}
