/*
 * Holds one expert-group member's profile and the group type. isMyGroup and viewType sit beside
 * the record data and default to false and 0.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 特家团
 *
 */
public class ExpertGroupBean implements Serializable {
	private static final long serialVersionUID = 2901001971681510191L;
	public String userId;
	public String name;  //姓名
	public String professional;  //医生职称
	public String branch;  //科室
	public String hospital;
	public String description;  //介绍说明
	public String avatar;

	public int status;
	public long gmtCreateTime;

	public int type;  //特家团类型
	public boolean isMyGroup;  //是否是我的特家团

	public int viewType;  //视图类型
}
