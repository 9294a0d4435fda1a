/*
 * Carries one advertisement's data as public fields with no logic. It is serializable, so the
 * fixed serialVersionUID keeps stored copies readable.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 广告bean
 *
 */
public class AdBean implements Serializable {
	private static final long serialVersionUID = -3251437644948415183L;
	public String id;
	public String name;  //广告名称
	public String categoryId;
	public String path;
	public String param;
	public String description;
	public String sort;
	public long gmtCreateTime;
	public long gmtModifyTime;
}
