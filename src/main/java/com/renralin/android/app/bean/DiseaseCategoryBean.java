/*
 * Holds one disease category as public fields. isDisplay is an int flag, while isChecked is a
 * boolean that starts false.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 疾病分类bean
 *
 */
public class DiseaseCategoryBean implements Serializable {
	private static final long serialVersionUID = -2147280669139842657L;
	public String id;
	public String name;
	public String plateName;  //板块名称
	public int status;
	public String icon;
	public int isDisplay;  //是否展示在板块首页
	public String introduction;  //简介
	public String therapy;
	public int sort;
	public long gmtCreateTime;
	public long gmtModifyTime;
	public boolean isChecked;  //是否选中
}
