/*
 * Collects four identity and bank-card photos for certification and uploads them, with the stored
 * credentials, in one multipart POST. Tapping an image slot records its index and view, then a
 * dialog starts the camera, after runtime permission checks on Android 6 and later.
 * onActivityResult sends the capture through a crop step and stores the compressed file path in
 * origPathMap under a key chosen by the slot index. toRegist refuses to submit until all four keys
 * are present, then hands the map plus userId and accessToken to an AsyncTask that posts them and
 * reports the outcome through the handler as a toast.
 */
package com.pelbelor.o2opay.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.upload.CustomMultiPartEntity;
import com.pelbelor.o2opay.listener.PermissionListener;
import com.pelbelor.o2opay.utils.FileUtils;
import com.pelbelor.o2opay.utils.ImageTools;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 用户注册_上传
 */
public class UploadActivity extends Activity {
	
	private static final String TAG = "UploadActivity";
	/**
	 * Request code for the crop screen that starts after a camera capture; its result is handled
	 * in the REQ_ZOOM branch of onActivityResult.
	 */
	public static final int REQ_ZOOM = 102;

	
	private static final int PHOTO_FROM_ALBUMA = 2;
	private static final int PHOTO_FROM_CAMERA = 1;
	private static final int HANDLER_TYPE_WRONG = 4;
	
	private static final String IMAGE_UNSPECIFIED = "image/*";

	
	private static final int DIALOG_SELECT_PIC = 200;
	
	/**
	 * Destination of the cropped image: set when the camera result arrives and read when the crop
	 * result arrives, so it must keep its value between the two.
	 */
	private Uri outputUri;
	/**
	 * Path where the camera writes the full-size photo. It is generated each time the camera
	 * button is pressed and the file is deleted once the crop result has been decoded.
	 */
	private String imgPath;
	
	/**
	 * Time in milliseconds of the last accepted submit tap; toRegist(View) ignores taps that come
	 * within 1500 ms of it.
	 */
	private long lastClickTime = 0;
	private ImageView[] imgViews;
	private ProgressDialog proDialog;
	
	/**
	 * Message codes for handler; REG_SUCCESS and UPLOAD_ERROR carry a server string in obj, while
	 * the others carry nothing.
	 */
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_NET_ERROR = 2;
	private static final int REG_SUCCESS = 1;
	private static final int UPLOAD_ERROR = 5;

