/*
 * Holds one system message; readFlag, type and status are int codes whose values are not defined
 * here.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 系统消息bean
 *
 */
public class MessageBean implements Serializable {
	private static final long serialVersionUID = -1539316340661250189L;
	public String id;
	public String userId;  //userId
	public String content;
	public int relatedId;  //相关Id
	public int readFlag;  //阅读标记
	public int type;  //消息类型
	public int status;
	public long gmtCreateTime;
	public long gmtModifyTime;
}
