/*
 * Takes a payment amount and remark and starts CaptureActivity, the scanner screen, to collect
 * payment. topay rejects a blank amount with a toast. Otherwise it passes the amount, a type of 1,
 * the remark and empty map coordinates as extras. categoryClick moves the highlight between
 * category tabs. It keeps the current tab's title and underline in preTitleTxt and preLineView so
 * that the next click can reset them.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

/**
 * 扫码付款
 */
public class SmqsKActivity extends BaseActivity {

	//大标题
	private TextView mTitle;
	//金额
	private EditText moneyEt1;
	private TextView remark1;
	private LinearLayout lyout1;
	//左侧标题
	private TextView preTitleTxt;
	/**
	 * Together with preTitleTxt, this starts as the tab found in initViews and is replaced on each
	 * accepted category click.
	 */
	private View preLineView;
	private static final int HANDLER_DXFK_CONN_SUCCESS = 101;
	private static final int HANDLER_DZDF_CONN_SUCCESS = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smqsk_activity);
		initViews();
	}

	private void initViews() {
		mTitle = (TextView) this.findViewById(R.id.txt_m_title);
		preTitleTxt = (TextView) this.findViewById(R.id.txt_c_title);
		preLineView = this.findViewById(R.id.view_c_line);
		lyout1 = (LinearLayout) this.findViewById(R.id.lyout_1);
		moneyEt1 = (EditText) this.findViewById(R.id.txt_skje_1);
		remark1 = (EditText) this.findViewById(R.id.et_remark_1);
	}

	/**
	 * 左侧目录切换
	 */
	public void categoryClick(View view){
		// The clicked view must be a RelativeLayout whose first child is the title text and whose
		// second child is the underline. Clicks that CommonUtils reports as fast repeats are
		// ignored.
		if(!CommonUtils.isFastDoubleClick()){
            RelativeLayout relaLyout = (RelativeLayout) view;
            TextView titleTxt = (TextView) relaLyout.getChildAt(0);
            View lineView = relaLyout.getChildAt(1);
            titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
            lineView.setVisibility(View.VISIBLE);
            //上一个标题//line
            if (preTitleTxt != titleTxt) {
                // The old tab is reset only when a different tab was clicked, because resetting
                // the same tab would undo the highlight just applied.
                preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
                preLineView.setVisibility(View.GONE);
            }
            //重新赋值
            this.preTitleTxt = titleTxt;
            this.preLineView = lineView;
		}
	}

    //Handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message only hides the progress indicator, since no case is handled.
            hideProgress();
            switch (msg.what) {
            }
        }
    };

	public void topay(View v){
		if(!CommonUtils.isFastDoubleClick()){
        	String money1 = moneyEt1.getText().toString();
			if(StringUtils.isBlank(money1)){
				// StringUtils.isBlank decides emptiness. A non-blank amount is passed on as typed,
				// without parsing.
				ToastUtils.showNormalToast(activity, "金额不能为空!", false);
			}else{
				String remark = remark1.getText().toString();

				Intent intent = new Intent(this,CaptureActivity.class);
				// CaptureActivity reads these extras by name. Type 1 is the same value that
				// SmsKActivity sends from its WeChat panel.
				intent.putExtra("amount",money1);
				intent.putExtra("type",1);
				intent.putExtra("remarks",remark);
				intent.putExtra("mapLng","");
				intent.putExtra("mapLat","");
				startActivity(intent);
			}
		}
	}
}
