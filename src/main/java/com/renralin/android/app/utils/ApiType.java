/*
 * Holds a second set of endpoint templates on a versioned REST base address with no .htm suffix.
 * It also holds full addresses of outside services, which do not use SERVER_ADDR. As in API, %s
 * slots are filled in order with String.format, and values go in unencoded.
 */
package com.renralin.android.app.utils;

public class ApiType {
	/**
	 * Ends with '/', so the paths appended here start without one.
	 */
	public final static String SERVER_ADDR = "http://www.dermapp.example:8080/api/rest/v1/";
	/** 获取验证码。*/
	public final static String GetValidateCodeUrl = SERVER_ADDR
			+ "getValidateCode?mobile=%s&type=%s&userType=2";
	/** 注册。*/
	public final static String RegisterUrl = SERVER_ADDR 
			+"registerUser?mobile=%s&password=%s&validateCode=%s&userType=2";
	/** 重置密码。*/
	public final static String ResetPasswordUrl = SERVER_ADDR
			+"resetPassword?mobile=%s&password=%s&validateCode=%s&userType=2";
	/** 查询当前医生的认证状态URL。*/
	public final static String QueryAuthStateUrl = SERVER_ADDR+"queryDoctorCertification?token=%s";
	/**
	 * Has no slots, so it is used as is.
	 */
	public final static String SUBMITDOCTOR = SERVER_ADDR+"submitDoctorCertification";
	/**
	 * 修改个人设置
	 */
	public final static String ModifyMySettingUrl = SERVER_ADDR+"editUser";
	/**
	 * Same query as API's hospital template, but on this base and without .htm.
	 */
	public final static String GetHospitalByAddressCodeUrl= SERVER_ADDR+ "queryHospital?location=%s&fromId=0&size=200";
	//搜索药
	public final static String SEARCHDRUG = "http://apis.baidu.com/tngou/drug/search";
	public final static String GETDRUGLIST = "http://apis.baidu.com/tngou/drug/list";
	public final static String GETDRUGDETAIL = "http://apis.baidu.com/tngou/drug/show";
	//百度疾部分
	public final static String GETDISEASELIST = "http://apis.baidu.com/tngou/disease/department";
	/**
	 * Contains no %s slot, so no formatting is needed.
	 */
	public final static String GETIMD = "http://www.i-md.com/api/v1/auth/get_access_token?username=IMD_USERNAME";
	/**
	 * Takes access_token, query text, then page number.
	 */
	public final static String SEARCHIMD = "http://www.i-md.com/api/v1/docs?access_token=%s&q=%s&src=cn&pn=%s";
	/**
	 * The document id comes first, then the token, which is the reverse of the search template's
	 * order.
	 */
	public final static String IMDDOCDETAIL = "http://www.i-md.com/api/v1/docs/%s?access_token=%s";
	/**
	 * Takes token, mail, then id.
	 */
	public final static String DINYUEIMDDOC = "http://www.i-md.com/api/v1/docs/send?access_token=%s&mail=%s&id=%s";
	/** 登录。*/
	public final static String LOG_PDF = SERVER_ADDR+"login?userName=%s&password=%s&userType=2";
	/** 咨询列表。*/
	public final static String LIST_CONSULT = SERVER_ADDR+"listConsult";
	/**
	 * Takes id, status, then token.
	 */
	public final static String CONFIRM_CONSULT = SERVER_ADDR+"confirmConsult?id=%s&status=%s&token=%s";
	//更新
	public final static String CHECKUPDATE = SERVER_ADDR+"checkUpdate?type=2";
}
