/*
 * Holds one question with its text, thumbnail and full image lists, reply count, and an int flag
 * for image visibility. The list fields stay null until assigned.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问题bean
 *
 */
public class QuestionBean implements Serializable {
	private static final long serialVersionUID = 2874043976672746734L;
	public String id;  //问题Id

	public String userId;  //用户userId
	public String nickName;
	public String avatar;

	public String content;  //内容
	public ArrayList<String> thumbs;  //缩略图
	public ArrayList<String> images;  //图片
	public int replyCount;  //回复数
	public int imageIsVisible; //图片是否可见
	public int status;  //疾病状态
	public long gmtCreateTime;  //创建时间
}
