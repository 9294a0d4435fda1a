/*
 * Logged-in user record extended from DoctorBean, covering login data, contact details, counts,
 * review and recommendation flags, and the list of disease categories. getDiseasesStr turns that
 * list into one display string, while the getter and setter expose it unchanged.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoBean extends DoctorBean implements Serializable {

	private static final long serialVersionUID = 5722862002697230347L;
	
	public String id;
	public String loginName;
	public String password;
	public String nickName;
	public int bloodType;
	public String mobile;
	public String doctorLevelId;
	public int messageAlert;
	public long gmtModifyTime;
	public String ipAddress;
	public String token;
	public String conversationId;
	public int consultCount;
	public int apptCount;
	public int questionCount;
	public String birthday;
	public boolean doctor;//判断是否是医生
	public int isPass;//是否审核通过
	public String address;
	public String apnsToken;
	public String pointCount; //用户积分
	public String consultProfit;//问诊收益
	public int userType;
	public int isRecommend;//是否推荐
	public String skilledField;//擅长领域
	public ArrayList<String> certPhotos;
	public long recommendTime;
	public int status;
	public ArrayList<DiseaseCategoryBean> diseases;

	/**
	 * Joins each disease name with commas, adding a separator only once the buffer is non-empty.
	 * For example, names A and B give "A,B". A null list gives "", and a null name is appended as
	 * the text "null".
	 */
	public String getDiseasesStr() {
		StringBuffer adeptbuffer = new StringBuffer();
		if (diseases != null) {
			for (DiseaseCategoryBean bean : diseases) {
				if (adeptbuffer.length() > 0) {
					adeptbuffer.append(",");
				}
				adeptbuffer.append(bean.name);
			}
		}
		return adeptbuffer.toString();
	}

	public ArrayList<DiseaseCategoryBean> getDiseases() {
		return diseases;
	}

	public void setDiseases(ArrayList<DiseaseCategoryBean> diseases) {
		this.diseases = diseases;
	}

}