	/**
	 * Runs on the main thread, so the upload task posts its outcome here to show toasts; a showing
	 * proDialog is closed first. Only a success finishes the activity, so after any error the user
	 * stays on the screen and can submit again.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(proDialog != null && proDialog.isShowing()){
                proDialog.dismiss();
            }
            switch (msg.what) {
                case REG_SUCCESS: {
                    Toast.makeText(UploadActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
                case CONN_NET_ERROR: {
                    Toast.makeText(UploadActivity.this,"网络连接异常!",Toast.LENGTH_SHORT).show();
                    break;
                }
				case CONN_DATA_ERROR: {
					Toast.makeText(UploadActivity.this,"获取数据失败!",Toast.LENGTH_SHORT).show();
					break;
				}
				case HANDLER_TYPE_WRONG: {
					Toast.makeText(UploadActivity.this, "只能上传.jpg作品!",Toast.LENGTH_SHORT).show();
					break;
				}
				case UPLOAD_ERROR: {
					Toast.makeText(UploadActivity.this, (String)msg.obj,Toast.LENGTH_SHORT).show();
					break;
				}
            }
        }
    };
	
	private Uri uri;
	//图片按照时间重命名
	private String strImgPath;
	
	/**
	 * The slot picked by the last tap. Camera and crop results are applied to this view and index,
	 * so a second tap before a result arrives sends that result to the newer slot.
	 */
	private ImageView tempCurrentImageView;
	private int tempCurrentIndex;
	/**
	 * Maps an upload key to the path of its compressed photo; toRegist checks it for four keys,
	 * and the upload sends each entry as a file part named by its key.
	 */
	private HashMap<String,String> origPathMap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_activity);
		getIntent();
		
		imgViews = new ImageView[4];
		imgViews[0] = (ImageView)findViewById(R.id.img_upload_1);
		imgViews[1] = (ImageView)findViewById(R.id.img_upload_2);
		imgViews[2] = (ImageView)findViewById(R.id.img_upload_3);
		imgViews[3] = (ImageView)findViewById(R.id.img_upload_5);
		
		origPathMap = new HashMap<String, String>();
	}
	
	/**
	 * 身份证正面
	 */
	public void uploadImageViewClick1(View view){
		tempCurrentIndex = 0;
		uploadImageViewClick(view);
	}

	/**
	 * 身份证反面
	 */
	public void uploadImageViewClick2(View view){
		tempCurrentIndex = 1;
		uploadImageViewClick(view);
	}

	/**
	 * 手持身份证照片
	 */
	public void uploadImageViewClick3(View view){
		tempCurrentIndex = 2;
		uploadImageViewClick(view);
	}
	
	/**
	 * 银行卡号 照片
	 */
	public void uploadImageViewClick5(View view){
		// The bank-card slot uses index 4, which onActivityResult maps to the key bankCardPhoto.
		tempCurrentIndex = 4;
		uploadImageViewClick(view);
	}

	/**
	 * Shared by the four slot handlers: remembers which view to fill, then opens the source
	 * dialog, whose button flow continues in onCreateDialog.
	 */
	private void uploadImageViewClick(View view){
		//选择照片来源
		tempCurrentImageView = (ImageView)view;
		showDialog(DIALOG_SELECT_PIC);
	}
	
	/**
	 * 确定注册
	 */
	public void toRegist(View view) {
		// Debounce: with the last accepted tap at 0 ms, a tap at 1200 ms is ignored and one at
		// 1600 ms is accepted. The time is recorded even when the checks below then fail.
		long curClickTime = System.currentTimeMillis();
		if (curClickTime - lastClickTime >= 1500) {
			lastClickTime = curClickTime;
			// Keys are checked in a fixed order, and only the first missing photo is reported.
			if(origPathMap.get("frontCardPhoto") == null){
				Toast.makeText(UploadActivity.this,"请拍摄身份证正面照!",Toast.LENGTH_SHORT).show();
			}else if(origPathMap.get("backCardPhoto") == null){
				Toast.makeText(UploadActivity.this,"请拍摄身份证背面照!",Toast.LENGTH_SHORT).show();
			}else if(origPathMap.get("bankCardPhoto") == null){
				Toast.makeText(UploadActivity.this,"请拍摄银行卡正面照!",Toast.LENGTH_SHORT).show();
			}else if(origPathMap.get("personPhoto") == null){
				Toast.makeText(UploadActivity.this,"请拍摄手持身份证上半身照!",Toast.LENGTH_SHORT).show();
			}else{
				toRegist();
			}
		}
	}
	
	/**
	 * 确定注册
	 */
	private synchronized void toRegist() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UploadActivity.this);
		String accessToken = preferences.getString("ACCESS_TOKEN", "");
		String userId = preferences.getString("USER_ID", "");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("accessToken", accessToken);
		
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("params", origPathMap);
		paramMap.put("params2", params);
		
		// An AsyncTask instance can run only once, so each submit creates a new one.
		HttpMultipartPost post = new HttpMultipartPost();
		post.execute(paramMap);
	}
	
	
	/**
	 * 打开相机
	 */
	private void openCamera(String imgPath) {
		Uri imgUri;
		File imgFile = new File(imgPath);
		if (Build.VERSION.SDK_INT >= 24) {
			imgUri = FileProvider.getUriForFile(UploadActivity.this, "com.pelbelor.o2opay.fileprovider", imgFile);
		} else {
			imgUri = Uri.fromFile(imgFile);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		startActivityForResult(intent, PHOTO_FROM_CAMERA);
	}
	
	/**
	 * 从相机选取
	 */
	private void selectFromCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) 
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			strImgPath = Environment.getExternalStorageDirectory().toString()+"/CONSDCGMPIC/";
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = sdf.format(new Date())+".jpg";
			
			File out = new File(strImgPath);
			if(!out.exists()){
				out.mkdirs();
			}
			
			out = new File(strImgPath, fileName);
			strImgPath = strImgPath +fileName;
			
            uri = FileProvider.getUriForFile(UploadActivity.this, "com.pelbelor.o2opay.fileProvider", out);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("android.intent.extra.videoQuality", 3);
			startActivityForResult(intent, PHOTO_FROM_CAMERA);
		} else {
			Toast.makeText(UploadActivity.this, "没有sd卡", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Camera result: the full photo at imgPath goes to a crop screen that writes to a newly
		// generated path, which is kept in outputUri for the REQ_ZOOM branch.
		if (requestCode == PHOTO_FROM_CAMERA) {
			if (resultCode != RESULT_OK) {// 取消拍照
				return;
			}
			File srcFile = new File(imgPath);
			
			//压缩相机照片
			File outPutFile = new File(FileUtils.generateImgePathInStoragePath());
			outputUri = Uri.fromFile(outPutFile);
			FileUtils.startPhotoZoom(UploadActivity.this, srcFile, outPutFile, REQ_ZOOM);
			
		}else if(requestCode == REQ_ZOOM){
			// Crop result: the cropped bitmap is decoded, the raw camera file is removed, and a
			// copy saved again at quality 80 becomes the path that will be uploaded.
			if(data != null && outputUri != null) {
				Bitmap bm = ImageTools.decodeUriAsBitmap(outputUri);
				
				File temFile = new File(imgPath);
				if(temFile.exists()){
					temFile.delete();
				}
				
				String scaleImgPath = FileUtils.saveBitmapByQuality(bm, 80);

				tempCurrentImageView.setImageBitmap(bm);
				
				
				// The slot index picks the part name used by the upload: 0 front of card, 1 back,
				// 2 hand-held photo, 4 bank card.
				String key = null;
				if(tempCurrentIndex == 0){
					key = "frontCardPhoto";
				}else if(tempCurrentIndex == 1){
					key = "backCardPhoto";
				}else if(tempCurrentIndex == 2){
					key = "personPhoto";
				}else if(tempCurrentIndex == 4){
					key = "bankCardPhoto";
				}
				
				origPathMap.put(key, scaleImgPath);
			} 
		}else if (requestCode == PHOTO_FROM_ALBUMA) {
			if (data == null) {// 没有选中文件
				return;
			}
			
			//相册选取
			Uri uri = data.getData();
			String picPath = uri2Path(uri);
			if (picPath == null) {
				return;
			}
			
			//判断文件是否是.jpg
			int len = picPath.length();
			String str = picPath.substring(len-4, len);

			if (picPath == null || !str.equalsIgnoreCase(".jpg") && !str.equalsIgnoreCase(".jpeg")) {
				handler.sendEmptyMessage(HANDLER_TYPE_WRONG);
				return;
			} 
			
			// 判断图片是否存在
			Bitmap bitmap = compressPhoto(picPath);
			if (bitmap == null) {
				Toast.makeText(UploadActivity.this, "该图片不存在！",Toast.LENGTH_SHORT).show();
				return;
			} 
			
			Bitmap currentBitmap = tempCurrentImageView.getDrawingCache();
			if (currentBitmap != null) {// 对原缩略图：回收。
                tempCurrentImageView.setImageBitmap(null);
				currentBitmap.recycle();
                tempCurrentImageView.setDrawingCacheEnabled(false);
			}
			
			origPathMap.put(String.valueOf(tempCurrentIndex), picPath);
			
			tempCurrentImageView.setImageBitmap(bitmap);
            tempCurrentImageView.setDrawingCacheEnabled(true);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * The first decode reads only the dimensions. The second decodes with a sample size that
     * shrinks the short side toward 320 px for landscape, or the width toward 213 px otherwise.
     * Example: 4000x3000 is landscape, and 3000/320 = 9.375 truncates to 9. An image smaller than
     * the target gives 0, which is raised to 1, so it decodes at full size. Returns null when the
     * file cannot be decoded.
     */
    private Bitmap compressPhoto(String imgPath){
		BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inJustDecodeBounds = true;  
        BitmapFactory.decodeFile(imgPath, options);  
        
        options.inJustDecodeBounds = false;  
        
        int inSD = 1;
        if(options.outHeight<options.outWidth) {
        	inSD = (int)(options.outHeight/320.0f);
        } else {
        	inSD = (int)(options.outWidth/213.0f);
        }

        if(inSD<=0) {
        	inSD = 1;
        }
        
        options.inSampleSize = inSD;
        
    	return BitmapFactory.decodeFile(imgPath, options);
    }

	/**
	 * Under the managed-dialog mechanism this builds a dialog once per id, and later showDialog
	 * calls reuse it. Only the camera button is defined. On Android 6 and later the camera opens
	 * only once CAMERA and both storage permissions are granted, either at once or later through
	 * onRequestPermissionsResult.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SELECT_PIC: {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder
					.setTitle("温馨提示")
					.setMessage("请选择图片来源")
					.setNegativeButton("立即拍照",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 调用系统的拍照功能
									imgPath = FileUtils.generateImgePathInStoragePath();

									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										//检查运行时权限
										String[] permissions = new String[] {Manifest.permission.CAMERA,
												Manifest.permission.WRITE_EXTERNAL_STORAGE,
												Manifest.permission.READ_EXTERNAL_STORAGE};
										requestRuntimePermission(permissions, new PermissionListener() {
											@Override
											public void onGranted() {
												openCamera(imgPath);
											}

											@Override
											public void onDenied(List<String> deniedPermissions) {
												Toast.makeText(UploadActivity.this, "所需权限被拒绝!", Toast.LENGTH_SHORT).show();
											}
										});
									} else {
										openCamera(imgPath);
										dialog.dismiss();
									}
								}
							});
			dialog = alertBuilder.create();
			break;
		}

		}

		return dialog;
	}
	
	/**
	 * uri转path
	 */
	private String uri2Path(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = null;

		try {
			actualimagecursor = this.getContentResolver().query(uri, proj, null, null, null);
			if (actualimagecursor == null) {
				Toast.makeText(UploadActivity.this, "请从相册选取图片，当前目录有误， 或者请尝试直接拍照！",Toast.LENGTH_SHORT).show();
				return null;
			}

			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor.getString(actual_image_column_index);
			return img_path;
		} finally {
			if(actualimagecursor != null)
				actualimagecursor.close();
		}
	}

	private PermissionListener permissionListener;
	/**
	 * 运行时权限检查
	 */
	public void requestRuntimePermission(String[] permissions, PermissionListener permissionListener){
		this.permissionListener = permissionListener;
		List<String> permissionList = new ArrayList<String>();
		for (String permission : permissions) {
			if(ContextCompat.checkSelfPermission(UploadActivity.this, permission)!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}
		if(!permissionList.isEmpty()){
			ActivityCompat.requestPermissions(UploadActivity.this, permissionList.toArray(new String[permissionList.size()]), 1);
		} else {
			permissionListener.onGranted();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		List<String> deniedList = new ArrayList<String>();
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				deniedList.add(permissions[i]);
			}
		}
		if (deniedList.isEmpty()) {
			permissionListener.onGranted();
		} else {
			permissionListener.onDenied(deniedList);
		}
	}
	
	
	
	/**
	 * Posts the photo files and credential strings as one multipart request off the main thread,
	 * behind a progress dialog that cannot be cancelled and shows the share of bytes sent.
	 * doInBackground reduces the outcome to a Bundle: code 1001 with the response body, or 1002
	 * for a non-200 status, a blank body or any exception. onPostExecute turns that into a handler
	 * message.
	 */
	public class HttpMultipartPost extends AsyncTask<HashMap<String, Object>, Integer, Bundle> {
		//提示信息
		ProgressDialog pd;
		/**
		 * Total body length, set before sending so the progress listener can work out a
		 * percentage.
		 */
		long totalSize;
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(UploadActivity.this, "温馨提示", "正在上传...");
			pd.setCancelable(false);
			pd.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Bundle doInBackground(HashMap<String, Object>... params) {
			Bundle bundle = new Bundle();
			try {
				HashMap<String, Object> paramMap = params[0];
				//请求路径
				String url = HttpUtils.URL_WEB + "restful/auth/certificationApprove";
				String s = (String) paramMap.get("keyStr");
				
				HashMap<String, String> params_ = null; 
				if(paramMap.get("params") != null) {
					params_ = (HashMap<String, String>) paramMap.get("params");
				}
				
				HashMap<String, String> params2_ = null; 
				if(paramMap.get("params2") != null) {
					params2_ = (HashMap<String, String>)paramMap.get("params2");
				}

				//重写的HttpEntity
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Percentage of bytes written so far: 512000 of 2048000 bytes gives 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
				
				if(params_ != null) {
					for(String key:params_.keySet()) {
						//file参数
						multipartContent.addPart(key, new FileBody(new File(params_.get(key))));
					}
				}
				 
				if(params2_ != null) {
					for(String key:params2_.keySet()) {
						//string参数
						multipartContent.addPart(key, new StringBody(params2_.get(key), Charset.forName("utf-8")));
						
					}
				}
				
				totalSize = multipartContent.getContentLength();
				
				//创建HttpCient
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(multipartContent);
				
				//获得返回结果
				HttpResponse httpResponse = httpClient.execute(httpPost);
				int statusCode = httpResponse.getStatusLine().getStatusCode();

				// Only a 200 status with a non-blank body counts as data; every other case ends as
				// code 1002.
				if (200 == statusCode) {
					HttpEntity httpEntity = multipartContent;
					if (httpEntity != null) {
						String resultString = EntityUtils.toString(httpResponse.getEntity());
						if (StringUtils.isBlank(resultString)) {
							bundle.putInt("code", 1002);// 没有数据
						}else{
							bundle.putInt("code", 1001);//有数据
							bundle.putString("content", resultString);
						}
					}		
				}  else {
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
			// 更改提示内容
			pd.setMessage("己上传" + progress[0] + "%");
		}

		@Override
		protected void onPostExecute(Bundle bundle) {
			pd.dismiss();
			int code = bundle.getInt("code");
			// Any code other than 1001 is shown as a network error. Otherwise isSuccess must equal
			// "true", ignoring case, and a missing field counts as failure. A body that is not
			// valid JSON is reported as a data error.
			if (1001 != code) {
				handler.sendEmptyMessage(CONN_NET_ERROR);//网络连接错误
			} else {
				String content = bundle.getString("content");
				try {
					JSONObject json = new JSONObject(content);
					String resStr = json.optString("isSuccess", null);
					if("true".equalsIgnoreCase(resStr)) {
						handler.obtainMessage(REG_SUCCESS, json.optString("returnValue","")).sendToTarget();
					} else {
						handler.obtainMessage(UPLOAD_ERROR, json.optString("errorReason","")).sendToTarget();
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(CONN_DATA_ERROR);//数据解析错误
				}
			}
		}
	}
}
