package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 医生圈bean
 *
 */
public class ArticleBean implements Serializable {
	private static final long serialVersionUID = -1580526283611117407L;
	public String id;
	public String diseaseId;  //疾病Id
	public String categoryId;  //文章标签Id
	public String title;  //文章标题
	public String summary;
	public String content;  //文章内容
	public String createUserId;  //创建人ID
	public String author;  //作者
	public String url;
	public String logo;  //封面
	/**
	 * Counts are ints, so they read 0, never null, when unset.
	 */
	public int attentionCount;  //关注数
	public int remarkCount;  //评论数
	public int collectionCount;  //收藏数
	public int status;  //文章状态
	/**
	 * permissions is a free String, not a numeric flag.
	 */
	public String permissions; //权限
	public long gmtCreateTime; //创建时间
	public long gmtModifyTime; //修改时间
}
