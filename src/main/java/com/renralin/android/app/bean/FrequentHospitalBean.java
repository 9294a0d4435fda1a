/*
 * Links a user to a hospital and a branch, keeping both the ids and the names together as public
 * fields.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 常用医院Bean
 *
 */
public class FrequentHospitalBean implements Serializable {
	private static final long serialVersionUID = 2562537538192100406L;

	public String userId;
	public String branchId;
	public String branchName;
	public String hospitalId;  //医院Id
	public String hospitalName;
	public String id;
	public long gmtCreateTime;
	public long gmtModifyTime;
}
