/*
 * Feeds a team list from a JSON array, showing each member object's name and count in a reused
 * cell. Views are cached in a holder kept as the cell's tag, and each row object is fetched
 * through getItem.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的团队列表Adapter
 */
public class MyTeamAdapter extends BaseAdapter {
	private JSONArray array;
	private LayoutInflater inflater;

	public MyTeamAdapter(JSONArray array, Context c) {
		this.array = array;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// The count reads the array directly, so the array must be non-null when the list is first
		// laid out.
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject obj = null;
		try {
			// An out-of-range index or a non-object entry makes getJSONObject throw; the exception
			// is printed and null is returned.
			obj = array.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_team_list_cell, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.countTxt = (TextView) convertView.findViewById(R.id.txt_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = (JSONObject) getItem(position);
		viewHolder.nameTxt.setText(obj.optString("name"));
		// optString converts a numeric count into its text form, so count may arrive as either a
		// number or a string.
		viewHolder.countTxt.setText(obj.optString("count"));
		return convertView;
	}

	private class ViewHolder {
		TextView nameTxt;
		TextView countTxt;
	}
}
