/*
 * Holds one disease entry with its symptom, care, drug and food texts. DiseaseDataResponse carries
 * a list of these.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

public class DiseaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String symptomtext;// 症状
	public String caretext;// 护理
	public String drugtext;// 药物
	public String foodtext;// 饮食
	public String message;
}
