// Stand-in for the app's copy of the ZXing scanner screen com.google.zxing.client.android.CaptureActivity
// (not in the checkout, not served by any registry). No camera here: the screen, built in code, only shows
// what it was started with (amount, type, remarks, position) and goes back; it sends nothing anywhere.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 扫一扫
 */
public class CaptureActivity extends Activity {

    /** type: 1 微信收款, 2 支付宝收款, 16 扫描激活码 */
    private static final int TYPE_WEIXIN = 1;
    private static final int TYPE_ALIPAY = 2;
    private static final int TYPE_ACTIVATION = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        addText(root, "扫一扫", 20);
        addText(root, "扫码类型：" + typeName(type), 16);
        if (intent.hasExtra("amount")) {
            addText(root, "金额：" + intent.getStringExtra("amount"), 16);
        }
        if (intent.hasExtra("remarks")) {
            addText(root, "备注：" + intent.getStringExtra("remarks"), 16);
        }
        if (intent.hasExtra("mapLng") || intent.hasExtra("mapLat")) {
            addText(root, "位置：" + intent.getStringExtra("mapLng") + "," + intent.getStringExtra("mapLat"), 14);
        }
        addText(root, "当前设备不支持相机扫码", 14);

        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(back);
        setContentView(root);
    }

    private static String typeName(int type) {
        switch (type) {
            case TYPE_WEIXIN:
                return "微信收款";
            case TYPE_ALIPAY:
                return "支付宝收款";
            case TYPE_ACTIVATION:
                return "激活码";
            default:
                return String.valueOf(type);
        }
    }

    private void addText(LinearLayout root, String text, int sp) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(0, 8, 0, 8);
        root.addView(tv);
    }
}
