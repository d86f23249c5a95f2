package com.pelbelor.o2opay.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 单选组, 子控件为 PayRadioPurified: 某一项被选中(点击或 setChecked(true))时取消其他项并通知监听器
 */
public class PayRadioGroup extends LinearLayout {

	private int checkedId = -1;

	private OnCheckedChangeListener onCheckedChangeListener;

	public PayRadioGroup(Context context) {
		super(context);
	}

	public PayRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}

	/**
	 * 选中项的id, 没有选中项时为 -1
	 */
	public int getCheckedRadioButtonId() {
		return checkedId;
	}

	/**
	 * 子项被选中时由 PayRadioPurified 调用
	 */
	void onChildChecked(PayRadioPurified child) {
		int id = child.getId();
		if (id == checkedId) {
			return;
		}
		checkedId = id;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != child && getChildAt(i) instanceof PayRadioPurified) {
				((PayRadioPurified) getChildAt(i)).setChecked(false);
			}
		}
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	/**
	 * 选中项被取消时由 PayRadioPurified 调用
	 */
	void onChildUnchecked(PayRadioPurified child) {
		if (child.getId() == checkedId) {
			checkedId = -1;
		}
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(PayRadioGroup group, int checkedId);
	}
}
