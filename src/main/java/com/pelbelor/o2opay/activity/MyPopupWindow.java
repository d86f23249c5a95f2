/*
 * Bottom popup offering take-photo, pick-photo and cancel. The constructor inflates popup_window,
 * routes both photo buttons to the caller's listener, and sends cancel taps and releases above the
 * bottom panel to popDismiss.preDismiss(null). The window fills the width, wraps its height and
 * takes focus. setPopDismiss must be called before the user can tap cancel or outside, because
 * both listeners dereference popDismiss.
 */
package com.pelbelor.o2opay.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelbelor.o2opay.R;

/**
 * 自定义一个选择图片PopupWindow
 * 
 */
public class MyPopupWindow extends PopupWindow {

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;

	public MyPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_window, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popDismiss.preDismiss(null);
			}
		});
		// 设置按钮监听
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_take_photo.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		// 设置宽高
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);

		// 点击弹出区域上方时通知消失
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top edge in mMenuView coordinates is the threshold: with the panel
				// at top 300, a release at y 40 counts as outside and dismisses.
				int height = mMenuView.findViewById(
						R.id.lyout_bottom_popup_window).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popDismiss.preDismiss(null);
					}
				}
				// Returning true consumes every touch that reaches the root view, so nothing
				// beneath the popup receives it.
				return true;
			}
		});

	}

	// 设置相关监听
	public PopWindowDismiss popDismiss;

	public void setPopDismiss(PopWindowDismiss popDismiss) {
		this.popDismiss = popDismiss;
	}

	// PopuWindow消失监听方法
	public interface PopWindowDismiss {

		/**
		 * This class only ever calls preDismiss, passing null because no image was chosen;
		 * preDismissUris is left to other callers.
		 */
		void preDismiss(Uri uri);
		void preDismissUris(Uri uris[]);
	}

}
