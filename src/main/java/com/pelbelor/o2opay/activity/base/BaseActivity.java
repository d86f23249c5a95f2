/*
 * Base for screens: keeps a reference to itself, tracks foreground state, owns one progress dialog
 * and checks server replies. Worker threads call isSuccessResponse, which posts error codes to
 * baseHandler on the main looper. That way hiding the dialog and showing toasts happen on the UI
 * thread.
 */
package com.pelbelor.o2opay.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.JSONObjectUtils;
import com.pelbelor.o2opay.common.utils.ProgressDialog;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有页面的基类: 进度框, 接口返回结果的判断, 以及统一的错误提示
 */
public class BaseActivity extends Activity {

	private static final int HANDLER_RESPONSE_DATA_ERROR = 200;
	protected static final int HANDLER_RESPONSE_NET_ERROR = 201;

	/**
	 * Set to this in onCreate, so it is null until then.
	 */
	protected Activity activity;

	protected Dialog proDialog;

	/** 页面处于前台(onStart之后, onStop之前) */
	protected boolean isActive = false;

	/**
	 * 主线程Handler: 200 为服务器返回的错误信息(msg.obj), 201 为网络或数据异常
	 */
	protected Handler baseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 200 carries the server's reason in msg.obj; 201 shows the generic network toast;
			// both hide progress first.
			switch (msg.what) {
			case HANDLER_RESPONSE_DATA_ERROR:
				hideProgress();
				ToastUtils.showDataErrorToast(BaseActivity.this, (String) msg.obj);
				break;
			case HANDLER_RESPONSE_NET_ERROR:
				hideProgress();
				ToastUtils.showNetErrorToast(BaseActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}

	public void showProgress() {
		showProgress(null);
	}

	public void showProgress(String msg) {
		// No dialog is shown for an activity that is finishing.
		if (isFinishing()) {
			return;
		}
		// 已经显示的进度框直接复用, 不再叠加一个新的
		if (proDialog == null || !proDialog.isShowing()) {
			proDialog = ProgressDialog.show(this);
		}
		// A message is applied only when the dialog is the project's ProgressDialog type.
		if (msg != null && proDialog instanceof ProgressDialog) {
			((ProgressDialog) proDialog).setMessage(msg);
		}
	}

	public void hideProgress() {
		if (proDialog != null && proDialog.isShowing() && !isFinishing()) {
			proDialog.dismiss();
		}
	}

	/**
	 * 判断接口是否返回成功, 在子线程中调用; 失败时通过baseHandler提示并关闭进度框
	 */
	public boolean isSuccessResponse(HashMap<String, Object> resultMap) throws JSONException {
		boolean result = false;
		// 判断网络是否连接正常
		if (HttpUtils.isNotConnectSuccess(resultMap)) {
			baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
		} else {
			JSONObject json = (JSONObject) resultMap.get("json");
			String isSuccess = JSONObjectUtils.optString(json, "isSuccess", "-1001");
			String resultMsg = JSONObjectUtils.optString(json, "errorReason", "网络连接失败,请稍后重试!");
			if ("true".equalsIgnoreCase(isSuccess)) {
				result = true;
			} else {
				baseHandler.obtainMessage(HANDLER_RESPONSE_DATA_ERROR, resultMsg).sendToTarget();
			}
		}
		// Callers should read "json" only when this is true; on false the toast is already queued.
		return result;
	}

	/**
	 * 标题栏返回按钮
	 */
	public void toBack(View v) {
		finish();
	}
}
