package com.renralin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约详情bean
 *
 */
public class AppointmentDetailBean implements Serializable {
	/**
	 * Full appointment record. Note it uses hospId where AppointmentBean uses hospitalId.
	 */
	private static final long serialVersionUID = -9140913362079787647L;
	public String id; // 主键
	public String userId; // userId
	/**
	 * Holds the doctor's userId, matching doctorId in AppointmentBean.
	 */
	public String doctorId; // userId
	public String doctorName; // 医生名字
	public String doctorAvatar; // 头像地址
	public int serviceType; // 服务类型
	public int dayFlag; //加急标码
	public String serviceCode; // 服务码
	/**
	 * Named hospId here but hospitalId in AppointmentBean, so copying between the two needs
	 * renaming.
	 */
	public String hospId; // 医院Id
	public String hospName; // 医院名字
	public String branchId; // 科室Id
	public String branchName; // 科室名字
	public String sessionId; // 聊天Id
	public String servicePrice; // 服务价格
	
	public String appointmentDate; // 预约时间
	public String visitAddress; // 预约地点
	public String phone; // 联系电话
	public String userName; // 用户昵称
	public String avatar; // 用户头像

	public String content; // 疾病描述
	public ArrayList<String> thumbs; // 缩略图
	public ArrayList<String> images; // 图片

	public int status; // 预约状态
	public long gmtCreateTime; // 创建时间
	public long gmtModifyTime; // 修改时间
	/**
	 * The rcmd fields describe a recommended doctor and hospital, separate from the appointment's
	 * own doctor.
	 */
	public String rcmdDocId; // 推荐医生Id
	public String rcmdDocName; // 推荐医生名字
	public String rcmdDocAvatar; // 推荐医生头像
	public String rcmdHospId; // 推荐医院Id
	public String rcmdHospName; // 推荐医院名
	public String rcmdDocPrfs; // 推荐医生职称

	public String refuseReason; //拒接原因
	
}
