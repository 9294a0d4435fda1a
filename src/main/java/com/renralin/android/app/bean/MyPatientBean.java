/*
 * Holds one patient-doctor link, with the patient's nickname, gender and vartar field, and a long
 * creation time.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 我的患者Bean
 *
 */
public class MyPatientBean implements Serializable {
	private static final long serialVersionUID = -6341417488307764582L;
	public String userId;  //患者Id
	public String doctorId;  //医生Id
	public String nickName;  //昵称
	public String doctorName;  //医生名
	public String vartar;  //头像
	public int gender;
	public long gmtCreateTime;  //创建时间
}
