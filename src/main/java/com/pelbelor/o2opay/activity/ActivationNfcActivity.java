/*
 * Activates an NFC tag for the signed-in user in three steps. On creation it fetches the payload
 * to write from the server on a background thread and keeps it in qrcinfo. Foreground dispatch is
 * enabled in onResume and disabled in onPause, and it hands each touched tag to onNewIntent, which
 * stores it in mTag. Pressing the button writes qrcinfo to mTag through the payment-tag SDK, reads
 * the tag back, cuts an identifier from the result and reports it to the server in tagEffect. Only
 * when that report succeeds does the handler lock the tag and show the lock result.
 */
package com.pelbelor.o2opay.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcBarcode;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.tag.tagpay.ITagpay;
import com.unionpay.tag.tagpay.ITagpayCallback;
import com.unionpay.tag.tagpay.TagUtils;
import com.unionpay.tag.tagpay.TagpayImpl;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * NFC 激活
 *
 */

public class ActivationNfcActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private Button xx_activity_nfc_writeandlocktag;
    private TextView textView;
    protected NfcAdapter mNfcAdapter;
    private PendingIntent mNfcPendingIntent;

    /**
     * The last tag delivered by foreground dispatch; it is null until a tag is touched, and
     * onClick checks for that before writing.
     */
    private Tag mTag;
    /**
     * Set by initData's background request, so it is still null if that request failed or has not
     * finished when the button is pressed.
     */
    private String qrcinfo;
    /**
     * Fourteen characters cut from the read-back tag content and sent to the server by tagEffect.
     */
    private String nfcTagUUID;
    /**
     * handleMessage has no case for HTTP_CONN_SUCCESS, so it only dismisses the progress dialog;
     * HTTP_TAG_SUCCESS also locks the tag.
     */
    private static final int HTTP_CONN_SUCCESS=1;
    private static final int HTTP_TAG_SUCCESS=2;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不同的Activity使用不同的xml布局
        setContentView(R.layout.activation_nfc_activity);
        // Creates the adapter and pending intent that onResume and onPause depend on.
        init();
        // 初始化视图
        initView();
        // 初始化数据
        initData();
    }


    @SuppressLint("HandlerLeak")
    Handler handler=new Handler()
    {
        // Runs on the main thread for messages sent by the two request threads; every message
        // hides the progress dialog first.
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                case HTTP_TAG_SUCCESS:

                    // Locking happens only after the server has accepted the tag UUID, and it acts
                    // on the tag that was written and reported (msg.obj), even if another has been
                    // touched since.
                    String lockResult= TagUtils.lockTag((Tag) msg.obj);

                    Toast.makeText(activity,
                            "激活成功:"+lockResult,
                            Toast.LENGTH_LONG).show();



            }
        }
    };

    /**
     * getDefaultAdapter returns null on devices without NFC; the try blocks in onResume and
     * onPause catch the resulting exception and show a toast. The SINGLE_TOP pending intent routes
     * a detected tag back into this running instance.
     */
    private void init() {
        // 获取默认NFC适配器
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // 创建一个PendingIntent对象, 这样Android系统就能在一个tag被检测到时定位到这个对象
        mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    private void initView() {
        xx_activity_nfc_writeandlocktag = (Button) findViewById(R.id.xx_activity_nfc_writeandlocktag);
        xx_activity_nfc_writeandlocktag.setOnClickListener(this);

        textView = (TextView) findViewById(R.id.txt_result );
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: "+intent.toString());
        // Because the intent targets this activity with SINGLE_TOP, a tag touched while the
        // activity is in front arrives here rather than starting a new instance; each new tag
        // replaces the previous one.
        mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pairs with the enable call in onResume, since foreground dispatch may only stay
            // active while the activity is resumed.
            mNfcAdapter.disableForegroundDispatch(this);
        }catch(Exception e){
            Toast.makeText(this, "当前设备不支持NFC或NFC功能未开启", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // 判断是否支持NFC
        try {
            // Uses the static FILTERS and TECHLISTS so that NDEF and listed-technology tags come
            // to this activity in preference to other apps.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
                    FILTERS, TECHLISTS);
        }catch(Exception e){
            Toast.makeText(this, "当前设备不支持NFC或NFC功能未开启", Toast.LENGTH_SHORT).show();
        }
    }




    @Override
    public void onClick(View v) {
        // A tag must be touched before pressing the button; otherwise nothing is written.
        if(mTag==null){
            Toast.makeText(this, "请贴卡", Toast.LENGTH_SHORT).show();
        }else{
            Bundle parameter=null;
            switch (v.getId()) {
                // 写入标签
                case R.id.xx_activity_nfc_writeandlocktag:
                    ITagpay tagpay=new TagpayImpl();
                    // The SDK reports through a Bundle: ReturnCode "0000", compared
                    // case-insensitively, means success, and ReturnExtraMsg is shown on failure.
                    tagpay.writeNfcData(mTag, qrcinfo, new ITagpayCallback() {
                        @Override
                        public void onResult(final Bundle bundle) {
                            try {

                                String returnCode = bundle.getString("ReturnCode");
                                String msg = bundle.getString("ReturnExtraMsg");
                                if ("0000".equalsIgnoreCase(returnCode)) {
                                    String newReadResult= TagUtils.readTag(mTag);
                                    // substring(3,17) takes characters 3 through 16, which is 14
                                    // characters, so the read result must be at least 18 long. For
                                    // example, a 20-character result yields its characters 3 to
                                    // 16. Null, empty or shorter results skip the server call
                                    // without any message.
                                    if((newReadResult!=null&& !TextUtils.isEmpty(newReadResult))&&newReadResult!=null&&newReadResult.length()>17){
                                        nfcTagUUID=newReadResult.substring(3,17);
                                        tagEffect();
                                    }

                                } else {
                                    Toast.makeText(activity,
                                            "激活失败，请重试:先贴卡，再点击激活按钮 " + msg,
                                            Toast.LENGTH_LONG).show();

                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });

                            } catch (Exception e) {
                                // Any exception while reading the bundle or the tag ends here and
                                // is reported as a write failure.
                                Toast.makeText(activity,
                                        "写入失败",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }, parameter);
                    break;

                default:
                    break;
            }
        }
    };



    /**
     * Each inner array is one alternative, so a tag matches if it supports any single listed
     * technology.
     */
    public static String[][] TECHLISTS;
    public static IntentFilter[] FILTERS;

    static {
        try {
            TECHLISTS = new String[][] {
                    new String[] { NfcA.class.getName() },
                    new String[] { NfcB.class.getName() },
                    new String[] { IsoDep.class.getName() },
                    new String[] { NfcF.class.getName() },
                    new String[] { NfcV.class.getName() },
                    new String[] { Ndef.class.getName() },
                    new String[] { NdefFormatable.class.getName() },
                    new String[] { MifareClassic.class.getName() },
                    new String[] { MifareUltralight.class.getName() },
                    new String[] { NfcBarcode.class.getName() } };
            // Both filters accept any MIME type; the IntentFilter(action, type) constructor can
            // throw MalformedMimeTypeException, which is why the block is wrapped in try.
            FILTERS = new IntentFilter[] {
                    new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED, "*/*") ,
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")
            };
        } catch (Exception e) {
        }
    }

    private void initData() {

        // The progress dialog stays up until the handler receives a message; an exception instead
        // sends code 201 to baseHandler.
        showProgress();
        new Thread(){
            @Override
            public void run() {
                try{
                    // Credentials come from the default shared preferences, and missing values are
                    // sent as empty strings.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = settings.getString("ACCESS_TOKEN", "");
                    String userId = settings.getString("USER_ID", "");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId",  userId);
                    params.put("accessToken",  accessToken);

                    //调用post请求
                    HashMap<String, Object> resultMap=HttpUtils.post("/restful/heliNfc/getNfcTag", params, activity);

                    //判断是否成功
                    if(isSuccessResponse(resultMap)){
                        //注意：只有成功后,才能获得正确返回的数据
                        JSONObject rstJson=(JSONObject)resultMap.get("json");
                        // qrcinfo is assigned on this worker thread and read later on the main
                        // thread when the button is pressed.
                        qrcinfo=rstJson.getString("returnValue");
                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
                    }
                }catch(Exception e){
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }
    /**
     * Called from the write callback once nfcTagUUID is set. It posts userId, accessToken and the
     * UUID, and on success triggers the lock in handleMessage.
     */
    private void tagEffect() {
        showProgress("激活中......");
        final Tag tag = mTag;
        new Thread(){
            @Override
            public void run() {
                try{
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = settings.getString("ACCESS_TOKEN", "");
                    String userId = settings.getString("USER_ID", "");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId",  userId);
                    params.put("accessToken",  accessToken);
                    params.put("nfcTagUUID",nfcTagUUID);
                    //调用post请求
                    HashMap<String, Object> resultMap=HttpUtils.post("/restful/heliNfc/tagEffect", params, activity);
                    //判断是否成功
                    if(isSuccessResponse(resultMap)){
                        //注意：只有成功后,才能获得正确返回的数据
                        JSONObject rstJson=(JSONObject)resultMap.get("json");
                        // The value is discarded, but getString throws JSONException if
                        // returnValue is absent, which skips the lock and sends 201 instead.
                        rstJson.getString("returnValue");
                        handler.obtainMessage(HTTP_TAG_SUCCESS, tag).sendToTarget();
                    }
                }catch(Exception e){
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

}
