/*
 * Holds one review with its score, its satisfaction and helpfulness int flags, and the apptId and
 * replyId it relates to.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 点评bean
 *
 */
public class RemarkBean implements Serializable {
	private static final long serialVersionUID = -258312868560630315L;
	public String userId;
	public String nickName;  //姓名
	public String avatar;

	public String apptId;
	public int serviceType;
	public String replyId;  //医生回复Id
	public String content;
	public int isHelpful;
	public int isStatisfied;  //是否满意
	public int score;  //评价分数
	public long gmtCreateTime;  //创建时间

	public String id;
}
