/*
 * Collects a driver's name, mobile, province, city, plate, frame and engine numbers plus two
 * licence photos, checks them, and posts everything as one multipart request. Tapping an image
 * slot records its index and view, then the photo dialog launches the camera with a file path kept
 * in strImgPath. onActivityResult downsamples the picture, shows it in that view and stores its
 * path in origPathMap. confirmModify validates the fields and calls submitData, which hands two
 * maps to AddCarPost; AddCarPost posts them and turns the reply into handler messages. loadData
 * fetches stored values and the authentication status on a worker thread and reports back through
 * the same handler.
 */
package com.pelbelor.o2opay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.upload.CustomMultiPartEntity;
import com.pelbelor.o2opay.common.view.NormalActionSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 添加车辆界面
 */
public class AddCarActivity extends BaseActivity {
	/**
	 * Log tag used when AddCarPost catches an exception.
	 */
	private static final String TAG = "AddCarActivity";

	private EditText nameEt;
	private EditText mobileEt;
	private EditText provinceEt;
	private EditText cityEt;
	private EditText carNumEt;
	private EditText carFrameNumEt;
	private EditText engineNumEt;
	private EditText remarksEt;

	/**
	 * Filled by loadData; the handler only reacts to "20" and "10", and any other value shows no
	 * dialog.
	 */
	private String authStatus; // 认证状态

	private String name; // 姓名
	private String mobile; // 手机号
	private String province; // 所属省份
	private String city; // 所属城市
	private String carNum; // 车牌号
	private String carFrameNum; // 车身架号
	private String engineNum; // 发动机号
	private String remarks; // 备注
	/**
	 * Set by selectFromCamera to the camera's output file and read back in onActivityResult, so a
	 * camera result relies on the path from the last launch.
	 */
	private String strImgPath;

	/**
	 * Created on the main thread as a field, so messages posted here from the worker thread or
	 * AsyncTask are handled on the UI thread; every message first hides the base progress
	 * indicator.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AddCarActivity.this.hideProgress();
			switch (msg.what) {
			case HANDLER_LOAD_DATA_SUCCESS:
				// Both known statuses show a non-cancelable dialog whose only button closes the
				// screen, so the form cannot be used in either state.
				if ("20".equals(authStatus)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setCancelable(false);
					builder.setTitle("温馨提示");
					builder.setMessage("您的认证请求，还在处理中!");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							AddCarActivity.this.finish();
						}
					});
					builder.show();
				} else if ("10".equals(authStatus)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setCancelable(false);
					builder.setTitle("温馨提示");
					builder.setMessage("您的实名认证已通过!");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							AddCarActivity.this.finish();
						}
					});
					builder.show();
				}
				break;

			// The message also carries the server's returnValue in obj, but only a fixed toast is
			// shown before closing.
			case REG_SUCCESS:
				Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
				AddCarActivity.this.finish();
				break;

			case CONN_NET_ERROR:
				Toast.makeText(activity, "网络连接异常!", Toast.LENGTH_SHORT).show();
				break;

			case CONN_DATA_ERROR:
				Toast.makeText(activity, "获取数据失败!", Toast.LENGTH_SHORT).show();
				break;

			case HANDLER_TYPE_WRONG:
				Toast.makeText(activity, "只能上传.jpg作品!", Toast.LENGTH_SHORT).show();
				break;
			
			case UPLOAD_ERROR:
				// obj holds the server's errorReason, which is an empty string when the reply has
				// none.
				Toast.makeText(AddCarActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	/**
	 * Request codes and message codes are separate channels, so PHOTO_FROM_CAMERA and REG_SUCCESS
	 * can both be 1 without clashing.
	 */
	private static final int DIALOG_SELECT_PIC = 200;
	private static final int HANDLER_LOAD_BANK_SUCCESS = 101;
	private static final int HANDLER_TYPE_WRONG = 102;
	private static final int PHOTO_FROM_CAMERA = 1;
	private static final int PHOTO_FROM_ALBUMA = 2;

	private static final int TYPE_ACTION_SHEET_BANK = 1;
	private NormalActionSheet normalSheet;
	private ArrayList<HashMap<String, String>> bankList = new ArrayList<HashMap<String, String>>();

