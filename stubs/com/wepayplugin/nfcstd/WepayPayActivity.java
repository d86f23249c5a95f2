// Stand-in for the Wepay NFC card-payment plugin's own payment screen (not served by any registry).
// Shows the order and answers the caller: 26 (error) when the order is incomplete or the device
// has no usable NFC, 24 (cancelled) when the user leaves. It never reports a payment as made.
package com.wepayplugin.nfcstd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷卡页面
 */
public class WepayPayActivity extends Activity {

    static final String EXTRA_JSON = "wepay_json";
    static final String EXTRA_IS_PAY = "wepay_is_pay";

    private static final int CODE_CANCEL = 24;
    private static final int CODE_ERROR = 26;

    private static final String[] REQUIRED_KEYS = { "merchantCode", "outOrderId", "totalAmount", "sign" };

    private boolean isPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPay = getIntent().getBooleanExtra(EXTRA_IS_PAY, true);

        JSONObject order;
        try {
            order = new JSONObject(getIntent().getStringExtra(EXTRA_JSON));
        } catch (JSONException | NullPointerException e) {
            finishWith(CODE_ERROR, "订单数据格式错误");
            return;
        }
        for (String key : REQUIRED_KEYS) {
            if (order.optString(key).length() == 0) {
                finishWith(CODE_ERROR, "订单缺少参数:" + key);
                return;
            }
        }
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter == null || !adapter.isEnabled()) {
            finishWith(CODE_ERROR, "当前设备不支持NFC或NFC功能未开启");
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        addText(root, order.optString("goodsName"), 20);
        addText(root, "金额：" + order.optString("totalAmount"), 18);
        addText(root, "订单号：" + order.optString("outOrderId"), 14);
        addText(root, "请将银行卡贴近手机背面", 16);
        addText(root, "此设备暂不能完成刷卡交易", 14);

        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(CODE_CANCEL, "用户取消");
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        finishWith(CODE_CANCEL, "用户取消");
    }

    private void addText(LinearLayout root, String text, int sp) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(0, 8, 0, 8);
        root.addView(tv);
    }

    private void finishWith(int code, String data) {
        Intent result = new Intent();
        result.putExtra("isPay", isPay);
        result.putExtra("code", code);
        result.putExtra("data", data);
        setResult(RESULT_OK, result);
        finish();
    }
}
