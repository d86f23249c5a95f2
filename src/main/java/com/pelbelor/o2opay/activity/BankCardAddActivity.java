/*
 * Collects a bank card's number, bank, reserved mobile number, expiry date and security code,
 * binds the card through the server, then opens the payment web page with the new card's id.
 * onCreate reads the token and user id from default shared preferences and the unpayUrl extra,
 * then starts two background requests: one fills the name label with the user's real name, the
 * other builds the bank list for the picker. Each worker thread stores its results in fields and
 * posts a message code to handler, which runs on the main thread, hides the progress indicator and
 * acts on the code. toConfirm validates the form and only then calls toRegist.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;
import com.pelbelor.o2opay.common.view.NormalActionSheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardAddActivity extends BaseActivity {
    /**
     * Message codes for handler; any code not matched in handleMessage, such as CONN_LOAD_SUCCESS,
     * HTTP_CONN_SUCCESS or the 201 posted by loadData, only hides the progress indicator.
     */
    private final static int CONN_SUCCESS = 1;
    private final static int CONN_NET_ERROR = 2;
    private final static int CONN_DATA_ERROR = 3;
    private final static int CONN_LOAD_SUCCESS = 4;
    private final static int HTTP_CONN_SUCCESS = 6;

    /**
     * Passed to the action sheet and handed back as tag in onItemSelected, which is how the
     * listener knows the selection came from the bank picker.
     */
    private final static int TYPE_ACTION_SHEET_BANK = 1;

    private static final String TAG = "BankCardAddActivity";

    private TextView nameTxt;
    private TextView bankTxt;

    private EditText cardEt;
    private EditText mobileEt;
    private EditText expiryDateEt;
    private EditText cvn2Et;

    /**
     * Assigned on the bank-list worker thread; each entry holds "id" and "name" keys, and the
     * picker's pos indexes into it.
     */
    private ArrayList<HashMap<String, String>> bankList;

    private NormalActionSheet normalSheet;

    private String userId;
    private String accessToken;

    /**
     * Payment page address from the launching Intent; the bound card id is appended to it before
     * JdPayWebActivity opens.
     */
    private String unpayUrl;
    /**
     * Form values are copied here by toConfirm and bankId by the picker; toRegist's worker thread
     * reads them, and bankCardId is written there from the bind response.
     */
    private String bankCardId;
    private String cardNum;
    private String bankId;
    private String mobile;
    private String expiryDate;
    private String cvn2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcard_add_activity);

        // Both values default to "" when nothing is stored, and both are sent with every request
        // in this class.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accessToken = preferences.getString("ACCESS_TOKEN", "");
        userId = preferences.getString("USER_ID", "");
        unpayUrl = getIntent().getStringExtra("unpayUrl");
        initView();
        loadData();
        toLoadBankData();
    }

    private void initView() {
        cardEt = (EditText) findViewById(R.id.et_card);
        nameTxt = (TextView) findViewById(R.id.txt_name);
        bankTxt = (TextView) findViewById(R.id.txt_bank);
        mobileEt = (EditText) findViewById(R.id.et_mobile);
        expiryDateEt = (EditText) findViewById(R.id.et_expiry_date);
        cvn2Et = (EditText) findViewById(R.id.et_cvn2);

        normalSheet = new NormalActionSheet(activity);
        normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
    }

    public void toChangeBank(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // The clicked view replaces bankTxt, so the chosen bank name is written onto whichever
        // view opened the sheet.
        bankTxt = (TextView) view;
        // bankList is assigned only once the bank request has been parsed, so the sheet's items
        // come from that response.
        normalSheet.show(view, bankList, TYPE_ACTION_SHEET_BANK);
    }

    /**
     * Fields are checked in the order card, bank, mobile, expiry, security code; the first blank
     * one shows its toast and stops, and only when all five pass is the bind request sent. bankId
     * is never typed in; it is filled only by choosing from the picker.
     */
    public void toConfirm(View view) {
        cardNum = cardEt.getText().toString();

        if (StringUtils.isBlank(cardNum)) {
            ToastUtils.showDataErrorToast(BankCardAddActivity.this, "请先填写卡号!");
            return;
        }

        if (StringUtils.isBlank(bankId)) {
            ToastUtils.showDataErrorToast(BankCardAddActivity.this, "请先选择银行!");
            return;
        }

        mobile = mobileEt.getText().toString();
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showDataErrorToast(BankCardAddActivity.this, "请填写银行预留手机号!");
            return;
        }

        expiryDate = expiryDateEt.getText().toString();
        if (StringUtils.isBlank(expiryDate)) {
            ToastUtils.showDataErrorToast(BankCardAddActivity.this, "请填写银行卡有效期!");
            return;
        }

        cvn2 = cvn2Et.getText().toString();
        if (StringUtils.isBlank(cvn2)) {
            ToastUtils.showDataErrorToast(BankCardAddActivity.this, "请填写银行卡安全码!");
            return;
        }

        toRegist();
    }

    private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener {
        public void onItemSelected(int tag, int pos) {
            switch (tag) {
                case TYPE_ACTION_SHEET_BANK:
                    // pos indexes bankList, whose entries keep the server's order; picking the
                    // second item, for example, sets bankTxt to that entry's "name" and bankId to
                    // its "id".
                    HashMap<String, String> itemMap = bankList.get(pos);
                    bankTxt.setText(itemMap.get("name"));
                    bankId = itemMap.get("id");

                    break;
            }
        }
    }

    /**
     * Fetches the user's info and shows its realName in nameTxt; no progress indicator is shown
     * for this request, and on any exception the code 201 is posted, which handleMessage answers
     * only by hiding the progress indicator.
     */
    private void loadData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);

                    HashMap<String, Object> resultMap = HttpUtils.post("restful/account/userInfo", params, activity);

                    if (isSuccessResponse(resultMap)) {
                        JSONObject rootJson = (JSONObject) resultMap.get("json");
                        JSONObject returnValueJson = rootJson.getJSONObject("returnValue");

                        final String realName = returnValueJson.getString("realName");
                        // views may only be touched on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nameTxt.setText(realName);
                            }
                        });
                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(201);
                }
            }

        }.start();
    }

    /**
     * Shows progress, posts to restful/bank/banks and turns the returnValue array into bankList.
     * Each item's bankId and bankName are read with optString, so a missing key becomes an empty
     * string rather than an exception.
     */
    private void toLoadBankData() {
        showProgress();

        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/bank/banks", params, BankCardAddActivity.this);

                    if (isSuccessResponse(resultMap)) {
                        JSONObject rootJson = (JSONObject) resultMap.get("json");
                        JSONArray bankJSONArray = rootJson.getJSONArray("returnValue");
                        bankList = new ArrayList<HashMap<String, String>>();
                        JSONObject bankObj;
                        HashMap<String, String> map;
                        int bankLen = bankJSONArray.length();
                        for (int i = 0; i < bankLen; i++) {
                            bankObj = bankJSONArray.getJSONObject(i);
                            map = new HashMap<String, String>();
                            map.put("id", bankObj.optString("bankId"));
                            map.put("name", bankObj.optString("bankName"));
                            bankList.add(map);
                        }
                        handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // The exception path posts the same code as the success path; in both cases
                    // handleMessage just hides the progress indicator.
                    handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
                }
            }
        }.start();
    }

    /**
     * Sends the five form values plus credentials to restful/bankCard/bindCard; on success it
     * keeps the returned bankCardId and posts CONN_SUCCESS so the payment page is opened from the
     * main thread.
     */
    private void toRegist() {
        showProgress();

        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);

                    params.put("cardNumber", cardNum);
                    params.put("bankId", bankId);
                    params.put("mobile", mobile);
                    params.put("expDate", expiryDate);
                    params.put("cvv", cvn2);

                    HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/bindCard", params, BankCardAddActivity.this);

                    if (isSuccessResponse(resultMap)) {
                        JSONObject rootJson = (JSONObject) resultMap.get("json");
                        JSONObject bankCardJson = rootJson.getJSONObject("returnValue");
                        // optString leaves bankCardId as "" when the response has no such key, and
                        // that value is still appended to the URL.
                        bankCardId = bankCardJson.optString("bankCardId");
                        handler.sendEmptyMessage(CONN_SUCCESS);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
                }
            }
        }.start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views; every message first hides the progress indicator.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                case CONN_SUCCESS: {
                    // The "&" separator assumes unpayUrl already carries a query string; for
                    // unpayUrl "pay?order=7" and bankCardId "42" the page opened is
                    // "pay?order=7&bankCardId=42".
                    String url = unpayUrl + "&bankCardId=" + bankCardId;
                    Intent intent = new Intent(activity, JdPayWebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                    break;
                }

                case CONN_NET_ERROR:
                    Toast.makeText(BankCardAddActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
                    break;
                case CONN_DATA_ERROR:
                    Toast.makeText(BankCardAddActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
