/*
 * Lists repair requests from string maps (title, statusName, createTime), each row with a consult
 * button, a report button and an edit area. The caller passes three listener objects at
 * construction, and getView attaches those same instances to every row, tagging each control with
 * the row's position. On a tap, a listener's onClick reads that tag back and passes the position
 * to the caller's abstract method, so one listener serves all rows. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

import java.util.HashMap;
import java.util.List;

public class RepairListAdapter extends BaseAdapter {
	private List<HashMap<String, String>> data;
	private Context context;
	private LayoutInflater inflater;
	private ConsultClickListener consultClickListener;
	private ReportClickListener reportClickListener;
	private EditClickListener editClickListener;


	/**
	 * None of the arguments is checked, and a null data list makes getCount throw, since it calls
	 * size() directly.
	 */
	public RepairListAdapter(Context c, List<HashMap<String, String>> data, ConsultClickListener consultClickListener,
			ReportClickListener reportClickListener, EditClickListener editClickListener) {
		this.data = data;
		this.inflater = LayoutInflater.from(c);
		this.context = c;
		this.reportClickListener = reportClickListener;
		this.consultClickListener = consultClickListener;
		this.editClickListener= editClickListener;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ci_repair_list_cell, null);

			holder.titleTxt = (TextView) convertView.findViewById(R.id.txt_title);
			holder.createTimeTxt = (TextView) convertView.findViewById(R.id.txt_createTime);
			holder.statusNameTxt = (TextView) convertView.findViewById(R.id.txt_statusName);
			// 协商按钮
			holder.consultBtn = (Button) convertView.findViewById(R.id.btn_consult);
			// 报修按钮
			holder.reportBtn = (Button) convertView.findViewById(R.id.btn_report);
			// 修改layout
			holder.editLayout = (LinearLayout) convertView.findViewById(R.id.layout_edit);
			// 绑定ViewHolder
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// position is supplied by the list view and lies in the range 0 to getCount() - 1.
		HashMap<String, String> itemMap = data.get(position);
		holder.titleTxt.setText(itemMap.get("title"));
		holder.statusNameTxt.setText(itemMap.get("statusName"));
		holder.createTimeTxt.setText(itemMap.get("createTime"));
		
		// Listeners and tags are set on every bind, not only at inflate time, because a recycled
		// view still carries the position of the row it showed before. Without the tag updates
		// below, a tap would report that old index.
		holder.consultBtn.setOnClickListener(consultClickListener);
		holder.reportBtn.setOnClickListener(reportClickListener);
		holder.editLayout.setOnClickListener(editClickListener);

		// The int is boxed to an Integer, which is the type each listener's onClick casts back.
		holder.consultBtn.setTag(position);
		holder.reportBtn.setTag(position);
		holder.editLayout.setTag(position);

		return convertView;
	}

	// ViewHolder
	private class ViewHolder {
		TextView titleTxt, statusNameTxt, createTimeTxt;
		private Button consultBtn, reportBtn;
		private LinearLayout editLayout;
	}

	// 报修按钮点击接口
	public abstract static class ReportClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Casts the tag to Integer and unboxes it. A view without an Integer tag throws
			// ClassCastException, and one with no tag throws NullPointerException.
			myOnClick((Integer) v.getTag(), v);
		}

		// 返回参数pos
		public abstract void myOnClick(int pos, View v);
	}

	// 协商按钮点击接口
	public abstract static class ConsultClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Same conversion as the report listener: the tag set in getView becomes the position
			// passed to consultOnClick.
			consultOnClick((Integer) v.getTag(), v);
		}

		// 返回参数pos
		public abstract void consultOnClick(int pos, View v);
	}
	
	// 修改点击接口
		public abstract static class EditClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Turns the edit area's tag, set in getView, into the position passed to
				// editOnClick.
				editOnClick((Integer) v.getTag(), v);
			}

			// 返回参数pos
			public abstract void editOnClick(int pos, View v);
		}

	
}
