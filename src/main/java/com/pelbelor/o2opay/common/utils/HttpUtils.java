/*
 * Sends POST requests to the app's servers and reports each outcome as a result code that callers
 * test with isConnectSuccess. Form posts go through sendPost over HttpURLConnection. They add
 * platform, version and site id fields and return a map holding "code" and, on success, the parsed
 * JSONObject under "json". Multipart uploads go through sendUploadPost over Apache HttpClient and
 * return a Bundle holding "code" and, on success, the raw body under "content". The public
 * wrappers only put a base address in front of the path tail.
 */
package com.pelbelor.o2opay.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.pelbelor.o2opay.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils {
    
    private final static String TAG = "HttpUtils";
    
    /** The server address setting: system property o2opay.server, else the address the code names. */
    private static String server(String named) {
        return System.getProperty("o2opay.server", named);
    }
    
    /**
     * These prefixes are read once, when the class is first loaded, so the system property must be
     * set before HttpUtils is first used for it to take effect.
     */
    public static final String URL_PREFIX = server("http://203.0.113.1/");//正式服务器地址
    public static final String URL_WEB = server("http://203.0.113.10/");
    public static final String URL_WEB_SSL = server("https://203.0.113.10/");
    public static final String URL_PAY = server("http://203.0.113.74/");
    /**
     * Unlike the three entries above, these addresses take no property override.
     */
    public static final String URL_PREFIX2= "http://api.example:8340/";
    public static final String URL_H5_PREFIX = "http://203.0.113.2:8056/Pages/";//h5
    public static final String URL_H5_YM_PREFIX = "http://h5.example/Pages/";
    
    /**
     * These are the values stored under the "code" key of every result map and Bundle built here;
     * only SUCCESS means that HTTP 200 came back with a non-blank body.
     */
    public static final int SUCCESS = 1001;
    public static final int NETWORK_ERROR = 1002;//表示网络连接异常
    public static final String RESPONSE_DATA_ERROR = "-1001";//表示服务器端返回的数据出现异常
    
    /**
     * The caller's params map is changed in place, because sendPost adds platform, ver and siteId
     * to it.
     */
    public static HashMap<String, Object> post(String urlTail, HashMap<String, Object> params, Context context){
        
        return sendPost(URL_PREFIX + urlTail, params, context);
    }
    public static HashMap<String, Object> post2(String urlTail, HashMap<String, Object> params, Context context){
        
        return sendPost(URL_PREFIX2 + urlTail, params, context);
    }
    
    public static Bundle  uploadPost(String urlTail, HashMap<String,String> file, HashMap<String,String> param,Context context){
        
        return sendUploadPost(URL_PREFIX + urlTail, file, param, context);
    }
    
    /**
     * Keys of the file map are not sent. Each value is taken as a file path and attached under the
     * part name "file", so several files share that one name. Text params become UTF-8 parts under
     * their own keys.
     */
    public static Bundle sendUploadPost(String url,HashMap<String,String> file,HashMap<String,String> param ,Context context){
        Bundle bundle = new Bundle();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // 构造HttpPost对象
            HttpPost httppost = new HttpPost(url);
            MultipartEntity mutiEntity = new MultipartEntity();//数据  
            if(file != null){
            	Set<Map.Entry<String, String>> entry = file.entrySet();
            	Iterator<Map.Entry<String, String>> it = entry.iterator();
            	while(it.hasNext()){
            		Map.Entry<String, String> en = it.next();
            		mutiEntity.addPart("file", new FileBody(new File(en.getValue())));
            	}
            }
            if(param != null){
            	for(String key : param.keySet()){
            		mutiEntity.addPart(key,new StringBody(param.get(key) , Charset.forName("utf-8")));
            	}
            }
            
            httppost.setEntity(mutiEntity);
            // 执行POST方法
            HttpResponse response = httpclient.execute(httppost);
            // A status other than 200, a blank body and any exception, such as an unreadable file
            // or a failed connection, all end as NETWORK_ERROR.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                if (mutiEntity != null) {
                    String result = EntityUtils.toString(response.getEntity());
                    if (StringUtils.isBlank(result)) {
                        bundle.putInt("code", NETWORK_ERROR);
                    } else {
                        bundle.putInt("code", SUCCESS);
                        bundle.putString("content" , result);
                    }
                }
            } else {
                bundle.putInt("code", NETWORK_ERROR);
            }
            httpclient.getConnectionManager().shutdown(); 
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            bundle.putInt("code", NETWORK_ERROR);
        }
        return bundle;
    }
    
    /**
     * Only connecting is limited to 30 seconds; setDoOutput lets the connection carry the form
     * body written below.
     */
    private static HashMap<String, Object> sendPost(String url, HashMap<String, Object> params, Context context){
        Log.e("httpURl", url);
        HashMap<String, Object> resultMap  = new HashMap<String, Object>();
        try {
            URL storeUrl  = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)storeUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30*1000);
            conn.setDoOutput (true);
            conn.setDoInput(true);

            StringBuffer paramsBuffer = new StringBuffer();
            // These puts overwrite any caller values under the same keys.
            params.put("platform", "android");
            params.put("ver", DeviceUtils.getClientVer(context));
            params.put("siteId" , context.getResources().getString(R.string.site_id));
            Set<String> keys = params.keySet();
            for (String key : keys) {
                // Each pair gets a leading "&", and the first one is cut off below. For {a=1, b="x
                // y"} the body becomes a=1&b=x+y, in HashMap iteration order. A null value is sent
                // as the text "null" through String.valueOf.
                paramsBuffer.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
            String reqString = "";
            if (paramsBuffer.length() > 0) {
                reqString = paramsBuffer.substring(1);
            }
            // URLEncoder output is plain ASCII, so the default charset does not change these
            // bytes.
            byte[] bytes = reqString.getBytes();
            conn.getOutputStream().write(bytes);
            conn.getOutputStream().close();

            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuffer resultBuffer = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;
                // readLine drops line breaks, and the joined text still parses as JSON.
                while ((line = br.readLine()) != null) {
                    resultBuffer.append(line);
                }
                br.close();
                String result = resultBuffer.toString();
                if (StringUtils.isBlank(result)) {
                    resultMap.put("code", NETWORK_ERROR);
                } else {
                    resultMap.put("code", SUCCESS);
                    // If the body is not a JSON object this throws, and the catch replaces the
                    // SUCCESS code already stored with NETWORK_ERROR.
                    JSONObject obj = new JSONObject(result);
                    resultMap.put("json", obj);
                }
            } else {
                resultMap.put("code", NETWORK_ERROR);
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            resultMap.put("code", NETWORK_ERROR);
        }
        return resultMap;
    }
    
    /**
     * 检查是否连接成功
     * 
     * @param resultMap
     * @return 
     */
    public static boolean isConnectSuccess(HashMap<String, Object> resultMap) {
        boolean result = false; 
        // The null check keeps a missing code from being unboxed; a code stored as a type other
        // than Integer would throw ClassCastException here.
        if (resultMap.get("code")!=null && (Integer)resultMap.get("code") == SUCCESS) {
            result = true;
        }
        return result;
    }
    
    /**
     * 检查是否未连接成功
     * 
     * @param resultMap
     * @return 
     */
    public static boolean isNotConnectSuccess(HashMap<String, Object> resultMap) {
        // This is also true when the map holds no code at all.
        return !isConnectSuccess(resultMap);
    }
    

}
