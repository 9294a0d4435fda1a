/*
 * Fetches the URL through Caller.setGet in the background, where any exception gives an empty
 * string. The result is passed with the URL to the callback on the UI thread.
 */
package com.renralin.android.app.utils;

import android.os.AsyncTask;

import com.renralin.android.app.MyApplication;

public class TaskGet  extends AsyncTask<Void, String, String>{ 
  	String url;
	String[] param;
	CallBack callBack;
	
	
	public TaskGet(String url, CallBack callBack ) { 
		// When offline, shows a toast and reports an empty response at once, leaving url and
		// callBack unassigned.
		if(!Utils.netState(MyApplication.getInstance())){
			Utils.showToast("请连接网络！");
			callBack.getMessage(url, "");
			return;
		}
		this.url = url;
		this.callBack = callBack;		
	} 
  	@Override 
  	protected String doInBackground(Void... params) {
  		String dataString  = "";
		try {
			dataString = Caller.setGet(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataString;
  		
  	} 
  	
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    	try { 
    		// An exception here, including one thrown by the callback, shows a toast and reports
    		// an empty response again.
    		if(result.length() > 0) {
    			callBack.getMessage(url, result);
    		} else {
    			callBack.getMessage(url, "");
    		}
    	} catch(Exception e) { 
    		Utils.showToast("无法连接到服务器");
    		if(callBack != null) {
    			callBack.getMessage(url, "");
    		}
    	}
    	
    } 
    
    public interface CallBack {
    	void getMessage(String url, String response) ;
    } 
	 
}
