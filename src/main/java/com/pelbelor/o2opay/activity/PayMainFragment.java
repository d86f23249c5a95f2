/*
 * Fragment with a grid of payment entries. Its adapter gets one name ("话费充值") and an empty image
 * array. Grid taps go to itemClick. itemClick starts UploadActivity for position 4 and ignores
 * every other position.
 */
package com.pelbelor.o2opay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.adapter.LPayGridViewAdapter;

public class PayMainFragment extends Fragment {
	private static final String TAG = "PayMainFragment";
	/**
	 * The name and image arrays are handed to LPayGridViewAdapter together.
	 */
	private static final String [] NAME_ARRAY = {"话费充值"};
	private static final Integer[] IMG_ARRAY = {};
	private GridView grid;
	
	
	@Override
	public void onResume() {
		super.onResume();
		PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without attaching it; the fragment framework adds the returned
		// view to the container.
		View view = inflater.inflate(R.layout.main, container, false);		
		initViews(view,getActivity());
		return view;
	}
	
	private void initViews(View parent,final Activity activity) {	
		grid = (GridView) parent.findViewById(R.id.gd);
		grid.setAdapter(new LPayGridViewAdapter(NAME_ARRAY,IMG_ARRAY,activity));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(position);
			}

		});
	}
	
	private void itemClick(int pos) {
		switch (pos) {
		// Only this position starts an activity; any other tap is ignored.
		case 4:
			Intent intent = new Intent(getActivity(),UploadActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
