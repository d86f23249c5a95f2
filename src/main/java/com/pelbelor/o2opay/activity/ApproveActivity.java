/*
 * Lets the user photograph three identity-card shots, shows each one on the tapped ImageView, and
 * uploads them with the stored user id and access token as a multipart POST to a certification
 * endpoint. A slot's click handler records the slot index and view, then opens the picture dialog,
 * which launches CameraActivity. onActivityResult downsamples the returned photo, rewrites it in
 * place, records its path in origPathMap and displays it. toRegist checks that the three paths
 * exist and starts HttpMultipartPost, whose result reaches the handler as toasts or a finish().
 * The slot index and view must be set before a result arrives, because onActivityResult reads
 * them.
 */
package com.pelbelor.o2opay.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.upload.CustomMultiPartEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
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
 * Approve Activity
 */
public class ApproveActivity extends Activity {

	private static final String TAG = "ApproveActivity";
	
	/**
	 * DIALOG_SELECT_PIC is the id passed to showDialog and matched in onCreateDialog; the two
	 * PHOTO_ constants are request codes that pick the branch in onActivityResult.
	 */
	private static final int DIALOG_SELECT_PIC = 200;
	private static final int PHOTO_FROM_CAMERA = 1;
	private static final int PHOTO_FROM_ALBUMA = 2;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private ImageView[] imgViews;
	/**
	 * Holds the path of the photo being handled; onActivityResult replaces it with the path
	 * returned by the capture activity and then writes the downsampled bitmap back to that file.
	 */
	private String strImgPath;
	/**
	 * Keys become multipart part names and values are file paths; toRegist needs the three named
	 * keys, and the whole map is uploaded as file parts.
	 */
	private HashMap<String, String> origPathMap;
	/**
	 * Values for Message.what, read by the handler's switch.
	 */
	private static final int REG_SUCCESS = 1, CONN_NET_ERROR = 2,
			CONN_DATA_ERROR = 3, HANDLER_TYPE_WRONG = 4,UPLOAD_ERROR = 5;
	private ProgressDialog proDialog;
	/**
	 * These carry the target slot across the trip to another activity; a second slot click before
	 * the result arrives replaces both.
	 */
	private ImageView tempCurrentImageView;
	private int tempCurrentIndex;
	// 最后的点击时间
	private long lastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approve_activity);
		getIntent();
		
		imgViews = new ImageView[5];
		imgViews[0] = (ImageView) findViewById(R.id.img_upload_1);
		imgViews[1] = (ImageView) findViewById(R.id.img_upload_2);
		imgViews[2] = (ImageView) findViewById(R.id.img_upload_3);
		origPathMap = new HashMap<String, String>();
	}
	
	/**
	 * Each public click method fixes the slot index (0, 1, 2 map to the front, back and person
	 * keys in onActivityResult) and then shares the dialog path.
	 */
	public void uploadImageViewClick1(View view) {
		tempCurrentIndex = 0;
		uploadImageViewClick(view);
	}
	public void uploadImageViewClick2(View view) {
		tempCurrentIndex = 1;
		uploadImageViewClick(view);
	}public void uploadImageViewClick3(View view) {
		tempCurrentIndex = 2;
		uploadImageViewClick(view);
	}
	public void uploadImageViewClick5(View view) {
		tempCurrentIndex = 4;
		uploadImageViewClick(view);
	}

	/**
	 * The tapped view is kept so that the chosen photo later replaces this same view's image.
	 */
	private void uploadImageViewClick(View view) {
		tempCurrentImageView = (ImageView) view;
		showDialog(DIALOG_SELECT_PIC);
	}

	/**
	 * to regist
	 * 
	 * @param view
	 */
	public void toRegist(View view) {
		// Debounce: a click is handled only if 1500 ms have passed since the last handled one,
		// e.g. handled at 10,000 ms, ignored at 11,200, handled at 11,600. The time is stored
		// before validation, so a click after a failed check also has to wait.
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) >= 1500L) {
			lastClickTime = curClickTime;
			// Checks run in a fixed order and stop at the first missing photo, so each toast names
			// only one.
			if (origPathMap.get("frontCardPhoto") == null) {
				Toast.makeText(this, "请拍摄身份证正面照!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (origPathMap.get("backCardPhoto") == null) {
				Toast.makeText(this, "请拍摄身份证背面照!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (origPathMap.get("personPhoto") == null) {
				Toast.makeText(this, "请拍摄手持身份证上半身照!", Toast.LENGTH_SHORT).show();
				return;
			}			
			toRegist();
		}
	}

	
	/**
	 * Missing preferences give empty strings. The two maps go under "params" (file paths) and
	 * "params2" (text fields), the keys doInBackground reads.
	 */
	private synchronized void toRegist() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ApproveActivity.this);
		String accessToken = pref.getString("ACCESS_TOKEN", "");
		String userId = pref.getString( "USER_ID", "" );
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("accessToken", accessToken);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("params", origPathMap);
		paramMap.put("params2", params);
		new HttpMultipartPost().execute(paramMap);
	}

	/**
	 * onActivityResult expects this activity's result Intent to carry the saved file path in the
	 * "path" extra.
	 */
	private void openCameraActivity() {
		Intent intent = new Intent(ApproveActivity.this, CameraActivity.class);
		
		startActivityForResult(intent, PHOTO_FROM_CAMERA);
	}
	/**
	 * Builds a system capture intent that writes to a JPEG named by a yyyyMMddHHmmss timestamp in
	 * a CONSDCGMPIC folder on external storage, creating the folder first.
	 */
	private void selectFromCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			strImgPath = Environment.getExternalStorageDirectory().toString()
					+ "/CONSDCGMPIC/";
			String fileName = dateFormat.format(new Date()) + ".jpg";

			// 创建一个空的目录
			File out = new File(strImgPath);
			if (!out.exists()) {
				out.mkdirs();
			}
			out = new File(strImgPath, fileName);
			// From here on strImgPath holds the full file path rather than the directory.
			strImgPath = strImgPath + fileName;
			Uri uri = Uri.fromFile(out);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			openCameraIntent.putExtra("android.intent.extra.videoQuality", 3);
			startActivityForResult(openCameraIntent, PHOTO_FROM_CAMERA);
		} else {
			Toast.makeText(ApproveActivity.this, "没有sd卡", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_FROM_CAMERA) {
			// This runs for any result code, including a cancelled capture. It then relies on
			// compressPhoto returning null when the result brings no path or no file is there.
			strImgPath = data == null ? null : data.getStringExtra("path");
			Bitmap photo = compressPhoto(strImgPath);
			if (photo == null) {
				Toast.makeText(this, "获取图片失败！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Re-encodes the downsampled bitmap at JPEG quality 100 over the original file, so the
			// uploaded file is the reduced version; an IOException is only printed, and the slot
			// is still recorded.
			FileOutputStream out;
			try {
				out = new FileOutputStream(strImgPath);// 保存原始路径的照片
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The index picks the part name that the server receives and that toRegist checks.
			String key = null;
			if (tempCurrentIndex == 0) {
				key = "frontCardPhoto";
			} else if (tempCurrentIndex == 1) { 
				key = "backCardPhoto";
			} else if (tempCurrentIndex == 2) { 
				key = "personPhoto";
			} 
			
			origPathMap.put(key, strImgPath);

			// If an earlier photo left a drawing cache, caching is switched off and the image
			// cleared first; enabling the cache afterwards lets the next replacement detect the
			// old image.
			Bitmap old = tempCurrentImageView.getDrawingCache();
			if (old != null) {
				tempCurrentImageView.setDrawingCacheEnabled(false);
				tempCurrentImageView.setImageBitmap(null);
			}

			tempCurrentImageView.setImageBitmap(photo);
			tempCurrentImageView.setDrawingCacheEnabled(true);

		} else if (requestCode == PHOTO_FROM_ALBUMA) {
			if (data == null) {
				return;
			}

			// uri2Path resolves the content Uri through MediaStore; null means the query failed,
			// and uri2Path has already shown a toast.
			Uri uri = data.getData();
			String selectPicPath = uri2Path(uri);
			if(selectPicPath==null) {
				return;
			}
			
			int picPathLen = selectPicPath.length();
			// This assumes the path is at least 4 characters long; a shorter path makes substring
			// throw. Only the last four characters are compared, so ".jpg" matches and a ".jpeg"
			// file never does, as its tail "jpeg" is equal to neither.
			String picPathSuffix = selectPicPath.substring(picPathLen - 4,
					picPathLen);
			if ((selectPicPath != null && (picPathSuffix
					.equalsIgnoreCase(".jpg") || picPathSuffix
					.equalsIgnoreCase(".jpeg")))) {
				Bitmap photo = compressPhoto(selectPicPath);

				if (photo == null) {
					Toast.makeText(this, "该图片不存在！", Toast.LENGTH_SHORT).show();
					return;
				} else {
					Bitmap old = tempCurrentImageView.getDrawingCache();
					if (old != null) {
						// 回收原图
						tempCurrentImageView.setImageBitmap(null);
						old.recycle();
						tempCurrentImageView.setDrawingCacheEnabled(false);
					}

					// Album picks are keyed by the slot index as text, e.g. index 1 gives "1", and
					// that string becomes the multipart part name.
					origPathMap.put(String.valueOf(tempCurrentIndex),
							selectPicPath);

					tempCurrentImageView.setImageBitmap(photo);
					tempCurrentImageView.setDrawingCacheEnabled(true);
				}
			} else {
				// A non-JPEG pick is reported through the handler instead of a direct toast.
				handler.sendEmptyMessage(HANDLER_TYPE_WRONG);
				return;
			}
		}
		// Reached only when neither branch returned early, or for other request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 等比例压缩图像
	 * 
	 * @param imgPath
	 * @return
	 */
	private Bitmap compressPhoto(String imgPath) {
		// The first decode with inJustDecodeBounds reads only the dimensions. The sample size is
		// the height over 480 for landscape, else the width over 320, truncated and at least 1.
		// For 4000x3000, 3000/480 = 6.25 gives 6, which the decoder rounds down to the power of
		// two 4, giving 1000x750. For 240x320, 240/320 truncates to 0 and becomes 1. The second
		// decode returns null if the file can't be decoded, which is what callers test.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// just decode size
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opts);
		opts.inJustDecodeBounds = false;
		int srcHeight = opts.outHeight;
		int srcWidth = opts.outWidth;
		int scale = 1;
		if (srcHeight < srcWidth) {
			scale = (int) (srcHeight / 480f);
		} else {
			scale = (int) (srcWidth / 320f);
		}
		if (scale <= 0) {
			scale = 1;
		}
		opts.inSampleSize = scale;
		Bitmap photo = BitmapFactory.decodeFile(imgPath, opts);
		return photo;
	}

	/**
	 * showDialog calls this once per id and then reuses the same Dialog; unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case DIALOG_SELECT_PIC:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示")
					.setMessage("请选择图片来源")
					.setNegativeButton("立即拍照",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The dialog offers only this camera option, and it opens
									// CameraActivity with request code PHOTO_FROM_CAMERA, so its
									// result is handled as a capture into strImgPath.
									openCameraActivity();
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * onPreExecute shows a non-cancelable progress dialog. doInBackground returns a Bundle whose
	 * code is 1001 with the body under "content", or 1002 for any failure. onPostExecute turns
	 * that into handler messages.
	 */
	public class HttpMultipartPost extends
			AsyncTask<HashMap<String, Object>, Integer, Bundle> {

		ProgressDialog pd;
		/**
		 * Set from the entity length before the request runs, so the progress listener divides by
		 * the real total.
		 */
		long totalSize;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ApproveActivity.this, "温馨提示",
					"正在上传...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Bundle doInBackground(HashMap<String, Object>... params) {
			Bundle bundle = new Bundle();
			try {
				HashMap<String, Object> paramMap = params[0];
				String url = HttpUtils.URL_WEB_SSL + "restful/auth/certificationApprove";
				String keyStr = (String) paramMap.get("keyStr");
				HashMap<String, String> imgPathMap = null;
				HashMap<String, String> nameMap = null;
				if (paramMap.get("params") != null) {
					imgPathMap = (HashMap<String, String>) paramMap
							.get("params");
				}

				if (paramMap.get("params2") != null) {
					nameMap = (HashMap<String, String>) paramMap
							.get("params2");
				}
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
						new CustomMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long transferred) {
								// E.g. 250,000 of 1,000,000 bytes gives 0.25 * 100 = 25;
								// publishProgress hands the value to onProgressUpdate on the UI
								// thread.
								publishProgress((int) ((transferred / (float) totalSize) * 100));
							}
						});
				// 图片文件
				if (imgPathMap != null) {
					// Each path entry becomes a file part named by its key, then each text entry a
					// UTF-8 string part; HashMap iteration means the part order is not fixed.
					Set<String> keySet = imgPathMap.keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String strKey = iterator.next();
						FileBody fileBody = new FileBody(new File(
								imgPathMap.get(strKey)));
						multipartContent.addPart(strKey, fileBody);
					}
				}

				if (nameMap != null) {
					Set<String> keySet = nameMap.keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String strKey = iterator.next();
						StringBody param = new StringBody(nameMap.get(strKey),
								Charset.forName("utf-8"));
						multipartContent.addPart(strKey, param);
					}
				}
				totalSize = multipartContent.getContentLength();

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(multipartContent);
				HttpResponse httpResponse = httpClient.execute(httpPost);

				// A non-200 status and a blank body both end as 1002, so they show the same toast
				// as a connection failure.
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
					if (multipartContent != null) {
						HttpEntity resEntity = httpResponse.getEntity();
						String result = EntityUtils.toString(resEntity);
						if (StringUtils.isBlank(result)) {
							bundle.putInt("code", 1002);
						} else {
							bundle.putInt("code", 1001);
							bundle.putString("content", result);
						}
					}
				} else {
					bundle.putInt("code", 1002);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				bundle.putInt("code", 1002);
			}
			return bundle;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setMessage("己上传" + progress[0].intValue() + "%");
		}

		@Override
		protected void onPostExecute(Bundle bundle) {
			pd.dismiss();
			// Expects JSON whose isSuccess is "true" in any case. On success returnValue is
			// toasted and the activity finishes; otherwise errorReason is toasted. Unparseable
			// JSON gives CONN_DATA_ERROR.
			if (1001 == bundle.getInt("code")) {
				String content = bundle.getString("content");
				try {
					JSONObject obj = new JSONObject(content);
					String isSuccess = obj.optString("isSuccess", null);
					if ("true".equalsIgnoreCase(isSuccess)) {
						handler.obtainMessage(REG_SUCCESS, obj.optString("returnValue", "")).sendToTarget();
					} else {
						handler.obtainMessage(UPLOAD_ERROR, obj.optString("errorReason", "")).sendToTarget();
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			} else {
				handler.sendEmptyMessage(CONN_NET_ERROR);
			}
		}
	}

	/**
	 * Created with the activity on the UI thread, so its toasts and finish() run there. proDialog
	 * is a separate field from the task's own pd.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case REG_SUCCESS:
				Toast.makeText(ApproveActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case CONN_NET_ERROR:
				Toast.makeText(ApproveActivity.this, "网络连接异常!",
						Toast.LENGTH_SHORT).show();
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(ApproveActivity.this, "获取数据失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case UPLOAD_ERROR:
				Toast.makeText(ApproveActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_TYPE_WRONG:
				Toast.makeText(ApproveActivity.this, "只能上传.jpg作品!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Reads the MediaStore DATA column of the first row as the file path; the cursor is closed in
	 * finally, also on the early null return.
	 */
	private String uri2Path(Uri uri) {
		String selectedImagePath = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = null;
		try {
			actualimagecursor = ApproveActivity.this.getContentResolver()
					.query(uri, filePathColumn, null, null, null);
			if (actualimagecursor == null) {
				Toast.makeText(ApproveActivity.this,
						"请从相册选取图片，当前目录有误， 或者请尝试直接拍照！", Toast.LENGTH_SHORT)
						.show();
				return null;
			}
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			selectedImagePath = actualimagecursor
					.getString(actual_image_column_index);
		} finally {
			if (actualimagecursor != null) {
				actualimagecursor.close();
			}
		}
		return selectedImagePath;
	}

}
