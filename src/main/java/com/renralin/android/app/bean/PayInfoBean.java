package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 支付信息bean
 *
 */
public class PayInfoBean implements Serializable {
	private static final long serialVersionUID = 2004927228214831710L;
	public String id;

	public String userId;  //用户Id
	/**
	 * Despite its comment, this holds a user name; the user id is userId.
	 */
	public String userName;  //userId
	public String buyerId;
	public String buyerEmail;
	public String sellerId;
	public String sellerEmail;

	public String serviceId; //服务Id
	public int serviceNumber; //服务编号
	/**
	 * servicePrice and payAmount are Strings; parse them before any arithmetic.
	 */
	public String servicePrice; //服务价格

	public int payChannel;  //支付渠道
	public int payStatus; //支付状态 
	public int payType; //支付类型
	public String payAmount; //支付金额
	/**
	 * payTime is a long, while reconciledTime and gmtRefundTime are Strings, so the time fields
	 * need different handling.
	 */
	public long payTime;

	public String errorCode; //返回业务结果
	public String errorMsg;  //错误信息
	public String payId;   //支付Id
	public String notifyId; //通知Id
	public String payChannelNotifyId;  //支付渠道通知Id
	public String reconciledStatus; //对账状态
	public String reconciledTime; //对账时间
	public String refundStatus; //退款状态
	public String gmtRefundTime; //退款时间
	public String tradeStatus; //交易状态

	public long gmtCreateTime;  //创建时间
	public long gmtModifyTime;  //修改时间
	public String descrition;  //备注
}
