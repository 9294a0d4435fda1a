/*
 * Two helpers that fetch a URL into a file. downFile starts an asynchronous xUtils download, logs
 * and toasts its progress, and stores the saved path in the static path field when it succeeds.
 * download fetches synchronously with a DefaultHttpClient GET and copies the body to filePath in 1
 * KB chunks.
 */
package com.renralin.android.app.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyHttpUtil{
	
	/**
	 * Written from the download success callback and shared by every call.
	 */
	private static String path;
    
	public static String downFile(String url,String filePath) {  
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();  
		//第二个参数是文件存放的路径  
		http.download(url,filePath , true, true, new RequestCallBack<File>() {
			@Override  
			public void onStart() {
				System.out.println("---------start--------");
			}  

			@Override  
			public void onLoading(long total, long current, boolean isUploading) {  
				System.out.println("---------onLoading--------");
			}  

			@Override  
			public void onSuccess(ResponseInfo<File> responseInfo) {  
				path =
 responseInfo.result.getPath();   
				System.out.println("---------onSuccess--------");
				Utils.showToast("---------onSuccess--------"); 
			}  

			@Override  
			public void onFailure(HttpException error, String msg) {  
				System.out.println("---------onFailure--------"+msg);
				Utils.showToast("--onFailure--------"+msg); 
			}
		});
		// Returns the path field as it stands at this moment; it is set only when a download's
		// success callback runs.
		return path;
	} 




	    /* 
	     * 通过URL，统一资源定位器，取得网络联机 
	     */  
	    public static String download(String urlStr,String filePath) {  
	        try {                  
	            HttpClient client = new DefaultHttpClient();  
	            HttpGet get = new HttpGet(urlStr);  
	            HttpResponse response = client.execute(get);
	            HttpEntity entity = response.getEntity();  
	            InputStream is = entity.getContent();  
	            File file = new File(filePath);  
	            // Creates any missing parent directories so that FileOutputStream can open the
	            // file.
	            file.getParentFile().mkdirs();  
	            FileOutputStream fileout = new FileOutputStream(file);  
	            byte[] buffer=new byte[1024];  
	            int ch = 0;  
	            // read returns -1 at the end of the stream, and each pass writes only the ch bytes
	            // just read.
	            while ((ch = is.read(buffer)) != -1) {  
	                fileout.write(buffer,0,ch);  
	            }  
	            is.close();  
	            fileout.flush();  
	            fileout.close();  
	        } catch (Exception e) {  
	            // Any failure is only printed; the method returns null in every case.
	            e.printStackTrace();  
	        }
	        return null;  
	    }  


}
