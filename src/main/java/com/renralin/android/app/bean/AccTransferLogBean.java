/*
 * Holds one transfer record as plain public fields that are read and written directly. As a
 * Serializable bean, its serialVersionUID must stay fixed so earlier serialized copies still load.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 转账明细bean
 *
 */
public class AccTransferLogBean implements Serializable {
	private static final long serialVersionUID = -3554929166741975780L;
	public String id;
	public String userId;
	public String settleId;
	public String transId;
	public String transferAmt;
	public int transferType;// 转账类型
	public String dcFlag;// 转账方式
	public int userType;// 用户类型
	public int status;// 转账状态
	public int settleFlag;// 转账对账标识
	public long gmtCreateTime; // 生成时间
	public long gmtModifyTime; // 修改时间
	public String description; // 备注
}
