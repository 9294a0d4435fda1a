package com.renralin.android.app.bean;

import com.renralin.android.app.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 医生bean
 *
 */
public class DoctorBean implements Serializable {
	private static final long serialVersionUID = 8687455286940032472L;
	public String userId;
	public String name;  //姓名
	public String description;  //自我描述
	public String avatar;
	public String servicePrice;  //服务价格
	public String consultPrice;

	public int gender;
	public String professionalId;  //职称Id
	public String professional;  //医生职称
	public String hospitalId;  //医院Id
	public String hospital;  //医生医院
	public String branchId;  //科室Id
	public String branch;  //科室
	
	public String city;
	public String certificationNo;

	public int myConcern;  //是否已关注
	public int attentionCount;  //关注数
	public int remarkCount;  //评价数
	public long gmtCreateTime;  //创建时间
	public String distance;  //距离
	public ArrayList<RemarkBean> remarkList;  //点评列表

	/**
	 * Strips a trailing ".0", e.g. "200.0" -> "200". Any other value, such as "199.5" or "200",
	 * is kept as given; an exception gives "".
	 */
	public String getServicePriceStr() {
		String servicePriceStr = "";
		try {
			if (servicePrice.endsWith(".0")) {
				// Cuts at the first ".0", so "100.0" -> "100".
				servicePriceStr = servicePrice.substring(0, servicePrice.indexOf(".0"));
			} else {
				servicePriceStr = servicePrice;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return servicePriceStr;
	}

	/**
	 * Distance is in metres. Above 1000 it switches to kilometres, e.g. "1500" -> "1.5公里". "800"
	 * -> "800.0米", and exactly 1000 stays in 米.
	 */
	public String getDistanceStr() {
		String distanceStr = "";
		try {
			// Any exception from here on leaves the result as "".
			double distance = Utils.parseDouble(this.distance);
			if (distance > 1000) {
				distanceStr = (distance / 1000) + "公里";
			} else {
				distanceStr = distance + "米";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distanceStr;
	}
}
