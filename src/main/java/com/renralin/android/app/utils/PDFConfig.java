/*
 * Stores a notification switch (on until set) and a document email (empty until saved) in the
 * app's private shared preferences, reached through one lazily created instance; the setters write
 * with commit(), which blocks until the value is saved.
 */
package com.renralin.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralin.android.app.MyApplication;

public class PDFConfig {
	public static PDFConfig pdfConfig;
    public static final String APP_SHARED = "com.renralin.android.app";
    /**
     * Opened when the class loads, so MyApplication.getInstance() must already return the
     * application before PDFConfig is first touched.
     */
    private static SharedPreferences sharePre = MyApplication.getInstance().getSharedPreferences(APP_SHARED, Context.MODE_PRIVATE);
    public static final String OPENNOTIFY = "OpenNotify";
    public static final String EMAIL="email";
    private PDFConfig() {
    	
    }
    public static PDFConfig getInstance() {
        if(pdfConfig == null) pdfConfig = new PDFConfig();
        return pdfConfig;
    }
    public boolean isOpenNotify(){
    	return sharePre.getBoolean(OPENNOTIFY, true);
    }
    public void setNotify(boolean flag){
    	sharePre.edit().putBoolean(OPENNOTIFY, flag).commit();
    }
    public void saveDocEmail(String email){
    	sharePre.edit().putString(EMAIL, email).commit();
    }
    public String getDocEmail(){
    	return sharePre.getString(EMAIL,"");
    }
    
}
