/*
 * Holds one tip post with its author details, tags, images and counters as public fields. Its tags
 * are TagBean objects declared inside the class.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 小贴士Bean
 *
 */
public class ClientTipBean implements Serializable {
	private static final long serialVersionUID = -2781091905987667834L;

	public String id;
	public String userId;
	public String professional;
	public String hospital;
	public String branch;
	public String userName;
	public String avatar;
	public String content;  //内容
	/**
	 * TagBean is a non-static inner class, so each tag instance is tied to an enclosing
	 * ClientTipBean object.
	 */
	public ArrayList<TagBean> tags;  //标签
	public ArrayList<String> images;  //图片
	public int replyCount;  //回复数
	public int visitCount;
	public int attentionCount;  //关注数
	public long gmtCreateTime;  //创建时间
	
	/**
	 * 标签bean
	 */
	public class TagBean implements Serializable {

		public String id;
		public String name;
		public int referenceCount;
		public String description;
		public long gmtCreateTime;
		public long gmtModifyTime;
	}
}
