/*
 * Reads a JSON response string. Success means a resultCode of exactly "0000", and resultMsg is
 * returned as-is; bad JSON or a missing key gives false or an empty string.
 */
package com.renralin.android.app.utils;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResultUtil {
	public static boolean isSuccess(String result){
		try {
			JSONObject json=new JSONObject(result);
			if(TextUtils.equals(json.getString("resultCode"),"0000")){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public static String getResultMsg(String result){
		try {
			JSONObject json=new JSONObject(result);
			return json.getString("resultMsg");
		} catch (Exception e) {
		}
		return "";
	}
}
