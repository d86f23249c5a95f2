/*
 * Runs a payment-collection screen: on creation it starts two worker threads that fetch the user's
 * payment channels and bound bank cards over HTTP, and it starts continuous location updates.
 * Worker threads store parsed results in fields and send a message code to handler, which updates
 * views on the main thread. When the user submits an amount, toDZDF picks a route from the
 * selected channel's pluginId and isBindCard values: an NFC request through WepayPlugin, a
 * bank-card sheet whose choice completes the URL, or a direct payment web page. Payment outcomes
 * come back through onActivityResult or bcCallback and are shown as toasts.
 */
package com.pelbelor.o2opay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.unionpay.UPPayAssistEx;
import com.wepayplugin.nfcstd.WepayPlugin;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.adapter.PluginListAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.GpsUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;
import com.pelbelor.o2opay.common.view.NormalActionSheet;
import com.pelbelor.o2opay.common.view.SelectCardActionSheet;
import com.pelbelor.o2opay.model.PayPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收款
 */
public class SKActivity extends BaseActivity {

    /**
     * Message codes that handler switches on; each case reads fields that the sending thread
     * filled before it sent the code.
     */
    private static final int HANDLER_SMFK_CONN_SUCCESS = 100;//扫码付款
    private static final int HANDLER_DXFK_CONN_SUCCESS = 101;
    private static final int HANDLER_NFC_CONN_SUCCESS = 102;//开始NFC支付
    private static final int HANDLER_BCUNION_CONN_SUCCESS = 103;//银联支付
    private static final int HANDLER_LOAD_CHANNEL_SUCCESS = 105;//加载通道信息
    private static final int HANDLER_LOAD_CARD_SUCCESS = 106;//加载绑定卡信息

    private TextView mTitle;
    private TextView preTitleTxt;
    private View preLineView;
    private LinearLayout lyout1;

    /**
     * Payment URL without a card id, built in toDZDF's bound-card branch and completed in
     * ResultCardItemSelectedListener once a card is chosen.
     */
    private String unpayUrl;

    private EditText moneyEt1;

    //定位坐标
    private String mapLat;
    /**
     * Written by locationListener as text on each successful fix; until the first fix both are
     * null, which string concatenation writes as the text null in the payment URLs.
     */
    private String mapLng;
    private NormalActionSheet normalSheet;// 收款类型选择
    private SelectCardActionSheet cardSheet;// 银行卡选择
    private static final int TYPE_ACTION_SHEET_GOODS = 1;

    /**
     * Passed to BeeCloud.setAppIdAndSecret in the HANDLER_BCUNION_CONN_SUCCESS case before the
     * payment request is made.
     */
    private String appId;
    private String appSecret;

    private String skQRCode;

    //************分通道之后
    private ListView pluginListView;
    /**
     * Recreated every time HANDLER_LOAD_CHANNEL_SUCCESS is handled, wrapping payPlugins for
     * display in pluginListView.
     */
    PluginListAdapter pluginListAdapter;
    private TextView tunnelDescTxt;
    private String tunnelDesc;

    /**
     * Bill fields copied into BCPay.PayParams; billTotalFee is an int handed to the library
     * unchanged.
     */
    private String billNo;
    private String billTitle;
    private int billTotalFee;


    //------------定位
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    /**
     * NFC支付
     */
    private TextView goodsTxt = null;
    /**
     * Built in the same loop as payPlugins, so index i of both lists describes the same channel;
     * list clicks rely on this to map a row position to its pluginId, isBindCard and tunnelDesc.
     */
    private ArrayList<HashMap<String, String>> channelList = null;
    /**
     * JSON request text that the NFC worker thread fills and the HANDLER_NFC_CONN_SUCCESS case
     * passes to WepayPlugin.
     */
    private String nfcJson;
    private String isBindCard;
    private String pluginId;
    /**
     * Each map holds the keys name and bankCardId; it is what cardSheet shows and what
     * ResultCardItemSelectedListener indexes by position.
     */
    private ArrayList<HashMap<String, String>> bankCardList = null;
    private String bankCardId;
    private List<PayPlugin> payPlugins;

