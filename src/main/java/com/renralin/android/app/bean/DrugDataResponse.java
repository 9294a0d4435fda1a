/*
 * Pairs a boolean status with the DrugBean list held in tngou.
 */
package com.renralin.android.app.bean;

import java.util.List;

public class DrugDataResponse {

	public boolean status;

	public List<DrugBean> tngou;
}
