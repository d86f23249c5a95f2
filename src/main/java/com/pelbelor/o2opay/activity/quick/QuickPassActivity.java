/*
 * Entry screen for this feature with two buttons. toApply opens QuickApplyActivity and toList
 * opens QuickListActivity. Both skip taps that CommonUtils.isFastDoubleClick reports as too quick,
 * so one press does not open two copies.
 */
package com.pelbelor.o2opay.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;

/**
 * 云闪付
 */
public class QuickPassActivity extends BaseActivity {
	
	private static final int HTTP_CONN_SUCCESS = 1;
    
    Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Hides any progress indicator before branching on the message code.
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				
				break;
	
			default:
				break;
			}

		}

	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_pass_activity);

        // 获取界面元素
        initViews();
    }
    
    /**
     * 初始化各项视图组件
     */
    private void initViews() {
    	
    }
    /**
     * 申请
     */
    public void toApply(View view) {
		// The guard drops a second tap that comes right after the first, so only one apply screen
		// is started.
		if(!CommonUtils.isFastDoubleClick()){ 
			//执行跳转至申请页面
	        Intent intent = new Intent(activity, QuickApplyActivity.class);
            activity.startActivity(intent);
		}
	}
    /**
     * 列表查询
     * @param view
     */
    public void toList(View view) {
		if(!CommonUtils.isFastDoubleClick()){ 
			//执行跳转至列表页面
	        Intent intent = new Intent(activity, QuickListActivity.class);
            activity.startActivity(intent);
		}
	}
    

}
