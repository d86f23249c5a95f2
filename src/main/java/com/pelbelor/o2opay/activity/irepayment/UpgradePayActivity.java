/*
 * Loads the payment channels from the server on a worker thread, then the main-thread handler
 * fills the channel list, shows the price and preselects the first channel. toDZDF then opens the
 * web payment page with the chosen channel's pluginId. The card action sheet leads either to
 * adding a card or to the payment page with a bankCardId. channelList and payPlugins are built on
 * the worker thread and read on the main thread only after the handler's message arrives. pluginId
 * is written by the handler, list taps or the channel sheet, and read by toDZDF.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.BankCardAddActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.adapter.PayPluginListAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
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
 * 选择支付渠道并支付
 */
public class UpgradePayActivity extends BaseActivity {

	
	/**
	 * Message codes for the handler, which has a case only for HANDLER_LOAD_CHANNEL_SUCCESS; any
	 * other code just hides the progress.
	 */
	private static final int HANDLER_SMFK_CONN_SUCCESS = 100;  
	private static final int HANDLER_DXFK_CONN_SUCCESS = 101;  
	private static final int HANDLER_NFC_CONN_SUCCESS = 102;  
	private static final int HANDLER_BCUNION_CONN_SUCCESS = 103;
	private static final int HANDLER_LOAD_CHANNEL_SUCCESS = 105;
	private static final int HANDLER_LOAD_CARD_SUCCESS = 106;
	
	private NormalActionSheet normalSheet; 
	private SelectCardActionSheet cardSheet;   
	
	/**
	 * Tag passed to both action sheets and matched by both selection listeners.
	 */
	private final static int  TYPE_ACTION_SHEET_GOODS = 1;     //选择框类型标记
	private TextView priceTxt;      //商品价格Txt

	/**
	 * Taken from the intent extra "price" and shown unchanged once channels load.
	 */
	private String price;           //商品总价
	private String name;
	/**
	 * Base payment URL; toDZDF appends "&pluginId=", so it is expected to already carry a query
	 * string.
	 */
	private String url;
	/**
	 * Base URL for card payment; the card listener appends "&bankCardId=" or hands it to the
	 * add-card page.
	 */
	private String unpayUrl;     
	
	private String bankCardId;
	
