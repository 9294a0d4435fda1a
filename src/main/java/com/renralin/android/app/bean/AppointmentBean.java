package com.renralin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约bean
 *
 */
public class AppointmentBean implements Serializable {
	/**
	 * Appointment summary as shown in lists. The full record is AppointmentDetailBean.
	 */
	private static final long serialVersionUID = 7034221289041295870L;
	public String id;

	public String userId;  //用户userId
	public String doctorId;  //医生userId
	public String doctorName; //医生姓名
	public String doctorAvatar; //医生头像
	
	public String acceptorId;
	public String acceptorName;
	public String acceptorAvatar;
	
	public String hospitalId; //医院Id
	public String branchId;  //科室Id

	public int serviceType;  //服务类型
	public int dayFlag; //加急标识
	/**
	 * The price is kept as a String; parse it before computing with it.
	 */
	public String servicePrice;  //服务价格

	public String sessionId; //聊天Id
	
	public String appointmentDate;  //预约时间
	public String visitAddress;  //预约地点
	public String phone;  //联系电话
	public String userName; //用户昵称
	public String avatar;   //用户头像
	
	public String content;  //预约内容
	/**
	 * thumbs and images are separate lists; nothing here keeps their sizes or order matched.
	 */
	public ArrayList<String> thumbs;  //缩略图
	public ArrayList<String> images;  //图片

	public int status;  //预约状态
	public long gmtCreateTime;  //创建时间
	/**
	 * This is an int, so it reads 0, never null, when unset.
	 */
	public int newMessageCount; //新消息数
	
	public String refuseReason; //拒接原因
}
