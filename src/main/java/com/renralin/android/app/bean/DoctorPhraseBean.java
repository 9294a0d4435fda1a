/*
 * Stores one saved phrase of a user, with its content and its creation and modification times.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 常用医学用语bean
 *
 */
public class DoctorPhraseBean implements Serializable {
	private static final long serialVersionUID = 8824021295507125152L;
	public String id;
	public String userId;
	public String content;

	public long gmtCreateTime; //创建时间
	public long gmtModifyTime; //修改时间
}
