/*
 * Shows a paged list of material entries (copy text plus images) from "restful/materiel/mlist".
 * The list supports pull-to-refresh, a footer that loads the next page, and per-row copy and
 * image-save actions. toLoadData posts page, userId and accessToken on a worker thread and turns
 * each returned object into a map. It stores that page in curList, advances pageIndex and messages
 * handler. On the UI thread, handler appends curList to dataList and either builds a new adapter
 * or notifies the existing one. toReloadData resets dataList, pageIndex and the footer before
 * loading again; the row callbacks index into dataList.
 */
package com.pelbelor.o2opay.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.MaterielListAdapter;
import com.pelbelor.o2opay.common.utils.FileUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterielActivity extends BaseActivity {
    private PullToRefreshListView pullList;

    private ListView listView;

    private FooterView footerView;

    /**
     * Next page number to request; starts at 1, is incremented by the worker after each page whose
     * array is non-null, and is reset to 1 by toReloadData.
     */
    private int pageIndex = 1;

    private String url;

    private MaterielListAdapter adapter;

    private MaterielListAdapter.CopyClickListener copyClickListener = new MaterielListAdapter.CopyClickListener() {

        @Override
        public void copyOnClick(int position, View v) {
            // position indexes dataList, the list the current adapter was built with.
            HashMap<String, Object> itemMap = dataList.get(position);
            boolean flg = copy((String) itemMap.get("copyWriter"));
            if (flg) {
                Toast.makeText(activity, "复制成功!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "复制失败!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private MaterielListAdapter.DownLoadClickListener downLoadClickListener = new MaterielListAdapter.DownLoadClickListener() {

        @Override
        public void downLoadOnClick(int position, View v) {
            // "imgList" holds the raw JSON value stored by toLoadData. Each URL starts its own
            // download thread, and the toast appears once all threads are started, not when files
            // are written.
            JSONArray imgJsonArray = (JSONArray) dataList.get(position).get("imgList");
            for (int i = 0; i < imgJsonArray.length(); i++) {
                try {
                    String imgUrl = imgJsonArray.getString(i);
                    downLoad(imgUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(activity, "保存成功!", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Holds only the most recently fetched page, handed from the worker thread to handler.
     */
    private ArrayList<HashMap<String, Object>> curList = null;

    private ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

    private static final int HTTP_CONN_SUCCESS = 1;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Refresh completion and hiding the progress happen for every message code.
            if (pullList != null) {
                pullList.onRefreshComplete();
            }
            hideProgress();
            switch (msg.what) {
                case HTTP_CONN_SUCCESS:
                    for (int i = 0; i < curList.size(); i++) {
                        HashMap<String, Object> itemMap = curList.get(i);
                        dataList.add(itemMap);
                    }
                    // The footer is added at most once per load cycle; toReloadData removes it so
                    // it is re-added after the first page arrives.
                    if (listView.getFooterViewsCount() <= 0) {
                        listView.addFooterView(footerView);
                    }
                    // Equal sizes mean this is the first page since dataList was created. After a
                    // reload, 10 items give 10 == 10, so a new adapter is built on the new list. A
                    // second page of 10 makes 20 != 10, so the existing adapter is only notified.
                    if (dataList.size() == curList.size()) {
                        adapter = new MaterielListAdapter(activity, dataList, copyClickListener, downLoadClickListener);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.materiel_list_activity);
        url = "restful/materiel/mlist";
        intViews();
        toLoadData();
    }

    private void intViews() {

        pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
        pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());

        footerView = new FooterView(activity);
        footerView.setOnFooterViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLoadMoreData();
            }
        });

        listView = pullList.getRefreshableView();
    }

    private void toReloadData() {
        // A new list object is created rather than clearing the old one, so the old adapter keeps
        // its old list until the first page builds a new adapter.
        dataList = new ArrayList<HashMap<String, Object>>();
        pageIndex = 1;

        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }

        toLoadData();
    }

    private void toLoadMoreData() {
        // pageIndex already points past the last loaded page, so a plain load fetches the next
        // one.
        toLoadData();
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
                    // pageIndex is read when the worker runs, not when the load was requested.
                    params.put("page", pageIndex);
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    HashMap<String, Object> resultMap = HttpUtils.post(url, params, activity);
                    if (isSuccessResponse(resultMap)) {
                        JSONArray curArray = ((JSONObject) resultMap.get("json")).getJSONArray("returnValue");
                        curList = new ArrayList<HashMap<String, Object>>();
                        if (curArray != null) {
                            for (int i = 0; i < curArray.length(); i++) {
                                JSONObject obj = curArray.getJSONObject(i);

                                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                                itemMap.put("createTime", obj.optString("createTime", ""));
                                itemMap.put("copyWriter", obj.optString("copyWriter", ""));
                                // get throws if "imgList" is missing, which aborts the whole page
                                // and ends in the network-error branch.
                                itemMap.put("imgList", obj.get("imgList"));
                                curList.add(itemMap);
                            }
                            pageIndex++;
                        }
                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
                    }
                } catch (Exception e) {
                    // Any exception is reported through the base handler, not this one, so curList
                    // and pageIndex are not updated for that request.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {
        @Override
        public void onRefresh() {
            toReloadData();
        }

    }

    /**
     * Returns true only when the text reached the system clipboard without an exception; "Label"
     * is the clip's label.
     */
    private boolean copy(String copyStr) {
        boolean copied = false;
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            ClipData mClipData = ClipData.newPlainText("Label", copyStr);
            cm.setPrimaryClip(mClipData);
            copied = true;

        } catch (Exception e) {

        }
        return copied;
    }

    /**
     * Starts a background save and returns true at once, whatever the outcome of the download.
     */
    private boolean downLoad(final String imgUrl) {
        new Thread() {
            public void run() {
                try {
                    // submit returns a future, and get below blocks this worker thread until Glide
                    // has decoded the bitmap.
                    FutureTarget<Bitmap> futureTarget = Glide
                            .with(activity)
                            .asBitmap()
                            .load(imgUrl)
                            .submit();

                    try {
                        Bitmap bitmap = futureTarget.get();
                        FileUtils fileUtils = new FileUtils();
                        // A millisecond timestamp and this thread's id name the file, so images saved
                        // in the same millisecond on their own threads keep their own names.
                        File file = fileUtils.saveBitmapToSDCard(System.currentTimeMillis() + "_" + getId() + ".jpg", bitmap);
                        // The media-scanner broadcast asks the system to index the saved file so
                        // it shows up in media apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(file);
                        intent.setData(uri);
                        activity.sendBroadcast(intent);
                        Log.i("AA", "aa");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    // Interrupted and execution failures are caught inside, so the Glide request
                    // is still cleared after a failed download.
                    Glide.with(activity).clear(futureTarget);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return true;
    }

}
