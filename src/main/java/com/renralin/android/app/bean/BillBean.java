/*
 * Holds one bill as public fields. amount, tax and factAmount are kept as strings, so any
 * arithmetic needs parsing first.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

/**
 * 账单bean
 *
 */
public class BillBean implements Serializable {
	private static final long serialVersionUID = 1198777418501557669L;
	public String id;

	public String userId;
	public String amount;
	public String tax;
	public String factAmount;
	public String settleDate;
	public int settleFlag;
	public int status;
	public long gmtCreateTime;
	public long gmtModifyTime;
}