    /**
     * Created during activity construction on the main thread, so worker threads can post here to
     * touch views safely.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message, whatever its code, first dismisses the progress indicator, which is
            // all that HANDLER_LOAD_CARD_SUCCESS does.
            hideProgress();

            switch (msg.what) {
                case HANDLER_SMFK_CONN_SUCCESS:
                    Intent intent = new Intent(activity, SKQRCodeActivity.class);
                    intent.putExtra("imgStr", skQRCode);
                    startActivity(intent);
                    break;
                case HANDLER_NFC_CONN_SUCCESS:
                    // Hands the JSON built by the NFC worker to WepayPlugin; onActivityResult
                    // reports results that arrive under WepayPlugin.reqCod.
                    WepayPlugin.getInstance().genWepayPayRequestJar(SKActivity.this, nfcJson, true);
                    break;
                case HANDLER_BCUNION_CONN_SUCCESS:
                    // Credentials must be set before the request; the outcome is delivered to
                    // bcCallback.
                    BeeCloud.setAppIdAndSecret(appId, appSecret);
                    BCPay.PayParams bcPayParam = new BCPay.PayParams();
                    bcPayParam.channelType = BCReqParams.BCChannelTypes.BC_APP;
                    bcPayParam.billTitle = billTitle;
                    bcPayParam.billTotalFee = billTotalFee;
                    bcPayParam.billNum =billNo;
                    BCPay.getInstance(activity).reqPaymentAsync(bcPayParam, bcCallback);
                    break;
                case HANDLER_LOAD_CHANNEL_SUCCESS:
                    // 当前支付数据
                    pluginListAdapter = new PluginListAdapter(payPlugins, activity);
                    pluginListView.setAdapter(pluginListAdapter);
                    // Runs after setAdapter, since the height is measured from the adapter's item
                    // views.
                    setListViewHeightBasedOnChildren(pluginListView);
                    pluginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Marks the tapped row in the adapter, then copies that channel's
                            // routing values so the next toDZDF call uses them.
                            pluginListAdapter.select(position);
                            HashMap<String, String> itemMap = channelList.get(position);
                            pluginId = itemMap.get("pluginId");
                            isBindCard = itemMap.get("isBindCard");
                            tunnelDescTxt.setText(itemMap.get("tunnelDesc"));
                            pluginListAdapter.notifyDataSetChanged();
                        }
                    });

                    //默认选中第一个
                    if (!channelList.isEmpty()) {
                        // Preselects the first channel so toDZDF has a pluginId without any tap;
                        // with an empty list pluginId stays null and toDZDF shows the data error
                        // toast.
                        HashMap<String, String> itemMap = channelList.get(0);
                        pluginId = itemMap.get("pluginId");
                        isBindCard = itemMap.get("isBindCard");
                        tunnelDescTxt.setText(itemMap.get("tunnelDesc"));
                    }
                    break;
                case HANDLER_LOAD_CARD_SUCCESS:

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sk_activity);

        // 通道
        toLoadChannelData();
        toLoadBankCardData();

        // The loaders are started before views are looked up, but their result messages are
        // handled on the main thread only after onCreate returns, so pluginListView and
        // tunnelDescTxt are assigned by then.
        initViews();

        // 定位
        initLocation();
        //启动定位
        startLocation();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // preTitleTxt and preLineView start as the initially highlighted tab, which categoryClick
        // dims when another tab is tapped.
        mTitle = (TextView) findViewById(R.id.txt_m_title);
        preTitleTxt = (TextView) findViewById(R.id.txt_c_title);
        preLineView = findViewById(R.id.view_c_line);
        lyout1 = (LinearLayout) findViewById(R.id.lyout_1);
        moneyEt1 = (EditText) findViewById(R.id.txt_skje_1);
        tunnelDescTxt = (TextView) findViewById(R.id.txt_tunnelDesc);

        // Both sheets report choices through listeners that index channelList or bankCardList by
        // the position picked.
        normalSheet = new NormalActionSheet(activity);
        normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
        cardSheet = new SelectCardActionSheet(activity);
        cardSheet.setResultItemSelectedListener(new ResultCardItemSelectedListener());

        pluginListView = (ListView) findViewById(R.id.plugin_list);
    }

    /**
     * 顶部分类点击事件
     *
     * @param view
     */
    public void categoryClick(View view) {
        // Ignores taps that arrive too quickly after the last one, as judged by
        // CommonUtils.isFastDoubleClick.
        if (CommonUtils.isFastDoubleClick())
            return;
        //显示当前，隐藏上一次，更换颜色即可
        RelativeLayout itemView = (RelativeLayout) view;
        // Expects the tapped view to be a RelativeLayout with the title TextView at child 0 and
        // the underline at child 1.
        TextView titleTxt = (TextView) itemView.getChildAt(0);
        View lineView = itemView.getChildAt(1);
        titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
        lineView.setVisibility(View.VISIBLE);
        // Tapping the already highlighted tab skips the dimming so it stays highlighted.
        if (preTitleTxt != titleTxt) {
            preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
            preLineView.setVisibility(View.GONE);
        }
        String tag = String.valueOf(view.getTag());
        // Only the tag 101 changes the content; other tags just move the highlight.
        if ("101".equals(tag)) {
            //当面收款
            lyout1.setVisibility(View.VISIBLE);
            mTitle.setText("当面收款");
        }
        // Remembers the tapped tab as the one to dim on the next tap.
        preTitleTxt = titleTxt;
        preLineView = lineView;
    }

