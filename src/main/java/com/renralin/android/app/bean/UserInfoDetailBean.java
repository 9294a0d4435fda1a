/*
 * Detailed user profile over DoctorBean, adding counts, pointCont and tags; birthday here is a
 * long, unlike UserInfoBean's string.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoDetailBean extends DoctorBean implements Serializable {

	private static final long serialVersionUID = 5722862002697230347L;
	
	public String nickName;

    public long birthday;

    public int consultCount;

    public int apptCount;

    public int questionCount;

    public int pointCont;

    public ArrayList<TagItem> tags;
}
