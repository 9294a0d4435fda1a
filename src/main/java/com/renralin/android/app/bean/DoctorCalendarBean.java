/*
 * Holds one day of a doctor's visiting schedule, and can be copied with clone.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 医生出诊日历bean
 *
 */
public class DoctorCalendarBean implements Serializable, Cloneable {
	private static final long serialVersionUID = -3588655484641084388L;
	public String id;
	public String userId;
	public String hospitalId;
	public String hospitalName;
	public String branchId;
	public String branchName;
	public int week;
	public String dayFlagStr;
	public int dayFlag;
	public int workFlag;  //出勤标识
	public String appointmentDate;
	
	public long time;

	/**
	 * Returns a shallow field copy; since every field is a primitive or a String, the copy can be
	 * changed without touching the original. The catch path would return null.
	 */
	@Override
	public DoctorCalendarBean clone() {
		DoctorCalendarBean o = null;
		try {
			o = (DoctorCalendarBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