    /**
     * 选择商品种类
     *
     * @param view
     */
    public void toChangeGoodsCategory(View view) {
        // Keeps the tapped label so ResultItemSelectedListener can write the chosen channel's name
        // into it.
        goodsTxt = (TextView) view;
        normalSheet.show(view, channelList, TYPE_ACTION_SHEET_GOODS);
    }

    //选择银行绑定卡
    public void toSelectCard (View view) {
        // Uses the same tag constant as the goods sheet; the card listener switches on that value.
        cardSheet.show(view, bankCardList, TYPE_ACTION_SHEET_GOODS);
    }

    /**
     * 当面收款+服务+金额
     *
     * @param view
     */
    public synchronized void toDZDF(View view) {
        // Returns early on a fast repeat tap or when isActive is false; synchronized on the
        // activity.
        if (CommonUtils.isFastDoubleClick() || !isActive)
            return;

        // GPS must be on before any payment route runs; otherwise the user is sent to the location
        // settings screen and nothing is submitted.
        boolean gpsIsOpen = GpsUtils.isOPen(this.getApplicationContext());
        if (!gpsIsOpen) {
            Toast.makeText(this, "请开启GPS导航...", Toast.LENGTH_SHORT).show();
            Intent intentGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            //此为设置完成后返回到获取界面
            startActivityForResult(intentGps, 0);
        } else {
            // 输入金额
            final String amount = moneyEt1.getText().toString();

            // Only a blank amount is rejected here; the text is sent on as typed.
            if (StringUtils.isBlank(amount)) {
                ToastUtils.showNormalToast(activity, "金额不能为空!", false);
                return;
            }
            // pluginId is null until the channel list has loaded and the first item is
            // preselected.
            if (pluginId == null) {// 通道未加载
                Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
                return;
            }

            //判断是否NFC
            if (pluginId.equals("nfcpayPlugin")) {
                //NFC通道
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The amount is read again inside the thread and sent to receive-nfc
                            // together with the user id, token and pluginId.
                            final String amount = moneyEt1.getText().toString();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                            String accessToken = preferences.getString("ACCESS_TOKEN", "");
                            String userId = preferences.getString("USER_ID", "");

                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("userId", userId);
                            params.put("accessToken", accessToken);
                            params.put("amount", amount);
                            params.put("pluginId", pluginId);
                            // Network call runs off the main thread; when isSuccessResponse is
                            // false this thread sends nothing further.
                            HashMap<String, Object> resultMap = HttpUtils.post("restful/payment/receive-nfc", params, activity);
                            if (isSuccessResponse(resultMap)) {
                                // Copies twelve fields from returnValue into a new object, each
                                // missing field becoming an empty string.
                                JSONObject rootJson = ((JSONObject) resultMap.get("json")).getJSONObject("returnValue");
                                JSONObject jsonm = new JSONObject();
                                jsonm.put("merchantCode", rootJson.optString("merchantCode", ""));
                                jsonm.put("outUserId", rootJson.optString("outUserId", ""));
                                jsonm.put("nonceStr", rootJson.optString("nonceStr", ""));
                                jsonm.put("outOrderId", rootJson.optString("outOrderId", ""));
                                jsonm.put("orderCreateTime", rootJson.optString("orderCreateTime", ""));
                                jsonm.put("totalAmount", rootJson.optString("totalAmount", ""));
                                jsonm.put("lastPayTime", rootJson.optString("lastPayTime", ""));
                                jsonm.put("sign", rootJson.optString("sign", ""));
                                jsonm.put("payNotifyUrl", rootJson.optString("payNotifyUrl", ""));
                                jsonm.put("goodsName", rootJson.optString("goodsName", ""));
                                jsonm.put("goodsExplain", rootJson.optString("goodsExplain", ""));
                                jsonm.put("merchantNameCode", rootJson.optString("merchantNameCode", ""));
                                nfcJson = jsonm.toString();
                                // Sent only after nfcJson is assigned, so the handler reads the
                                // finished request.
                                handler.sendEmptyMessage(HANDLER_NFC_CONN_SUCCESS);
                            }
                        } catch (Exception e) {
                            // Any exception, including JSON parsing errors, is reported through
                            // baseHandler as a network error.
                            baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                        }
                    }
                }.start();
            } else {
                // 用绑定卡
                if (isBindCard.equals("true")) {
                    // isBindCard holds the text of the channel's isBindCard field, so only the
                    // exact string true takes this branch.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");

                    // For example, userId 7, pluginId p1 and amount 100 give
                    // restful/payment/receive?userId=7&pluginId=p1&mapLat=…&mapLng=…&amount=100&accessToken=…
                    // after the URL_WEB_SSL prefix.
                    unpayUrl = HttpUtils.URL_WEB_SSL + "restful/payment/receive?userId="+userId+"&pluginId="+pluginId+"&mapLat="+mapLat+"&mapLng="+mapLng+"&amount="+amount+"&accessToken="+accessToken;

                    // Opens the card sheet; the URL stored above is finished or forwarded in
                    // ResultCardItemSelectedListener.
                    toSelectCard(view);


                } else { // 用直链

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");

                    // Same URL as the bound-card branch, but without a bankCardId, opened straight
                    // away in JdPayWebActivity.
                    String url = HttpUtils.URL_WEB_SSL + "restful/payment/receive?userId="+userId+"&pluginId="+pluginId+"&mapLat="+mapLat+"&mapLng="+mapLng+"&amount="+amount+"&accessToken="+accessToken;
                    Intent intent = new Intent(this, JdPayWebActivity.class);
                    intent.putExtra("title", "确认支付");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * 加载在支付的通道
     */
    private void toLoadChannelData() {
        // Worker thread; results reach the UI only through handler.
        new Thread() {
            public void run() {
                try {
                    //获取accessToken、userId
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    // Token and user id come from default SharedPreferences, defaulting to empty
                    // strings when absent.
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/payment/userChannel", params, activity);
                    if (isSuccessResponse(resultMap)) {
                        //返回成功
                        JSONArray channelJSONArray = ((JSONObject) resultMap.get("json")).getJSONArray("returnValue");
                        // Both lists are replaced, not appended to, so a reload does not duplicate
                        // channels.
                        channelList = new ArrayList<HashMap<String, String>>();
                        payPlugins = new ArrayList<>();

                        for (int i = 0; i < channelJSONArray.length(); i++) {
                            JSONObject obj = channelJSONArray.getJSONObject(i);

                            // Display model for the adapter; all entries start unselected.
                            PayPlugin payPlugin = new PayPlugin();
                            payPlugin.setPluginName(obj.optString("pluginName", ""));
                            payPlugin.setFeeTxt(obj.optString("feePercentTxt", ""));
                            payPlugin.setCashFeeTxt(obj.optString("cashFeeTxt", ""));
                            payPlugin.setSingleTimeTxt(obj.optString("singleTime", ""));
                            payPlugin.setSingleDayTxt(obj.optString("singleDay", ""));
                            payPlugin.setSelected(false);
                            payPlugins.add(payPlugin);


                            // Routing data for the same channel, kept at the same index as its
                            // PayPlugin.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("name", obj.optString("pluginName", ""));
                            map.put("pluginId", obj.optString("pluginId", ""));
                            map.put("tunnelDesc", obj.optString("tunnelDesc", ""));
                            // optString without a default yields an empty string for a missing
                            // key, so such a channel takes the direct-link route in toDZDF.
                            map.put("isBindCard", obj.optString("isBindCard"));
                            channelList.add(map);

                        }
                        // Sent only after both lists are fully built.
                        handler.sendEmptyMessage(HANDLER_LOAD_CHANNEL_SUCCESS);
                    }
                } catch (Exception e) {
                    // Failure leaves channelList unchanged and reports a network error.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    /**
     * 加载银行绑定卡列表
     */
    private void toLoadBankCardData() {
        new Thread() {
            public void run() {
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    // On success each card becomes a map with its bankName under name and its
                    // bankCardId.
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/bankCardList", params, activity);
                    if (isSuccessResponse(resultMap)) {
                        //请求成功
                        JSONArray bankJSONArray = ((JSONObject) resultMap.get("json")).getJSONArray("returnValue");
                        bankCardList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < bankJSONArray.length(); i++) {
                            JSONObject obj = bankJSONArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("name", obj.optString("bankName", ""));
                            map.put("bankCardId", obj.optString("bankCardId", ""));
                            bankCardList.add(map);
                        }
                        // The handler case for this code only hides the progress indicator; the
                        // list is read later by toSelectCard.
                        handler.sendEmptyMessage(HANDLER_LOAD_CARD_SUCCESS);
                    }
                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes come from WepayPlugin; other request codes, such as the one used for the
        // GPS settings screen, are not handled here.
        if (requestCode == WepayPlugin.reqCod) {
            if (data != null) {
                Bundle mbundle = data.getExtras();
                // Result codes returned in the code extra: 24 cancel, 25 success, 26 error.
                int REAULT_CANCEL_CODE = 24;
                int REAULT_SUCCESS_CODE = 25;
                int REAULT_ERROR_CODE = 26;
                // isPay distinguishes a payment result from a balance query result.
                if (mbundle.getBoolean("isPay")) {// 支付请求
                    if (mbundle.getInt("code") == REAULT_SUCCESS_CODE) {
                        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                        Log.i("Nfc-Pay:", mbundle.getString("data"));
                    } else if (mbundle.getInt("code") == REAULT_ERROR_CODE) {
                        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    } else if (mbundle.getInt("code") == REAULT_CANCEL_CODE) {
                        Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                    } else {// 余额查询请求
                    // Unlike the payment branch, a query result with any other code shows no
                    // toast.
                    if (mbundle.getInt("code") == REAULT_SUCCESS_CODE) {
                        Toast.makeText(this, " 余额查询成功", Toast.LENGTH_SHORT).show();
                        Log.i("Nfc-Query:", mbundle.getString("data"));
                    } else if (mbundle.getInt("code") == REAULT_ERROR_CODE) {
                        Toast.makeText(this, " 余额查询失败", Toast.LENGTH_SHORT).show();
                    } else if (mbundle.getInt("code") == REAULT_CANCEL_CODE) {
                        Toast.makeText(this, " 余额查询已取消", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // A missing result Intent, as when the plugin screen returns no data, gets a
                // generic error toast.
                Toast.makeText(this, "出错啦", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode== WepayPlugin.cardNoCod) {
            // Card number lookup result, using the same three codes as payment.
            if (data != null) {
                Bundle mbundle = data.getExtras();
                int REAULT_CANCEL_CODE = 24;
                int REAULT_SUCCESS_CODE = 25;
                int REAULT_ERROR_CODE = 26;
                if (mbundle.getInt("code") == REAULT_SUCCESS_CODE) {
                    Toast.makeText(this, "获取卡号成功", Toast.LENGTH_SHORT).show();
                    Log.i("Nfc-CardNo:", mbundle.getString("data"));
                } else if (mbundle.getInt("code") == REAULT_ERROR_CODE) {
                    Toast.makeText(this, "获取卡号失败", Toast.LENGTH_SHORT).show();
                } else if (mbundle.getInt("code") == REAULT_CANCEL_CODE) {
                    Toast.makeText(this, "获取卡号取消", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "出错啦", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 生成随机数字
     *
     * @param len 字符串的长度
     * @return
     */
    public static String getRandomNum(int len) {
        // Builds the string one random digit at a time; for example len 4 might give 0583, and len
        // 0 or below returns an empty string.
        String[] arr = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        String s = "";
        if (len > 0) {
            Random ra = new Random();
            int arrLen = arr.length;
            for (int i = 0; i < len; i++) {
                s += arr[ra.nextInt(arrLen)];
            }
        }
        return s;
    }

    /**
     * 跳转到交易记录
     *
     * @param view
     */
    public void toTrade(View view) {
        // Opens the trade list screen, ignoring fast repeat taps.
        if (CommonUtils.isFastDoubleClick())
            return;
        Intent intent = new Intent(activity, TradeListActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到限额说明
     *
     * @param view
     */
    public void toQuotaDesc(View view) {
        if (CommonUtils.isFastDoubleClick())
            return;
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", "限额说明");
        // Uses the plain URL_WEB base, not URL_WEB_SSL as the payment URLs do.
        intent.putExtra("url", HttpUtils.URL_WEB + "restful/cms/quotaDesc");
        startActivity(intent);
    }

    /**
     * 根据item设置listview高度
     *
     * @param mListView
     */
    public void setListViewHeightBasedOnChildren(ListView mListView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = mListView.getAdapter();

        // Without an adapter there is nothing to measure, so the height is left as is.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Inflates each item outside the list and measures it unconstrained to get its natural
            // height.
            View listItem = listAdapter.getView(i, null, mListView);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Adds one divider between each pair of rows; for example three rows of 120 px with 2 px
        // dividers give 360 + 2 × 2 = 364 px.
        params.height = totalHeight + mListView.getDividerHeight() * (listAdapter.getCount() - 1);

        mListView.setLayoutParams(params);
    }

    /**
     * Applies a channel picked from the goods sheet, setting the same routing fields as a list tap
     * and also showing its name in goodsTxt.
     */
    private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener {
        @Override
        public void onItemSelected(int tag, int pos) {
            switch (tag) {
                case TYPE_ACTION_SHEET_GOODS:
                    // pos indexes channelList directly, so the sheet must show that list in the
                    // same order.
                    HashMap<String, String> itemMap = channelList.get(pos);
                    goodsTxt.setText(itemMap.get("name"));
                    pluginId = itemMap.get("pluginId");
                    tunnelDescTxt.setText(itemMap.get("tunnelDesc"));
                    isBindCard = itemMap.get("isBindCard");
                    break;
            }
        }
    }

    //选择银行绑定卡
    private class ResultCardItemSelectedListener implements SelectCardActionSheet.IResultItemSelectedListener {
        @Override
        public void onItemSelected(int tag, int pos) {
            // Handles a choice from the card sheet opened by toSelectCard.
            switch (tag) {
                case TYPE_ACTION_SHEET_GOODS:
                    HashMap<String, String> itemMap = bankCardList.get(pos);
                    bankCardId = itemMap.get("bankCardId");
                    // An entry whose bankCardId is addCard opens the add-card screen and passes
                    // along the unfinished payment URL.
                    if ("addCard".equals(bankCardId)) {
                        // 添加卡
                        Intent intent = new Intent(activity, BankCardAddActivity.class);
                        intent.putExtra("unpayUrl", unpayUrl);
                        startActivity(intent);
                    } else {
                        // For example, a URL ending in &accessToken=abc with card 42 becomes
                        // …&accessToken=abc&bankCardId=42.
                        String url = unpayUrl + "&bankCardId=" + bankCardId;
                        Intent intent = new Intent(activity, JdPayWebActivity.class);
                        intent.putExtra("title", "确认支付");
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the outcome of the BCPay request made in the HANDLER_BCUNION_CONN_SUCCESS case.
     */
    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(final BCResult bcResult) {
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            // Switches on the result string; only SUCCESS, CANCEL and FAIL are acted on.
            switch (bcPayResult.getResult()) {

                case "SUCCESS":// 支付成功
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    break;


                case "CANCEL":// 支付取消
                    Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show();
                    break;
                case "FAIL":// 支付失败
                    // Among failures, only FAIL_PLUGIN_NOT_INSTALLED produces feedback, a dialog
                    // offering to install the payment control.
                    if (bcPayResult.getErrMsg().equals("FAIL_PLUGIN_NOT_INSTALLED")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("提示");
                        builder.setMessage("完成支付需要安装或者升级银联支付控件，是否安装？");
                        // The button in the negative slot carries the confirm label and starts the
                        // install; the positive slot carries the cancel label and only dismisses.
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UPPayAssistEx.installUPPayPlugin(activity);
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called repeatedly while location is running; failed fixes leave the previous coordinates in
     * place.
     */
    AMapLocationListener locationListener=new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation location){
            if (location!=null) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if(location.getErrorCode() == 0){
                    // %f writes six decimal places, so a longitude of 116.3971284 is stored as
                    // 116.397128.
                    mapLng=String.format("%f",location.getLongitude());
                    mapLat=String.format("%f",location.getLatitude());
                }
            }

        }
    };

    /**
     * 获取GPS状态的字符串
     * @param statusCode GPS状态码
     * @return
     */
    private String  getGPSStatusString(int statusCode){
        // Maps status codes 0 to 4 to explanatory text; any other code gives an empty string.
        String str = "";
        switch (statusCode) {
            case 0:
                str = "GPS状态正常";
                break;
            case 1:
                str = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case 2:
                str = "GPS关闭，建议开启GPS，提高定位质量";
                break;
            case 3:
                str = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case 4:
                str = "没有GPS定位权限，建议开启gps定位权限";
                break;
            default:
                break;
        }
        return str;
    }


    /**
     * 初始化定位
     */
    private void initLocation(){
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        // Must run before startLocation, which reads locationOption and uses locationClient.
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // High accuracy, GPS first, continuous updates every 2000 ms, a 30000 ms network timeout
        // and no address lookup.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(false);//设置不返回逆地理地址信息
        mOption.setOnceLocation(false);//设置非单次定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        return mOption;
    }

    /**
     * 开始定位
     *
     */
    private void startLocation(){
        // Reapplies the GPS-first and cache settings and pushes the options to the client again
        // before starting.
        resetOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     *
     */
    private void stopLocation(){
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 重置一下参数
     *
     */
    private void resetOption() {
        // 设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(true);
        // 设置是否开启缓存
        locationOption.setLocationCacheEnable(true);
    }

    /**
     * 销毁定位
     *
     */
    private void destroyLocation(){
        // Null check makes repeat calls harmless; after it both fields are null.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    protected void onDestroy() {
        // 销毁定位客户端，同时销毁本地定位服务。
        locationClient.onDestroy();
        // The location client is destroyed before the superclass teardown.
        super.onDestroy();
    }
}
