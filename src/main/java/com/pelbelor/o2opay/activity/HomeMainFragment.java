/*
 * Builds the home-screen fragment: it inflates the layout, fills an eight-entry feature grid, and
 * wires buttons and panels that each open another activity. Two background threads post the user
 * id and access token from default shared preferences to two server endpoints. One fetches banner
 * images, headline titles and a hotline; the other fetches a notice. Each thread stores its
 * results in fields and then messages `handler`, which renders them on the main thread, so the
 * fields must be filled before the message is sent. Failures reach the same handler and show error
 * toasts.
 */
package com.pelbelor.o2opay.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.cir.WebRepairActivity;
import com.pelbelor.o2opay.activity.irepayment.IrCbdHomeActivity;
import com.pelbelor.o2opay.activity.irepayment.IrHome2Activity;
import com.pelbelor.o2opay.activity.jpush.PushMsgListActivity;
import com.pelbelor.o2opay.adapter.LPayGridViewAdapter;
import com.pelbelor.o2opay.adbanner.BannerAdapter;
import com.pelbelor.o2opay.adbanner.BannerBaseAdapter;
import com.pelbelor.o2opay.bannerview.BannerView;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.JSONObjectUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;
import com.pelbelor.o2opay.model.BannerBean;
import com.pelbelor.o2opay.upmarqueeview.UPMarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMainFragment extends Fragment{
	/**
	 * Sent by loadMsgData once msgTitle and msgContent are set; the handler answers by calling
	 * showNotice.
	 */
	private static final int SHOW_MSG = 209;
	private static final String TAG = HomeMainFragment.class.getSimpleName();

	public static final int HANDLER_CONN_RESRESH_ON_COMPLETE = 202;
	public static final int HANDLER_NOT_LOGIN = 203;
	/**
	 * Its message carries the server's errorReason text in msg.obj, which the handler passes to
	 * the data-error toast.
	 */
	private static final int HANDLER_RESPONSE_DATA_ERROR = 200;
	public static final int HANDLER_RESPONSE_NET_ERROR = 201;

	public static final int HTTP_DELETE_SUCCESS = 204;
	/**
	 * Sent by loadHomePageData only after bannerList, imageUrlList and upMarqueeData are all
	 * filled; the handler then builds the banner and the marquee.
	 */
	private static final int SHOW_AD_IMAGES = 1;

	private GridView grid;
	private BannerAdapter mAdapter;
	private BannerView bannerview;
	private LinearLayout noticeLyout; 
	private LinearLayout promotionLyout; 
	private LinearLayout noviceLyout; 
	private Button msgBtn;
	private Button hotlineBtn;
	private Button closeBtn;
	private Button cardEvalBtn;
	private Button zhangdanBtn;
	private LinearLayout kefuLyout; 
	private String storeStatus;
	private String msgTitle;
	private String msgContent;
	private String hotline;
	private UPMarqueeView upMarqueeView;

	/**
	 * NAME_ARRAY and IMG_ARRAY are parallel, so grid position i shows name i with icon i.
	 * itemClick maps the same position to a destination, so reordering one array means reordering
	 * the other and the switch cases.
	 */
	private final static String[] NAME_ARRAY = {"商圈精养卡", "智能还款","快捷收款", "我的分润","征信修复", "银联碰一碰","信用卡提额","点击更多"};
	private final static Integer[] IMG_ARRAY = {R.mipmap.home_icon_1,R.mipmap.home_icon_2,R.mipmap.home_icon_3,R.mipmap.home_icon_4,R.mipmap.home_icon_5_2,R.mipmap.home_icon_6,R.mipmap.home_icon_7,R.mipmap.home_icon_8};
	/**
	 * Written on the loadHomePageData worker thread and read on the main thread only after
	 * SHOW_AD_IMAGES arrives.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	/**
	 * Filled at the same index as imageUrlList, so entry i is the link for banner image i.
	 */
	ArrayList<String> linkUrlArray = new ArrayList<>();
	ArrayList<String> titleList = new ArrayList<>();
	private List<BannerBean> bannerList;      

	/**
	 * Headline titles from the server; setView packs them two per marquee row.
	 */
	List<String> upMarqueeData = new ArrayList<>();      
	List<View> upMarqueeViews = new ArrayList<>();      

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main, container, false);	
		// The grid lookup and adapter setup happen in initViews, before the remaining views are
		// looked up.
		initViews(view, getActivity());
		bannerview = (BannerView) view.findViewById(R.id.bannerView);
		noticeLyout = (LinearLayout) view.findViewById(R.id.lyout_notice);		
		promotionLyout = (LinearLayout) view.findViewById(R.id.lyout_promotion);		
		noviceLyout = (LinearLayout) view.findViewById(R.id.lyout_novice);		
		promotionLyout.setOnClickListener(new PromotionOnClickListener());
		noviceLyout.setOnClickListener(new NoviceOnClickListener());
		kefuLyout = (LinearLayout) view.findViewById(R.id.lyout_kefu);		
		kefuLyout.setOnClickListener(new KefuOnClickListener());
		msgBtn = (Button) view.findViewById(R.id.btn_msg);		
		hotlineBtn = (Button) view.findViewById(R.id.btn_hotline);
		closeBtn = (Button) view.findViewById(R.id.btn_close);
		cardEvalBtn = (Button) view.findViewById(R.id.btn_card_eval);
		msgBtn.setOnClickListener(new MsgOnClickListener());
		hotlineBtn.setOnClickListener(new HotlineOnClickListener());
		closeBtn.setOnClickListener(new CloseNoticeOnClickListener());
		cardEvalBtn.setOnClickListener(new CardEvalOnClickListener());
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.getActivity());
		// Read once here and used later by SmqOnClickListener, so a change saved after the view is
		// created is not seen by that listener.
		storeStatus = sharedPreferences.getString("storeStatus", "");
		upMarqueeView = (UPMarqueeView) view.findViewById(R.id.upview1);
		// Both loads start only after every view field is assigned, because the handler messages
		// they trigger use bannerview, upMarqueeView and noticeLyout.
		loadHomePageData();
		loadMsgData();  
		return view;
	}

	private void loadHomePageData() {
		// Fresh lists are created before the thread starts, so the worker appends to empty lists.
		imageUrlList = new ArrayList<String>();
		bannerList = new ArrayList<BannerBean>();
		new Thread() {            
			public void run() {
				try {
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(getActivity());

					String accessToken = sharedPreferences.getString("ACCESS_TOKEN", "");
					String userId = sharedPreferences.getString("USER_ID", "");

					HashMap<String, Object> parmMap = new HashMap<String, Object>();

					parmMap.put("userId", userId);
					parmMap.put("accessToken", accessToken);

					// The HTTP post blocks, which is why it runs on a worker thread rather than
					// the main thread.
					HashMap<String, Object> resultMap = HttpUtils
							.post("restful/account/homePageData",
									parmMap, getActivity());

					// When this is false, isSuccessResponse has already sent the matching error
					// message, so nothing more is done here.
					if (isSuccessResponse(resultMap)) {
						JSONObject mJsonObject = (JSONObject) resultMap.get("json"); 
						JSONObject returnValue = mJsonObject.getJSONObject("returnValue");

						hotline = returnValue.optString("hotline");
						// Unlike optString, getJSONArray throws a JSONException when the key is
						// missing; the catch below then reports it as a network error.
						JSONArray articles = returnValue.getJSONArray("articles");
						upMarqueeData = new ArrayList<>();
						for (int i = 0; i < articles.length(); i++) {
							JSONObject article = articles.getJSONObject(i);
							upMarqueeData.add(article.optString("title", ""));
						}
						// 广告
						JSONArray imgUrlsArray = returnValue.getJSONArray("newImgUrls");
						JSONArray linkUrlsArray = returnValue.getJSONArray("newLinkUrls");

						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(getActivity())
								.edit();
						// Caches the banner list by index. For example, three images store
						// ADVERT_IMGS_COUNT=3, ADVERT_IMGS_0 to ADVERT_IMGS_2 and ADVERT_URLS_0 to
						// ADVERT_URLS_2.
						editor.putInt("ADVERT_IMGS_COUNT", imgUrlsArray.length());

						for (int i = 0; i < imgUrlsArray.length(); i++) {
							BannerBean bean=new BannerBean(imgUrlsArray.getString(i),"");
							bannerList.add(bean);
							imageUrlList.add(imgUrlsArray.getString(i));
							// If newLinkUrls is shorter than newImgUrls, getString throws here.
							// The loop stops, commit is skipped, and a network-error message is
							// sent instead of SHOW_AD_IMAGES.
							linkUrlArray.add(linkUrlsArray.getString(i));
							editor.putString("ADVERT_IMGS_" + i, imgUrlsArray.getString(i));
							editor.putString("ADVERT_URLS_" + i, linkUrlsArray.getString(i));
						}
						// Runs only after every entry has been put, so a parse failure part-way
						// through saves none of the new entries.
						editor.commit(); 
						handler.sendEmptyMessage(SHOW_AD_IMAGES);
					}
				} catch (Exception e) { 
					// Any exception in the request or the parsing leads to the same network-error
					// toast.
					handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}  
			};
		}.start();
	}

	/**
	 * Runs independently of loadHomePageData, so SHOW_MSG may reach the handler before or after
	 * SHOW_AD_IMAGES.
	 */
	private void loadMsgData() {
		new Thread() {
			public void run() {
				try {
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(getActivity());

					String accessToken = sharedPreferences.getString("ACCESS_TOKEN", "");
					String userId = sharedPreferences.getString("USER_ID", "");

					HashMap<String, Object> parmMap = new HashMap<String, Object>();
					parmMap.put("userId", userId);
					parmMap.put("accessToken", accessToken);

					HashMap<String, Object> resultMap = HttpUtils
							.post("restful/account/homeMsgData",
									parmMap, getActivity());

					if (isSuccessResponse(resultMap)) {
						JSONObject mJsonObject = (JSONObject) resultMap.get("json"); 
						JSONObject returnValue = mJsonObject.getJSONObject("returnValue");
						// optString returns an empty string when the key is absent, which
						// showNotice treats as no notice to show.
						msgTitle = returnValue.optString("msgTitle");
						msgContent = returnValue.optString("msgContent");
						handler.sendEmptyMessage(SHOW_MSG);
					}
				} catch (Exception e) { 
					handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}


	/**
	 * Returns true only if the connection succeeded and isSuccess equals "true" ignoring case.
	 * Otherwise it sends exactly one error message and returns false. A missing isSuccess defaults
	 * to "-1001", which counts as failure; a missing errorReason falls back to a fixed message.
	 */
	public boolean isSuccessResponse(HashMap<String, Object> resultMap) throws JSONException {
		boolean result = false;
		// 判断网络是否连接正常
		if (HttpUtils.isNotConnectSuccess(resultMap)) {
			handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
		} else {
			JSONObject json = (JSONObject) resultMap.get("json");
			String isSuccess = JSONObjectUtils.optString(json, "isSuccess", "-1001");
			String resultMsg = JSONObjectUtils.optString(json, "errorReason", "网络连接失败,请稍后重试!");
			if ("true".equalsIgnoreCase(isSuccess)) {
				result = true;
			} else {
				handler.obtainMessage(HANDLER_RESPONSE_DATA_ERROR, resultMsg).sendToTarget();
			}
		}
		return result;
	}

	private void initViews(View view, Activity context) {
		grid = (GridView) view.findViewById(R.id.gd);
		// The adapter receives both parallel arrays, so the grid shows one cell per name.
		grid.setAdapter(new LPayGridViewAdapter(NAME_ARRAY, IMG_ARRAY, context));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClick(position);
			}
		});
	}

	/**
	 * Maps a grid position to the screen it opens. Cases 0 and 1 also require authStatus "10" from
	 * shared preferences; with any other value, including an unset one, a toast is shown instead.
	 */
	private void itemClick(int i) {
		Intent intent;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String authStatus = sharedPreferences.getString("authStatus", "");
		sharedPreferences.getString("hotline", "");

		switch (i) {
		case 0: 
			if ("10".equals(authStatus)) {			
				intent = new Intent(getActivity(), IrCbdHomeActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请先实名认证!", Toast.LENGTH_SHORT).show();
			}	
			break;
		case 1:
			if ("10".equals(authStatus)) {			
				intent = new Intent(getActivity(), IrHome2Activity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请先实名认证!", Toast.LENGTH_SHORT).show();

			}	
			break;
		case 2: 
			intent = new Intent(getActivity(), SKActivity.class);
			getActivity().startActivity(intent);
			break;
		case 3: 
			intent = new Intent(getActivity(), MyProfitActivity.class);
			getActivity().startActivity(intent);
			break;

		case 4:
			intent = new Intent(getActivity(), WebRepairActivity.class);
			intent.putExtra("title", "征信问题填写");
			// The page address is HttpUtils.URL_WEB with the credit-repair path appended, passed
			// together with a title to the web activity.
			intent.putExtra("url", HttpUtils.URL_WEB + "restful/ciRepair/register");
			getActivity().startActivity(intent);
			break;
		case 5: 
			intent = new Intent(getActivity(), ActivationNfcActivity.class);
			startActivity(intent);
			break;
		case 6: 
			intent = new Intent(getActivity(), IncreaseBankActivity.class);
			getActivity().startActivity(intent);
			break;
		case 7: 
			intent = new Intent(getActivity(), HomeMoreActivity.class);
			getActivity().startActivity(intent);
			break;
		case 8:
			intent = new Intent(getActivity(), ZxzsActivity.class);
			getActivity().startActivity(intent);
			break;
		case 9:
			//联系收款银行
			intent = new Intent(getActivity(), ContactBankActivity.class);
			getActivity().startActivity(intent);
			break;
		case 10:
			//尊敬的车主链接
			intent = new Intent(getActivity(), CarOwnersActivity.class);
			getActivity().startActivity(intent);
			break;
		case 11:
			intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("title", "我的客服");
			// Same call-center page that KefuOnClickListener opens, but with a different title.
			intent.putExtra("url", HttpUtils.URL_WEB + "restful/cms/call-center");
			getActivity().startActivity(intent);
		default:

		}
	}
	/**
	 * The adapter gets its items from the bannerList field, which the loadHomePageData worker has
	 * already filled by the time SHOW_AD_IMAGES calls this.
	 */
	private void initBanner(ArrayList<String> imageUrlList) {
		/**
		 * 自定义 BannerAdapter
		 */
		mAdapter = new BannerAdapter(getActivity());
		// 绑定 Adapter
		bannerview.setAdapter(mAdapter);
		// The adapter is attached to the view first and given its data afterwards.
		mAdapter.setData(bannerList);
		mAdapter.setOnPageTouchListener(new BannerBaseAdapter.OnPageTouchListener<BannerBean>() {

			@Override
			public void onPageClick(int position, BannerBean itemData) {
			}

			// 当触摸屏幕时，调用此方法。此，我们停止自动播放
			@Override
			public void onPageDown() {
				bannerview.stopAutoScroll();
			}

			// 当抬起手指的时，我们开始继续自动播放
			@Override
			public void onPageUp() {
				bannerview.startAutoScroll();
			}
		});
	}

	/**
	 * 加载Test
	 */
	public void getData() {
		// Appends five fixed entries to bannerList. The list must already exist, which holds only
		// after loadHomePageData has run.
		bannerList.add(new BannerBean("http://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1511925155662&di=45bcb98c3f596d92e1615dba67e1f3fc&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2015%2F131%2F26%2F40P9YQ26TB7H_1000x500.jpg", ""));
		bannerList.add(new BannerBean("http://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1511925155750&di=8ef2360d0635e961f888542ce02947cf&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2015%2F215%2F45%2F04L5VRR21C5W.jpg", ""));
		bannerList.add(new BannerBean("http://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1511925155750&di=0d9d331fdc00ee7631236f29f3bdaac7&imgtype=0&src=http%3A%2F%2Fimage.tianjimedia.com%2FuploadImages%2F2013%2F255%2FHP4C7KBZQ0YP.jpg", ""));
		bannerList.add(new BannerBean("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1511925155749&di=4d10f0073993bd92520dfa469eac76c2&imgtype=0&src=http%3A%2F%2Ff.hiphotos.baidu.com%2Fimage%2Fpic%2Fitem%2F5ab5c9ea15ce36d3c0a28ce330f33a87e850b1ba.jpg", ""));
		bannerList.add(new BannerBean("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1511925155749&di=644e326706663155cc2ac3350bbaa0c7&imgtype=0&src=http%3A%2F%2Fh.hiphotos.baidu.com%2Fimage%2Fpic%2Fitem%2Fd000baa1cd11728be0f1acf0c2fcc3cec2fd2c07.jpg", ""));
	}

	/**
	 * Created when the fragment is constructed, so handleMessage runs on the main thread. The
	 * worker threads send messages here instead of touching views themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_AD_IMAGES:
				initBanner(imageUrlList);
				// setView must run before setViews because it rebuilds upMarqueeViews from the
				// titles just loaded.
				setView();
				upMarqueeView.setViews(upMarqueeViews);
				upMarqueeView.setOnItemClickListener(new UPMarqueeView.OnItemClickListener() {                  

					@Override
					public void onItemClick(int position, View view) {       
						// Every marquee row opens the same list screen, whatever position was
						// tapped.
						Intent mIntent = new Intent(getActivity(), TopLineListActivity.class);
						startActivity(mIntent);
					}
				});
				break;
			case SHOW_MSG:
				showNotice();
				break;
			case HANDLER_RESPONSE_DATA_ERROR:
				// The text is the server's errorReason, or the fallback message chosen in
				// isSuccessResponse.
				ToastUtils.showDataErrorToast(getActivity(), (String) msg.obj);
				break;
			case HANDLER_RESPONSE_NET_ERROR:
				ToastUtils.showNetErrorToast(getActivity());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The title and content are always written, but the panel is made visible only when the title
	 * is non-empty; the content is rendered as HTML. Any exception is printed, and the panel keeps
	 * its previous visibility.
	 */
	private void showNotice() {
		try {
			TextView titleTxt = (TextView) noticeLyout
					.findViewById(R.id.txt_notice_title);
			titleTxt.setText(msgTitle);
			TextView noticeTxt = (TextView) noticeLyout
					.findViewById(R.id.txt_notice);
			noticeTxt.setText(Html.fromHtml(msgContent));
			if ((msgTitle != null) && (!msgTitle.equals(""))) {
				noticeLyout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens NoviceActivity on every tap, with no double-click guard.
	 */
	private class NoviceOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(getActivity(), NoviceActivity.class);
			getActivity().startActivity(mIntent);
		}
	}

	private class MsgOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap that isFastDoubleClick reports as too quick is ignored, so a double tap does
			// not open the screen twice.
			if (CommonUtils.isFastDoubleClick()) {

			} else {
				Intent mIntent = new Intent(getActivity(), PushMsgListActivity.class);
				getActivity().startActivity(mIntent);
			}
		}
	}

	private class KefuOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("title", "客服中心");
			// The URL is built the same way as grid case 11.
			intent.putExtra("url", HttpUtils.URL_WEB + "restful/cms/call-center");
			getActivity().startActivity(intent);

		}
	}

	private class HotlineOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastDoubleClick()) {

			} else {
				// The number is the hotline field set by loadHomePageData.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotline));
				// The call starts only if CALL_PHONE is already granted; otherwise the tap does
				// nothing and no permission request is made.
				if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					getActivity().startActivity(intent);
				}
			}
		}
	}

	private class CardEvalOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastDoubleClick()) {

			} else {
				// Guarded against fast double taps like the other buttons.
				Intent mIntent = new Intent(getActivity(), CardEvaluationActivity.class);
				getActivity().startActivity(mIntent);
			}
		}
	}

	private class ZhangdanOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastDoubleClick()) {

			} else {
				// Opens TradeListActivity, skipping taps that come too fast.
				Intent mIntent = new Intent(getActivity(), TradeListActivity.class);
				getActivity().startActivity(mIntent);
			}
		}
	}

	private class PromotionOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {		
			// Opens PromotionActivity with no double-click guard.
			Intent mIntent = new Intent(getActivity(), PromotionActivity.class);
			getActivity().startActivity(mIntent);
		}
	}

	private class YmskOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens PosQRCodeActivity on each tap.
			Intent mIntent = new Intent(getActivity(), PosQRCodeActivity.class);
			getActivity().startActivity(mIntent);
		}
	}

	private class SmskOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens SmsKActivity on each tap.
			Intent mIntent = new Intent(getActivity(), SmsKActivity.class);
			getActivity().startActivity(mIntent);
		}
	}
	private class SmqOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Uses storeStatus as read in onCreateView; only "10" opens the screen, and any other
			// value shows a toast.
			if ("10".equals(storeStatus)) {
				Intent mIntent = new Intent(getActivity(), SmqsKActivity.class);
				getActivity().startActivity(mIntent);
			} else {
				Toast.makeText(getActivity(), "未店铺入驻,请先店铺入驻!", Toast.LENGTH_SHORT).show();
			}	
		}
	}

	private class CloseNoticeOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastDoubleClick()) {

			} else {
				// Hides the notice panel until showNotice runs again with a non-empty title.
				noticeLyout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Packs titles two per row. For example, five titles give i = 0, 2 and 4, so three rows:
	 * titles 0 and 1, titles 2 and 3, then title 4 with the second slot hidden. An empty list
	 * gives no rows.
	 */
	private void setView() {  
		upMarqueeViews = new ArrayList<>();
		for (int i = 0; i < upMarqueeData.size(); i+=2) {
			LinearLayout moreView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_view, null);
			TextView tv1 = (TextView) moreView.findViewById(R.id.tv1);
			TextView tv2 = (TextView) moreView.findViewById(R.id.tv2);
			tv1.setText(upMarqueeData.get(i).toString());
			// For an odd count, the last row has no partner title, so its second row container rl2
			// is hidden.
			if(upMarqueeData.size()>i+1)
				tv2.setText(upMarqueeData.get(i+1).toString());
			else
				moreView.findViewById(R.id.rl2).setVisibility(View.GONE);
			upMarqueeViews.add(moreView);
		}
	}
}
