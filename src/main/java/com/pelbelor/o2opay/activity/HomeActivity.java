/*
 * Hosts three bottom-tab fragments in one container, keyed by the tags "101", "102" and "103" read
 * from each tab view's tag. tabClick recolors the selected tab and hides every existing tab
 * fragment. It then shows the selected fragment, or adds it if missing, so each fragment is
 * created once and kept afterwards.
 */
package com.pelbelor.o2opay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

/**
 * 首页(首页、发现、我的 三个标签)
 */
public class HomeActivity extends FragmentActivity {

	private static final String[] TAB_TAGS = {"101", "102", "103"};
	private TextView preTabTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		// Selects the home tab on start; preTabTxt is still null here, so no earlier tab is
		// recolored.
		tabClick(findViewById(R.id.txt_tab_home));
	}

	/**
	 * 底部标签点击
	 */
	public void tabClick(View view) {
		TextView tabTxt = (TextView) view;
		if (preTabTxt != null) {
			preTabTxt.setTextColor(getResources().getColor(R.color.black_2));
		}
		tabTxt.setTextColor(getResources().getColor(R.color.common_yellow));
		preTabTxt = tabTxt;

		// The tag must be one of TAB_TAGS; an unknown tag hides every fragment and adds none.
		String tag = String.valueOf(view.getTag());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (String t : TAB_TAGS) {
			Fragment f = fm.findFragmentByTag(t);
			if (f != null) {
				ft.hide(f);
			}
		}
		// A fragment found by tag, including one restored by the fragment manager, is shown rather
		// than added twice.
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			ft.show(fragment);
		} else if ("101".equals(tag)) {
			ft.add(R.id.lyout_content, new HomeMainFragment(), tag);
		} else if ("102".equals(tag)) {
			ft.add(R.id.lyout_content, new HomeTab2Fragment(), tag);
		} else if ("103".equals(tag)) {
			ft.add(R.id.lyout_content, new HomeMyFragment(), tag);
		}
		ft.commit();
	}
}
