package com.pelbelor.o2opay.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

/**
 * 支付方式单选行: 图标, 名称, 说明, 选中标记。
 * 布局属性: android:src 图标, android:text 名称, android:summary 说明
 */
public class PayRadioPurified extends LinearLayout {

	/** 按属性id升序排列 */
	private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text, android.R.attr.summary};

	private final ImageView iconImg;
	private final TextView titleTxt;
	private final TextView descTxt;
	private final ImageView checkImg;
	private boolean checked = false;

	public PayRadioPurified(Context context) {
		this(context, null);
	}

	public PayRadioPurified(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.pay_radio_purified, this, true);
		iconImg = (ImageView) findViewById(R.id.pay_radio_icon);
		titleTxt = (TextView) findViewById(R.id.pay_radio_title);
		descTxt = (TextView) findViewById(R.id.pay_radio_desc);
		checkImg = (ImageView) findViewById(R.id.pay_radio_check);

		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		if (a.hasValue(0)) {
			iconImg.setImageDrawable(a.getDrawable(0));
		} else {
			iconImg.setVisibility(View.GONE);
		}
		titleTxt.setText(a.getText(1));
		setTextDesc(a.getString(2));
		a.recycle();

		setChangeImg(View.NO_ID);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(true);
			}
		});
	}

	/**
	 * 设置选中状态; 选中时通知所在的 PayRadioGroup 取消其他项
	 */
	public void setChecked(boolean checked) {
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		setChangeImg(checked ? getId() : View.NO_ID);
		ViewParent parent = getParent();
		if (parent instanceof PayRadioGroup) {
			if (checked) {
				((PayRadioGroup) parent).onChildChecked(this);
			} else {
				((PayRadioGroup) parent).onChildUnchecked(this);
			}
		}
	}

	/**
	 * checkedId 为本项id时显示选中图标, 否则显示未选中图标
	 */
	public void setChangeImg(int checkedId) {
		checkImg.setImageResource(checkedId == getId() && checkedId != View.NO_ID
				? R.drawable.pay_radio_checked : R.drawable.pay_radio_unchecked);
	}

	/**
	 * 设置说明文字, 为空时隐藏
	 */
	public void setTextDesc(String desc) {
		descTxt.setText(desc);
		descTxt.setVisibility(desc == null || desc.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
