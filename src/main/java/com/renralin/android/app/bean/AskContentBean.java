/*
 * Carries one question's content and sender details as public fields, with status and confirmTime
 * held as text rather than numbers.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AskContentBean implements Serializable{
	/**
	 * 问题内容Bean
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String userId;
	public String userConversationId;
	public String doctorConversationId;
	public String userNickName;
	public String userAvatar;
	public String resourceUrl;
	public String confirmTime;
	public String content;
	public String status;
	/**
	 * The list starts null, and nothing in this class creates it.
	 */
	public ArrayList<String> images;
}