	/**
	 * Null until the channel list loads, and toDZDF does nothing while it is null.
	 */
	private String pluginId;
	/**
	 * Holds the same entries as channelList in the same order: this list drives the adapter rows,
	 * and channelList holds the ids, so row i maps to channelList.get(i).
	 */
	private List<PayPlugin> payPlugins;
	//支付渠道列表
	private ListView pluginListView;
	PayPluginListAdapter pluginListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.pay_plugin_activity);
		Intent intent = getIntent();
		price = intent.getStringExtra("price");
		name = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
		// The load starts before initViews, but its message is queued on the main thread and
		// handled only after onCreate returns, so priceTxt and pluginListView are set by then.
		toLoadChannelData();
		initViews();
	}

	/**
	 * 初始化各视图控件,并指定各控件的事件监护器
	 */
	private void initViews() { 
 
		normalSheet = new NormalActionSheet(activity); 
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
		
		cardSheet = new SelectCardActionSheet(activity); 
		cardSheet.setResultItemSelectedListener(new ResultCardItemSelectedListener());
		pluginListView = (ListView) findViewById(R.id.plugin_list);  
		priceTxt = (TextView) findViewById(R.id.txt_price);
	}
	
	public void toSelectCard(View view){
		// Passes bankCardList as filled by toLoadBankCardData; until that load succeeds the field
		// is null.
		cardSheet.show(view, bankCardList, TYPE_ACTION_SHEET_GOODS);
	}
	
	/**
	 * One map per plugin with keys "name" and "pluginId", replaced wholesale on each successful
	 * load.
	 */
	private ArrayList<HashMap<String, String>> channelList = null;  //支付渠道
	private ArrayList<HashMap<String, String>> bankCardList = null;  
	/**
	 * 带上所选支付渠道,打开支付页面
	 * @param view
	 */
	public synchronized void toDZDF(View view){
		// Repeated fast taps, taps after the activity stops being active, and taps before a channel
		// has loaded (pluginId still null) are ignored, so only one payment page opens.
		if (!CommonUtils.isFastDoubleClick() && isActive && pluginId != null) { 
			// For example, url "pay?orderId=7" and pluginId "3" give "pay?orderId=7&pluginId=3".
			String payUrl = url + "&pluginId=" + pluginId;
			Intent intent = new Intent(this, JdPayWebActivity.class);
			intent.putExtra("url", payUrl);
			intent.putExtra("title", this.name);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Created without a Looper argument while the activity is constructed, so it runs on the main
	 * thread and is where the worker threads hand results back to touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) { 
			hideProgress();
			switch (msg.what) {  
			case HANDLER_LOAD_CHANNEL_SUCCESS:
				priceTxt.setText(price);
				pluginListAdapter = new PayPluginListAdapter(payPlugins, activity);
        		pluginListView.setAdapter(pluginListAdapter);  
        		// Sets the list's height to the sum of its rows so every channel shows at full
        		// height.
        		setListViewHeightBasedOnChildren(pluginListView);
        		pluginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// select marks the tapped row and notifyDataSetChanged redraws, so the
						// highlight follows the pluginId chosen here.
						pluginListAdapter.select(position);
						HashMap<String, String> itemMap = channelList.get(position);
						pluginId = itemMap.get("pluginId");
						pluginListAdapter.notifyDataSetChanged(); 
					}
				});  
        		// The first channel is preselected so pluginId is set before any tap. An empty
        		// plugin list leaves pluginId unset.
        		if (!channelList.isEmpty()) {
        			HashMap<String, String> itemMap = channelList.get(0);
        			pluginId = itemMap.get("pluginId");
        		}
				break; 
			default:
				break;
			} 
		};
	}; 
	
	private void toLoadChannelData() {
		 
		Thread thread = new Thread() {  
			public void run() {
				try { 
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
					// Missing preferences give empty strings, which are sent as they are.
					String accessToken = sharedPrefs.getString("ACCESS_TOKEN", ""); 
					String userId = sharedPrefs.getString("USER_ID", "");
					 
					HashMap<String, Object> params = new HashMap<String, Object>();    
					params.put("userId", userId);    
					params.put("accessToken", accessToken);  
					 
					HashMap<String, Object> resultMap = HttpUtils.post("restful/ciRepair/plugins", params, activity);
					// A response that fails isSuccessResponse sends no message, so the list stays
					// empty and pluginId stays null.
					if (isSuccessResponse(resultMap)) {
						JSONObject resultJson = (JSONObject) resultMap.get("json"); 
						// getJSONObject and getJSONArray throw if the key is missing, which lands
						// in the catch below.
						JSONObject returnJson = resultJson.getJSONObject("returnValue"); 
						
						JSONArray pluginJSONArray = returnJson.getJSONArray("plugins");   
						channelList = new ArrayList<HashMap<String, String>>();
						payPlugins = new ArrayList<PayPlugin>();
						for (int i = 0; i < pluginJSONArray.length(); i++) { 
							JSONObject obj = pluginJSONArray.getJSONObject(i); 
							PayPlugin  pp = new PayPlugin();
							// optString turns a missing field into "", so an entry without a
							// pluginId still yields "" rather than null.
							pp.setPluginName(obj.optString("pluginName", ""));
							pp.setSelected(false);
							payPlugins.add(pp);
				
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", obj.optString("pluginName", ""));
							map.put("pluginId", obj.optString("pluginId", ""));
							channelList.add(map);
						}   
						// Sent only after both lists are complete, so the handler never sees a
						// half-built list.
						handler.sendEmptyMessage(HANDLER_LOAD_CHANNEL_SUCCESS);  
					}
				} catch (Exception e) {
					// Any parse or network exception is reported as the shared 201 message to
					// baseHandler, which shows the network error; pluginId stays unset.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		};
		thread.start();
	}

	
	/**
	 * Works like toLoadChannelData, but "returnValue" is an array here, and
	 * HANDLER_LOAD_CARD_SUCCESS only hides the progress in the handler.
	 */
	private void toLoadBankCardData() { 
		Thread thread = new Thread() {
			public void run() {
				try {
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sharedPrefs.getString("ACCESS_TOKEN", ""); 
					String userId = sharedPrefs.getString("USER_ID", "");
					 
					HashMap<String, Object> params = new HashMap<String, Object>();  
					params.put("userId", userId);    
					params.put("accessToken", accessToken);  
					 
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/bankCardList", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject resultJson = (JSONObject) resultMap.get("json"); 
						JSONArray bankJSONArray = resultJson.getJSONArray("returnValue");  
						bankCardList = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < bankJSONArray.length(); i++) { 
							JSONObject obj = bankJSONArray.getJSONObject(i); 
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", obj.optString("bankName", ""));
							// The value "addCard" is treated by the card listener as the entry for
							// adding a new card.
							map.put("bankCardId", obj.optString("bankCardId", ""));
							bankCardList.add(map);
						}   
						handler.sendEmptyMessage(HANDLER_LOAD_CARD_SUCCESS);  
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		};
		thread.start();
	}
	
	
	/**
	 * 接口回调类,选择支付渠道后记下其pluginId
	 */
	private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener {
		@Override
		public void onItemSelected(int tag, int pos) {
			switch (tag) { 
				case TYPE_ACTION_SHEET_GOODS:   
					// pos is an index into channelList, in server order.
					HashMap<String, String> itemMap = channelList.get(pos);
					pluginId = itemMap.get("pluginId");
					break;
				default: 
					break;
			}  
		}
	} 
	
	
	/**
	 * 接口回调类,选择银行卡后打开支付页面,或跳转到添加银行卡
	 */
	private class ResultCardItemSelectedListener implements SelectCardActionSheet.IResultItemSelectedListener {
		@Override
		public void onItemSelected(int tag, int pos) {
			switch (tag) { 
				case TYPE_ACTION_SHEET_GOODS:   
					HashMap<String, String> itemMap = bankCardList.get(pos);
					bankCardId = itemMap.get("bankCardId");
					// Putting the constant first means a null bankCardId takes the else branch
					// instead of throwing.
					if ("addCard".equals(bankCardId)) {
						Intent intent = new Intent(activity, BankCardAddActivity.class);
						intent.putExtra("unpayUrl", unpayUrl);
						startActivity(intent); 
					} else { 
						// For example, unpayUrl "pay?o=1" and bankCardId "88" give
						// "pay?o=1&bankCardId=88".
						String url = unpayUrl + "&bankCardId=" + bankCardId;
						Intent intent = new Intent(activity, JdPayWebActivity.class);
						intent.putExtra("url", url); 
						startActivity(intent);
					}
					break;
				default: 
					break;
			}  
		}
	} 
	
	
    /**
     * Builds a string of num random decimal digits, each picked with Random.nextInt over the ten
     * entries; leading zeros are kept, and num of zero or less gives "".
     */
    public static String getRandomNum(int num) {
		String[] baseString = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
		int length = baseString.length;
		String randomNum = "";
		if (num > 0) {
			Random random = new Random();
			for (int i = 0; i < num; i++) {
				String s = baseString[random.nextInt(length)];
				randomNum += s;
			}
			return randomNum;
		} else {
			return randomNum;
		}
	}
    
	public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is inflated fresh with no convertView and measured with unspecified specs
            // (0, 0), giving its natural height.
            View listItem = listAdapter.getView(i, null, listView); 
            listItem.measure(0, 0); // 计算子项View 的宽高 
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // count-1 dividers sit between the rows; for example, 3 rows of 120px with a 2px divider
        // give 360 + 4 = 364.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
        listView.setLayoutParams(params);
	}
    
}
