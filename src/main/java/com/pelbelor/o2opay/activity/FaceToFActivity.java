/*
 * Fetches the user's QR code image as a Base64 string on a background thread and shows it decoded
 * in an ImageView; a button opens ProfitPackageActivity. The worker stores the string in myQRCode
 * and signals handler, which decodes it on the main thread. That field is the only state passed
 * between the two.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class FaceToFActivity extends BaseActivity {
    private final static int CONN_LOAD_DATA_SUCCESS = 1;
    /**
     * Base64 text of the image; the worker sets it before sending CONN_LOAD_DATA_SUCCESS, and only
     * handler reads it.
     */
    private String myQRCode;
    private ImageView myQRCodeImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_to_f_activity);
        initViews();
        toLoadData();
    }

    private void initViews() {
        myQRCodeImg = (ImageView) findViewById(R.id.img_myQRCode);
    }

    public void toWithDraw(View view) {
        // ProfitPackageActivity opens only when CommonUtils.isFastDoubleClick returns false.
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(activity, ProfitPackageActivity.class);
            activity.startActivity(intent);
        }
    }

    private void toLoadData() {
        showProgress();
        new Thread() {
            public void run() {
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/account/promotePageData", params, activity);
                    if (isSuccessResponse(resultMap)) {
                        JSONObject jsonObject = (JSONObject) resultMap.get("json");
                        JSONObject rootJson = jsonObject.getJSONObject("returnValue");
                        // optString with a "" default leaves the field empty, not null, when the
                        // server omits myQRCode.
                        myQRCode = rootJson.optString("myQRCode", "");
                        handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
                    }

                } catch (Exception e) {
                    // Failures, including a missing returnValue object, go to the base class's
                    // network error message.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                case CONN_LOAD_DATA_SUCCESS:
                    Bitmap bitmap = null;
                    try {
                        byte[] bitmapArray;
                        // Base64.decode throws IllegalArgumentException on malformed input, and
                        // decodeByteArray returns null for bytes that are not an image; either way
                        // bitmap stays null.
                        bitmapArray = Base64.decode(myQRCode, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Setting a null bitmap clears the view, so an undecodable code shows no image
                    // at all.
                    myQRCodeImg.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }

        }

    };

}
