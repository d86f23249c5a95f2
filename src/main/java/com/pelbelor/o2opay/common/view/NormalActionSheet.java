package com.pelbelor.o2opay.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 底部弹出的选择菜单, 每一行显示列表项的 "name"
 */
public class NormalActionSheet {

	private final Dialog dialog;
	private final TextView titleTxt;
	private final ListView listView;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private IResultItemSelectedListener resultItemSelectedListener;
	private int tag;

	public NormalActionSheet(Context context) {
		dialog = new Dialog(context, R.style.action_sheet_dialog);
		dialog.setContentView(R.layout.action_sheet);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		titleTxt = (TextView) dialog.findViewById(R.id.action_sheet_title);
		listView = (ListView) dialog.findViewById(R.id.action_sheet_list);
		adapter = new ArrayAdapter<String>(context, R.layout.action_sheet_item, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (resultItemSelectedListener != null) {
					resultItemSelectedListener.onItemSelected(tag, position);
				}
			}
		});
		dialog.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	protected void setTitle(String title) {
		titleTxt.setText(title);
		titleTxt.setVisibility(View.VISIBLE);
	}

	public void setResultItemSelectedListener(IResultItemSelectedListener listener) {
		this.resultItemSelectedListener = listener;
	}

	/**
	 * 弹出菜单。选中第 pos 行时回调 onItemSelected(tag, pos), pos 即 items 中的下标
	 *
	 * @param anchor 触发的控件(可为null)
	 * @param items 菜单项(可为null或空), 显示其中的 "name"
	 * @param tag 原样回传, 区分同一页面的不同菜单
	 */
	public void show(View anchor, ArrayList<HashMap<String, String>> items, int tag) {
		this.tag = tag;
		names.clear();
		if (items != null) {
			for (HashMap<String, String> item : items) {
				names.add(item.get("name"));
			}
		}
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
		dialog.show();
	}

	public interface IResultItemSelectedListener {
		void onItemSelected(int tag, int pos);
	}
}