	/**
	 * The two upload slots; index 0 is the front photo and index 1 the back photo, matching
	 * tempCurrentIndex.
	 */
	private ImageView[] imgViews;
	/**
	 * The slot tapped last; onActivityResult draws into it, so a tap must always come before a
	 * photo result.
	 */
	private ImageView tempCurrentImageView;
	private static final int HANDLER_LOAD_DATA_SUCCESS = 100;
	private int tempCurrentIndex;
	/**
	 * Maps a part name to a local image path; confirmModify requires both camera keys, and
	 * AddCarPost uploads each entry as a file part named by its key.
	 */
	private HashMap<String, String> origPathMap;
	private static final int REG_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int UPLOAD_ERROR = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car_activity);

		// initViews must run before any photo result or submit, since it creates origPathMap and
		// binds the text fields.
		initViews();
	}

	private void loadData() {
		// The handler hides this progress indicator when the load message arrives; an exception
		// instead goes to baseHandler with HANDLER_RESPONSE_NET_ERROR.
		showProgress();

		new Thread() {
			@Override
			public void run() {
				try {

					// Missing credentials fall back to empty strings and are still sent.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sp.getString("ACCESS_TOKEN", "");
					String userId = sp.getString("USER_ID", "");

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);// UserId
					params.put("accessToken", accessToken);// 秘钥
					HashMap<String, Object> resultMap = HttpUtils.post("restful/", params, activity);
					// Only a reply that passes isSuccessResponse fills the fields and posts
					// HANDLER_LOAD_DATA_SUCCESS.
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnValueJson = rootJson.getJSONObject("returnValue");
						// optString with an empty default turns absent keys into empty strings
						// rather than throwing.
						authStatus = returnValueJson.optString("authStatus", "");
						name = returnValueJson.optString("name", "");
						mobile = returnValueJson.optString("mobile", "");
						province = returnValueJson.optString("province", "");
						city = returnValueJson.optString("city", "");
						carNum = returnValueJson.optString("carNum", "");
						carFrameNum = returnValueJson.optString("carFrameNum", "");
						engineNum = returnValueJson.optString("engineNum", "");
						remarks = returnValueJson.optString("remarks", "");

						// The fields are written on this worker thread and read by the handler
						// only after this message is queued.
						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					// A reply without a returnValue object makes getJSONObject throw, so parse
					// failures also end up here.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}

	private void initViews() {
		nameEt = (EditText) findViewById(R.id.et_name);
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		provinceEt = (EditText) findViewById(R.id.et_province);
		cityEt = (EditText) findViewById(R.id.et_city);
		carNumEt = (EditText) findViewById(R.id.et_carNum);
		carFrameNumEt = (EditText) findViewById(R.id.et_carFrameNum);
		engineNumEt = (EditText) findViewById(R.id.et_engineNum);
		remarksEt = (EditText) findViewById(R.id.et_remarks);

		imgViews = new ImageView[2];

		imgViews[0] = (ImageView) findViewById(R.id.img_upload_1);
		imgViews[1] = (ImageView) findViewById(R.id.img_upload_2);
		origPathMap = new HashMap<String, String>();

	}

	/**
	 * Sets the slot index before the shared handler, so the photo is later filed under
	 * frontCarPhoto.
	 */
	public void uploadImageViewClick1(View view) {
		tempCurrentIndex = 0;
		uploadImageViewClick(view);
	}

	/**
	 * Index 1 makes a camera photo be filed under backCarPhoto.
	 */
	public void uploadImageViewClick2(View view) {
		tempCurrentIndex = 1;
		uploadImageViewClick(view);
	}

	private void uploadImageViewClick(View view) {
		// The clicked view must be an ImageView or this cast throws.
		tempCurrentImageView = (ImageView) view;
		// showDialog builds the dialog once through onCreateDialog and reuses it on later taps.
		showDialog(DIALOG_SELECT_PIC);
	}

	/**
	 * Reads all eight fields, then checks them in a fixed order; the first failure shows its toast
	 * and stops, so blank name and mobile only reports the name. Remarks are never checked and may
	 * be empty.
	 */
	public void confirmModify(View view) {
		name = nameEt.getText().toString();
		mobile = mobileEt.getText().toString();
		province = provinceEt.getText().toString();
		city = cityEt.getText().toString();
		carNum = carNumEt.getText().toString();
		carFrameNum = carFrameNumEt.getText().toString();
		engineNum = engineNumEt.getText().toString();
		remarks = remarksEt.getText().toString();

		if (StringUtils.isBlank(name)) {
			Toast.makeText(this, "姓名不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(mobile)) {
			Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(province)) {
			Toast.makeText(this, "所属省份不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(city)) {
			Toast.makeText(this, "所属城市不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(carNum)) {
			Toast.makeText(this, "车牌号不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(carFrameNum)) {
			Toast.makeText(this, "车身架号不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(engineNum)) {
			Toast.makeText(this, "发动机号不能为空!", Toast.LENGTH_SHORT).show();
		} else if (origPathMap.get("frontCarPhoto") == null) {
			Toast.makeText(this, "请拍摄行驶证正面照!", Toast.LENGTH_SHORT).show();
		} else if (origPathMap.get("backCarPhoto") == null) {
			Toast.makeText(this, "请拍摄我行驶证背面照!", Toast.LENGTH_SHORT).show();
		} else {
			submitData();
		}
	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		// AddCarPost shows its own dialog as well; this base indicator is hidden when
		// onPostExecute posts its message to the handler.
		showProgress();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		String accessToken = sp.getString("ACCESS_TOKEN", "");
		String userId = sp.getString("USER_ID", "");

		// Each entry here becomes a UTF-8 text part in the multipart body.
		HashMap<String, String> params2 = new HashMap<String, String>();// 文本请求参数
		params2.put("userId", userId);
		params2.put("accessToken", accessToken);// 秘钥
		params2.put("name", name);
		params2.put("mobile", mobile);
		params2.put("province", province);
		params2.put("city", city);
		params2.put("carNum", carNum);
		params2.put("carFrameNum", carFrameNum);
		params2.put("engineNum", engineNum);
		params2.put("remarks", remarks);

		// The keys "params" and "params2" are the ones doInBackground reads for file parts and
		// text parts.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// The map itself is stored, not a copy, so the upload sees whatever paths it holds at that
		// moment.
		paramMap.put("params", origPathMap);
		paramMap.put("params2", params2);

		new AddCarPost().execute(paramMap);
	}

	private void selectFromCamera() {
		// The photo is written to external storage, so the camera is only launched while that
		// storage is mounted.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
			// The file name is the current time to the second, 14 digits plus ".jpg", so two shots
			// in the same second share one file.
			strImgPath = Environment.getExternalStorageDirectory().toString() + "/CONSDCGMPIC/";// 存放照片的文件夹
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = sdf.format(new Date()) + ".jpg";// 照片命名
			File out = new File(strImgPath);
			if (!out.exists()) {
				out.mkdirs();
			}
			// strImgPath now holds the full file path that onActivityResult will decode and
			// rewrite.
			out = new File(strImgPath, fileName);
			strImgPath = strImgPath + fileName;// 该照片的绝对路径
			Uri uri = Uri.fromFile(out);
			// With EXTRA_OUTPUT the camera writes straight to this file, so the result intent is
			// not needed.
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 3);
			startActivityForResult(intent1, PHOTO_FROM_CAMERA);
		} else {
			Toast.makeText(this, "没有sd卡", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Both branches act on tempCurrentImageView and tempCurrentIndex from the last slot tap.
		if (requestCode == PHOTO_FROM_CAMERA) {
			// decodeFile returns null when the file is missing or unreadable, for example when no
			// picture was written.
			Bitmap bitmap = compressPhoto(strImgPath);
			if (bitmap == null) {
				Toast.makeText(this, "获取图片失败！", Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// Overwrites the captured file with the downsampled bitmap at quality 100, so the
				// upload sends the smaller image; a write error is only printed and the path is
				// still recorded.
				FileOutputStream outStream = new FileOutputStream(strImgPath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			String key = null;
			if (tempCurrentIndex == 0) {
				key = "frontCarPhoto";
			} else if (tempCurrentIndex == 1) {
				key = "backCarPhoto";
			}

			origPathMap.put(key, strImgPath);
			// The drawing cache is off until the first image is set, so the first photo finds null
			// here and only later replacements clear the old one.
			Bitmap currentBitmap = tempCurrentImageView.getDrawingCache();
			if (currentBitmap != null) {
				tempCurrentImageView.setDrawingCacheEnabled(false);
				tempCurrentImageView.setImageBitmap(null);
			}
			tempCurrentImageView.setImageBitmap(bitmap);
			// Enabling the cache after setting the image lets the next replacement find the
			// previous bitmap.
			tempCurrentImageView.setDrawingCacheEnabled(true);

		} else if (requestCode == PHOTO_FROM_ALBUMA) {
			// The picker returns no intent when the user backs out.
			if (data == null) {
				return;
			}
			Uri originalUri = data.getData(); // 获得图片的uri
			String picPath = uri2Path(originalUri);
			if (picPath == null) {
				return;
			}

			int len = picPath.length();
			// Takes the last four characters, so "/sdcard/a.jpg" gives ".jpg"; anything not
			// matching posts HANDLER_TYPE_WRONG.
			String extension = picPath.substring(len - 4, len);
			if (picPath == null || !(extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg"))) {
				handler.sendEmptyMessage(HANDLER_TYPE_WRONG);
				return;
			}

			// Unlike the camera branch, the picked file is not rewritten; its own path is stored.
			Bitmap bitmap = compressPhoto(picPath);
			if (bitmap == null) {
				Toast.makeText(this, "该图片不存在！", Toast.LENGTH_SHORT).show();
				return;
			}
			Bitmap currentBitmap = tempCurrentImageView.getDrawingCache();
			if (currentBitmap != null) {
				tempCurrentImageView.setImageBitmap(null);
				// The old cached bitmap is recycled before being dropped, freeing its memory at
				// once.
				currentBitmap.recycle();
				tempCurrentImageView.setDrawingCacheEnabled(false);
			}

			// Stores the path under the slot index as a string, "0" or "1".
			origPathMap.put(String.valueOf(tempCurrentIndex), picPath);

			tempCurrentImageView.setImageBitmap(bitmap);
			tempCurrentImageView.setDrawingCacheEnabled(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Unknown ids return null.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SELECT_PIC:
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder
					.setTitle("温馨提示")
					.setMessage("请选择图片来源")
					.setNegativeButton("立即拍照", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectFromCamera();
							dialog.dismiss();
						}
					});
			dialog = alertBuilder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	private static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * 图片压缩
	 * 
	 * @param path
	 * @return
	 */
	private Bitmap compressPhoto(String path) {
		// First pass reads only the size; second pass decodes with a sample factor. Landscape
		// 3264x2448 gives 2448/320 = 7.65, so 7; portrait 2448x3264 gives 2448/213 = 11.49, so 11.
		// The decoder may round the factor down to a power of two.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		opts.inJustDecodeBounds = false;
		float newSize = 0;
		if (opts.outHeight < opts.outWidth) {
			newSize = opts.outHeight / 320f;
		} else {
			newSize = opts.outWidth / 213f;
		}

		int sampleSize = (int) newSize;
		// Images smaller than the target give a factor below 1, for example 200/213 = 0.94 becomes
		// 0, so it is clamped to 1 to decode at full size.
		sampleSize = sampleSize > 0 ? sampleSize : 1;
		opts.inSampleSize = sampleSize;

		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap;
	}

	/**
	 * Uri转换成地址
	 * 
	 * @param uri
	 * @return
	 */
	private String uri2Path(Uri uri) {
		// Looks up the DATA column of the media store for the URI, which holds the file path; the
		// cursor is closed in finally on every path.
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// 好像是android多媒体数据库的封装接口，具体的看Android文档
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null) {
				int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(actual_image_column_index);
			} else {
				// A URI that yields no cursor shows this hint and returns null, which the caller
				// treats as cancelled.
				Toast.makeText(this, "请从相册选取图片，当前目录有误， 或者请尝试直接拍照！", Toast.LENGTH_SHORT).show();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Takes the two-map argument, publishes percent progress and returns a Bundle whose "code" is
	 * 1001 with "content" on success, or 1002 otherwise.
	 */
	public class AddCarPost extends AsyncTask<HashMap<String, Object>, Integer, Bundle> {
		ProgressDialog pd;
		/**
		 * Set from the entity length before the request starts, so the listener divides by the
		 * real total.
		 */
		long totalSize;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(AddCarActivity.this, "温馨提示", "信息提交中...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Bundle doInBackground(HashMap<String, Object>... args) {
			Bundle bundle = new Bundle();
			try {
				HashMap<String, Object> itemMap = args[0];
				String url = HttpUtils.URL_WEB + "restful/car/add";
				String keyStr = (String) itemMap.get("keyStr");
				HashMap<String, String> itemMap1 = null;
				if (itemMap.get("params") != null) {
					itemMap1 = (HashMap) itemMap.get("params");
				}
				HashMap<String, String> itemMap2 = null;
				if (itemMap.get("params2") != null) {
					itemMap2 = (HashMap) itemMap.get("params2");
				}

				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
						new CustomMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Percent is computed in float, so 512000 of 1024000 bytes gives
								// 50.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				if (itemMap1 != null) {
					// 文件参数
					Set<String> keySet = itemMap1.keySet();
					for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
						String name = it.next();
						// Each file becomes a part named by its map key, such as frontCarPhoto.
						multipartContent.addPart(name, new FileBody(new File(itemMap1.get(name))));
					}
				}

				if (itemMap2 != null) {
					// 文本参数
					for (String name : itemMap2.keySet()) {
						// UTF-8 keeps the Chinese text in names and places intact.
						multipartContent.addPart(name, new StringBody(itemMap2.get(name), Charset.forName("utf-8")));
					}
				}

				// Measured only after every part is added, so it covers the whole body.
				totalSize = multipartContent.getContentLength();
				HttpClient client = new DefaultHttpClient();
				HttpPost postMethod = new HttpPost(url);
				postMethod.setEntity(multipartContent);

				HttpResponse resp = client.execute(postMethod);

				// Only status 200 reads the body; a blank body still counts as failure with 1002.
				if (HttpStatus.SC_OK == resp.getStatusLine().getStatusCode()) {
					// Read the response
					HttpEntity entity = multipartContent;
					// 获取服务端返回的信息
					if (entity != null) {
						String result = EntityUtils.toString(resp.getEntity());
						if (StringUtils.isBlank(result)) {
							bundle.putInt("code", 1002);
						} else {
							bundle.putInt("code", 1001);
							bundle.putString("content", result);
						}
					}
				} else {
					// 错误处理
					bundle.putInt("code", 1002);
				}
			} catch (Exception e) {

				Log.e(TAG, e.toString());
				// Any failure while building or sending the request is logged and reported as
				// 1002.
				bundle.putInt("code", 1002);
			}
			return bundle;
		}

		protected void onProgressUpdate(Integer... progress) {
			// Replaces the dialog text with the submitted percentage.
			pd.setMessage("己提交" + (int) (progress[0]) + "%");
		}

		@Override
		protected void onPostExecute(Bundle code) {
			pd.dismiss();

			// Every 1002 case, whether non-200, blank body or exception, shows as a network error.
			if (1001 != code.getInt("code")) {
				handler.sendEmptyMessage(CONN_NET_ERROR);
			} else {
				String content = code.getString("content");
				try {
					JSONObject obj = new JSONObject(content);
					// isSuccess is matched case-insensitively against "true"; a missing flag gives
					// null and goes to UPLOAD_ERROR with errorReason.
					String isSuccessStr = obj.optString("isSuccess", null);
					if ("true".equalsIgnoreCase(isSuccessStr)) {
						handler.obtainMessage(REG_SUCCESS, obj.optString("returnValue", "")).sendToTarget();
					} else {
						handler.obtainMessage(UPLOAD_ERROR, obj.optString("errorReason", "")).sendToTarget();
					}
				} catch (Exception e) {
					// A body that is not valid JSON is reported as a data error.
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}

		}

	}

}
